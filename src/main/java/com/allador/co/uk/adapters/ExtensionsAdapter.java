/*
 * Holds extension names, each with a checked flag and a sort position, for a checkable list.
 * Entries are stored in the order they are added, and sort must be called afterwards to order them
 * by position before the list is shown.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.allador.co.uk.R;
import com.allador.co.uk.data.Pair;

import java.util.ArrayList;

public class ExtensionsAdapter extends BaseAdapter {

	private final String TAG = "ExtensionsAdapter";
	
	private ArrayList<Pair> items;
	private LayoutInflater lf;
	
	public ExtensionsAdapter(Context context) {
		items = new ArrayList<Pair>();
		lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void addItem(String item, boolean isChecked, int position) {
		// Position 0 becomes 1000 so entries without a place sort after ranked ones: added
		// positions 3, 0, 1 are stored as 3, 1000, 1, and sort gives 1, 3, 1000.
		if (position == 0) position = 1000;
		items.add(new Pair(item, isChecked, position));
	}

	/**
	 * Sorts in place by swapping, smallest position first; equal positions keep no set order.
	 */
	public void sort() {
		for (int i = 0; i < items.size() - 1; i++)
			for (int j = i+1; j < items.size(); j++) 
				if (items.get(j).getPosition() < items.get(i).getPosition()) { // swap them
					Pair d = items.get(j);
					items.set(j, items.get(i));
					items.set(i, d);
				}
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Pair getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int id) {
		return id;
	}
	
	@Override
	public View getView(int index, View item_layout, ViewGroup parent) {
		ViewHolder vh = new ViewHolder();

		if (item_layout == null) {
			item_layout = (RelativeLayout) lf.inflate(R.layout.extensions_list_item, null);

			vh.cbx = (CheckedTextView) item_layout.findViewById(R.id.extensions_item_name);

			item_layout.setTag(vh);
		} else {
			vh = (ViewHolder) item_layout.getTag();
		}

		// Both text and checked state are reset on each bind because the row may be recycled from
		// another entry.
		vh.cbx.setText(getItem(index).getFirst());
		vh.cbx.setChecked(getItem(index).getSecond());
			
		return item_layout;	
	}
	
	private class ViewHolder {
		public CheckedTextView cbx;
	}
}
