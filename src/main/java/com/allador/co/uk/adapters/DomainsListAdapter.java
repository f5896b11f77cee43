/*
 * Lists searched domains as rows that show availability, basket state, term and the price for that
 * term. setItems appends a batch and reorders the whole list by each extension's order position,
 * while add appends without sorting. The dHolder field is reused by every getView call and holds
 * whichever row was bound last.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allador.co.uk.R;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.ui.DomainViewHolder;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class DomainsListAdapter extends BaseAdapter {
	
	private final String TAG = "DomainsAdapter";
	private ArrayList<Domain> items;
	private Context context;
	private LayoutInflater lf;
	private DomainViewHolder dHolder;

	public DomainsListAdapter(Context context_) {
		this.items = new ArrayList<Domain>();
		this.context = context_;
	 	lf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public DomainsListAdapter add(Domain domain) {
		items.add(domain);
		return this;
	}
 
  @Override
  public int getCount() {
      return items.size();
  }
  
  @Override
  public Domain getItem(int position) {
     return items.get(position);
  }
 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View item_layout, ViewGroup parent) {
		if (item_layout == null) {
			item_layout = (RelativeLayout) lf.inflate(R.layout.domain_list_item, null);

			dHolder = new DomainViewHolder(context);
			dHolder.item_status_img = (ImageView) item_layout.findViewById(R.id.item_status_img);
			dHolder.item_years = (TextView) item_layout.findViewById(R.id.item_years);
			dHolder.item_name = (TextView) item_layout.findViewById(R.id.item_name);
			dHolder.item_price = (TextView) item_layout.findViewById(R.id.item_price);
			dHolder.item_status_text = (TextView) item_layout.findViewById(R.id.item_status_text);

			item_layout.setTag(dHolder);
		} else {
			dHolder = (DomainViewHolder) item_layout.getTag();
		}
		
		if (items.get(index).isAvailable())
			dHolder.item_status_img.setImageResource(R.drawable.status_available);
		else
			dHolder.item_status_img.setImageResource(R.drawable.status_taken);
		dHolder.item_name.setText(items.get(index).getName() + items.get(index).getExtension().getName());
		
		if (items.get(index).isAvailable())
			dHolder.item_status_text.setTextColor(Color.parseColor("#81C72A"));
		else
			dHolder.item_status_text.setTextColor(Color.parseColor("#DE1251"));

		// Basket state overrides the availability text and colour set just above, so an available
		// domain already in the basket shows the basket line.
		if (items.get(index).isInBasket()) {
			dHolder.item_status_text.setText("In your basket");
			dHolder.item_status_text.setTextColor(Color.parseColor("#DE1251"));
		} else {
			dHolder.item_status_text.setText("Status: " + items.get(index).getDomainStatus());
		}
		
		// Only exactly one year is singular: 1 gives "1 Year", 2 gives "2 Years".
		dHolder.item_years.setText(Integer.toString(items.get(index).getYears()) + (items.get(index).getYears() == 1? " Year":" Years"));
		// The price comes from the extension's price for the chosen number of years, not from a
		// price stored on the domain.
		dHolder.item_price.setText("£" + Util.roundTwoDecimals(items.get(index).getExtension().getPrice(items.get(index).getYears())));

		item_layout.setTag(dHolder);
		return item_layout;
	}
	
	/**
	 * Adds the given domains to the list and sorts all items by the
	 * order position of their extension; the extension matching
	 * domainName comes first, unordered extensions go last.
	 */
	public void setItems(ArrayList<Domain> myDomainsList, HashMap<String, android.util.Pair<Integer, Boolean>> ordered_ext, String domainName) {
		if (myDomainsList != null)
			for (int i = 0; i < myDomainsList.size(); i++) {
				// An extension whose name equals domainName gets position 0, the lowest, so it
				// sorts to the top.
				if (myDomainsList.get(i).getExtension().getName().equals(domainName))
					myDomainsList.get(i).getExtension().setOrderPosition(0);
				else {
					// only when an extension ordering is available
					if (ordered_ext.size() > 0) {
						// A first value of 0 gets 1000 so it lands behind every ranked extension;
						// any other value is used directly; with an empty map the positions stay
						// as they were.
						if (ordered_ext.get(myDomainsList.get(i).getExtension().getName()).first == 0){
							myDomainsList.get(i).getExtension().setOrderPosition(1000); // to be added at the end
						} else {
							myDomainsList.get(i).getExtension().setOrderPosition(ordered_ext.get(myDomainsList.get(i).getExtension().getName()).first);
						}
					}
				}
				items.add(myDomainsList.get(i));
			}
		
		// now sort the results
		for (int i = 0; i < items.size() - 1; i++)
			for (int j = i+1; j < items.size(); j++) 
				if (items.get(j).getExtension().getOrderPosition() < items.get(i).getExtension().getOrderPosition()) { // swap them
					// Each pass i swaps any smaller later position into slot i: positions 5, 0,
					// 1000, 2 become 0, 5, 1000, 2, then 0, 2, 1000, 5, then 0, 2, 5, 1000. Equal
					// positions keep no set order.
					Domain d = items.get(j);
					items.set(j, items.get(i));
					items.set(i, d);
				}
	}

	/**
	 * Does not notify the list; callers call notifyDataSetChanged afterwards.
	 */
	public void clear() {
		items.clear();
	}
}
