/*
 * A ListView that flips an item's checked state on every click and copies that state into the
 * adapter item's second value. The adapter must be an ExtensionsAdapter, because it is cast
 * without a check. Each constructor registers the list as its own click listener; outside code
 * adds its handler through setOnItemClickAction, which runs after the toggle.
 */
package com.allador.co.uk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.allador.co.uk.adapters.ExtensionsAdapter;

public class CustomListView extends ListView implements AdapterView.OnItemClickListener {
	private final String TAG = "CustomListView";
	private AdapterView.OnItemClickListener itemClickListener;

	public CustomListView(Context context) {
		super(context);
		this.setOnItemClickListener(this);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnItemClickListener(this);
	}

	public CustomListView(Context context, AttributeSet attrs, int id) {
		super(context, attrs, id);
		this.setOnItemClickListener(this);
	}

	@Override
	public void setItemChecked(int position, boolean value) {
		// Updates the list's own check state first, then mirrors the value into the item, so the
		// two stay in step.
		super.setItemChecked(position, value);
		if (getAdapter() != null)
			((ExtensionsAdapter) getAdapter()).getItem(position).setSecond(value);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		if (getAdapter() != null)
			setItemChecked(position, !((ExtensionsAdapter) getAdapter()).getItem(position).getSecond());
		
		if(itemClickListener != null)
			itemClickListener.onItemClick(arg0, arg1, position, arg3);
		
	}
	
	/**
	 * Callers must use this rather than setOnItemClickListener, which would replace the internal
	 * listener and stop the toggling.
	 */
	public void setOnItemClickAction(AdapterView.OnItemClickListener l){
		this.itemClickListener = l;
	}

}
