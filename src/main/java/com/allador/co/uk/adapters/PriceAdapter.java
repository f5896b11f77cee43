/*
 * Lists price options by number of years and keeps at most one row highlighted, through a
 * selections list parallel to items. toggleSelection clears the previously selected index before
 * flipping the new one, and setPreselectedYear selects the first option whose year count matches.
 * clear empties both lists and resets the stored index together, so they stay aligned.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allador.co.uk.R;
import com.allador.co.uk.data.Price;
import com.allador.co.uk.ui.PriceHolder;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

public class PriceAdapter extends BaseAdapter {
	private ArrayList<Price> items;
	private ArrayList<Boolean> selections;
	private LayoutInflater lf;
	private final String TAG="PriceAdapter";
	/**
	 * Starts at 0, so the first toggle clears index 0, which is still false at that point.
	 */
	private int selectedPosition = 0;
	private int preselectedYear;
	
	public PriceAdapter(Context context){
		items = new ArrayList<Price>();
		selections = new ArrayList<Boolean>();
		lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public void add(Price p){
		items.add(p);
		selections.add(false);
	}
	@Override
	public int getCount() { return items.size(); }
	@Override
	public Price getItem(int position) { return items.get(position); }
	@Override
	public long getItemId(int position) { return position; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceHolder holder = new PriceHolder();
		if(convertView == null) {
			convertView = (RelativeLayout) lf.inflate(R.layout.price_list_item, null);
			holder.priceTxt = (TextView) convertView.findViewById(R.id.price);
			holder.yearsTxt = (TextView) convertView.findViewById(R.id.years);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.filled_layout);
			convertView.setTag(holder);
		} else {
			holder = (PriceHolder) convertView.getTag();
		}
		holder.priceTxt.setText("£" + Util.roundTwoDecimals(items.get(position).getPrice()));
		holder.yearsTxt.setText(Integer.toString(items.get(position).getYears()) + ((items.get(position).getYears() == 1 ) ? " Year" : " Years"));
		// Every row's background is set on each call because recycled views may still carry the
		// green one.
		if(selections.get(position)) holder.layout.setBackgroundResource(R.drawable.round_corners_background_green);
		else holder.layout.setBackgroundResource(R.drawable.default_button_background);
		return convertView;
	}
	public void clear(){
		items.clear();
		selections.clear();
		selectedPosition = 0;
	}
	/**
	 * Toggling the row that is already selected leaves it selected: the first step sets it to
	 * false and the second flips it back to true.
	 */
	public void toggleSelection(int position){
		selections.set(selectedPosition, false);
		selections.set(position, !selections.get(position));
		selectedPosition = position;
		notifyDataSetChanged();
	}
	/**
	 * Returns the index that was selected, or -1 with the selection unchanged when no option has
	 * that many years.
	 */
	public int setPreselectedYear(int year) {
		preselectedYear = year;
		for(int i=0; i<items.size(); ++i)
			if(items.get(i).getYears() == preselectedYear) {
				toggleSelection(i);
				notifyDataSetChanged();
				return i;
			}
		return -1;
	}
}
