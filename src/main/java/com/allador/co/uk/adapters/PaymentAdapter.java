/*
 * Feeds a list view with one row per domain: a spinner until that domain's flag is true, then an
 * available or taken image, plus its joined name and total price for the chosen years. addItem
 * appends to items and flagList together, so index i of flagList always describes items[i], which
 * getView relies on when it reads the flag by position. Callers mark domains loaded through
 * setFlag and refresh the list themselves.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allador.co.uk.R;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter {
	private final String TAG = "PaymentAdapter";
	private LayoutInflater lf;
	private ArrayList<Domain> items;
	private ArrayList<Pair<Long, Boolean>> flagList;    //keeps track of domain id - is loaded status pairs

	public PaymentAdapter(Context ctx){
		lf = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList<>();
		flagList = new ArrayList<>();
	}
	/**
	 * Every new domain starts unloaded, so its row shows the progress bar until setFlag is called
	 * with its id.
	 */
	public void addItem(Domain d){
		items.add(d);
		flagList.add(new Pair<>(d.getId(), false));
	}
	@Override
	public int getCount() { return items.size(); }

	@Override
	public Domain getItem(int position) { return items.get(position); }

	@Override
	public long getItemId(int position) { return position; }

	/**
	 * Returns the field itself, so edits made through it change what getView shows.
	 */
	public ArrayList<Pair<Long, Boolean>> getFlagList(){
		return flagList;
	}
	/**
	 * Pair is immutable, so a matching entry is replaced rather than edited; every entry with this
	 * id is updated, and nothing here refreshes the list, so notifyDataSetChanged must follow.
	 */
	public void setFlag(long id, boolean flag){
		for(int i=0; i<flagList.size(); ++i){
			if(flagList.get(i).first == id) flagList.set(i, new Pair<>(id, flag));
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
		if(convertView == null){
			convertView = lf.inflate(R.layout.payment_list_item, parent, false);
			vh = new ViewHolder();
			vh.item_status = (ImageView) convertView.findViewById(R.id.payment_item_status_img);
			vh.item_name = (TextView) convertView.findViewById(R.id.payment_item_name);
			vh.item_price = (TextView) convertView.findViewById(R.id.payment_item_price);
			vh.item_bar = (ProgressBar) convertView.findViewById(R.id.loading_progress);
			convertView.setTag(vh);
		} else {
            vh = (ViewHolder)convertView.getTag();
        }
		// Both visibilities are set in each branch because a recycled row may arrive in the
		// opposite state.
		if(flagList.get(position).second) {
			vh.item_bar.setVisibility(View.GONE);
			vh.item_status.setVisibility(View.VISIBLE);
			if (items.get(position).isAvailable()) vh.item_status.setImageResource(R.drawable.status_available);
			else vh.item_status.setImageResource(R.drawable.status_taken);
		} else {
			vh.item_bar.setVisibility(View.VISIBLE);
			vh.item_status.setVisibility(View.GONE);
		}
		// Name and extension name are joined with nothing between them.
		vh.item_name.setText(items.get(position).getName() + items.get(position).getExtension().getName());
		// Shows total cost, not the yearly price: a price of 9.99 over 2 years gives 19.98, which
		// goes through Util.roundTwoDecimals and becomes "£" plus that value plus "/2 Years";
		// exactly 1 year gets " Year".
		vh.item_price.setText("£" + Util.roundTwoDecimals(items.get(position).getPrice() * items.get(position).getYears()) + "/" + Integer.toString(items.get(position).getYears()) + ((items.get(position).getYears() == 1 ) ? " Year" : " Years"));

        convertView.setTag(vh);
		return convertView;
	}

    private class ViewHolder {
		public ImageView item_status;
		public TextView item_name;
		public TextView item_price;
		public ProgressBar item_bar;
    }
}
