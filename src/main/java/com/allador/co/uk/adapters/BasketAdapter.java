/*
 * Shows basket products as list rows and turns taps on each row's controls into
 * OnSubitemClickListener callbacks. Products live in items, and progressList holds one in-progress
 * flag per row at the same index, so add, removeAt, removeProduct and clear change both lists
 * together. getView binds a Domain's status, years, price and WHOIS addon, and stores the row
 * position as a tag on every clickable view. onClick reads that tag back to find the product. None
 * of these methods calls notifyDataSetChanged, so callers do that after changing the lists.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allador.co.uk.R;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.interfaces.OnSubitemClickListener;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

/**
 * The adapter is its own click listener for every row, so one instance handles all five button
 * kinds and tells them apart by view id.
 */
public class BasketAdapter extends BaseAdapter implements View.OnClickListener {

	private final String TAG = "BasketAdapter";
	private LayoutInflater lf;
	private ArrayList<Product> items;
	private Typeface typeface;
	private Context context;

	/**
	 * Null until setOnSubitemClickListener is called; while it is null, onClick ignores every tap.
	 */
	private OnSubitemClickListener subItemListener;
	/**
	 * Each add() appends one (product id, in progress) entry and each removal drops its row's entry.
	 * getView reads it by row position and enableProgress replaces it.
	 */
	private ArrayList<android.util.Pair<Long, Boolean>> progressList;

	public BasketAdapter(Context context_) {
		this.context = context_;
		items = new ArrayList<Product>();
		lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VAGROUN.TTF");
		progressList = new ArrayList<Pair<Long, Boolean>>();
	}

	/**
	 * Returns the adapter so calls can be chained; the new row starts with progress off.
	 */
	public BaseAdapter add(Product domain) {
		items.add(domain);
		progressList.add(new android.util.Pair<Long, Boolean>(domain.getId(), false));
		return this;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Product getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The row position doubles as the id, so ids shift when a row above is removed.
		return index;
	}

	@Override
	public View getView(int index, View item_layout, ViewGroup parent) {
		BasketViewHolder holder = new BasketViewHolder();
		if (item_layout == null) {
			item_layout = (RelativeLayout) lf.inflate(R.layout.basket_list_item, null);

			holder.item_status_img = (ImageView) item_layout.findViewById(R.id.item_status_img);
			holder.item_years = (TextView) item_layout.findViewById(R.id.item_years);
			holder.item_name = (TextView) item_layout.findViewById(R.id.item_name);
			holder.item_price = (TextView) item_layout.findViewById(R.id.item_price);
			holder.item_status_text = (TextView) item_layout.findViewById(R.id.item_status_text);
			holder.item_button = (RelativeLayout) item_layout.findViewById(R.id.item_button);
			holder.item_remove = (ImageButton) item_layout.findViewById(R.id.but_remove_item);
			holder.item_progress = (ProgressBar) item_layout.findViewById(R.id.item_loading_progress);

			holder.item_addon_whois_layout = (RelativeLayout) item_layout.findViewById(R.id.item_addon_whois);
			holder.item_button_whois = (RelativeLayout) item_layout.findViewById(R.id.item_button_whois);
			holder.item_whois_price = (TextView) item_layout.findViewById(R.id.item_whois_price);
			holder.item_whois_years = (TextView) item_layout.findViewById(R.id.item_whois_years);
			holder.item_whois_remove = (ImageButton) item_layout.findViewById(R.id.but_remove_whois);
			holder.item_whois_name = (TextView) item_layout.findViewById(R.id.item_whois_name);
			holder.item_add_whois = (Button) item_layout.findViewById(R.id.item_add_addon_whois);

			// Listeners are set once, when a row is inflated, because the adapter itself handles
			// every button; only the position tags below change per bind.
			holder.item_button_whois.setOnClickListener(this);
			holder.item_button.setOnClickListener(this);
			holder.item_remove.setOnClickListener(this);
			holder.item_whois_remove.setOnClickListener(this);
			holder.item_add_whois.setOnClickListener(this);

			holder.item_name.setTypeface(typeface);
			holder.item_whois_name.setTypeface(typeface);
			holder.item_add_whois.setTypeface(typeface);

			item_layout.setTag(holder);
		} else {
			holder = (BasketViewHolder) item_layout.getTag();
		}

		// Tags are reset on every bind because a recycled row may have shown another position
		// before; onClick relies on them to pick the product.
		holder.item_button_whois.setTag(Integer.valueOf(index));
		holder.item_button.setTag(Integer.valueOf(index));
		holder.item_remove.setTag(Integer.valueOf(index));
		holder.item_whois_remove.setTag(Integer.valueOf(index));
		holder.item_add_whois.setTag(Integer.valueOf(index));

		// For a product that is not a Domain, only the tags are refreshed, so a recycled row keeps
		// the texts it showed before.
		if (items.get(index) instanceof Domain) {
			Domain p = (Domain) items.get(index);

			if (p.isAvailable()) {
				holder.item_status_img.setImageResource(R.drawable.status_available);
			} else {
				holder.item_status_img.setImageResource(R.drawable.status_taken);
			}
			// The domain name and its extension name are joined with no separator.
			holder.item_name.setText(p.getName() + p.getExtension().getName());
			holder.item_status_text.setText("Status: " + p.getDomainStatus());

			// With the flag off, the spinner is hidden and the status text is coloured by
			// availability; the visibility checks skip setVisibility when the state is already
			// right.
			if (progressList.get(index).second == false) {
				if (holder.item_progress.getVisibility() != View.GONE) {
					holder.item_progress.setVisibility(View.GONE);
					holder.item_status_img.setVisibility(View.VISIBLE);
				}
				if (p.isAvailable())
					holder.item_status_text.setTextColor(Color.parseColor("#81C72A"));
				else
					holder.item_status_text.setTextColor(Color.parseColor("#DE1251"));
			} else {
				// With the flag on, the status line set above is replaced and the spinner takes
				// the status image's place; the text colour is left as it was.
				holder.item_status_text.setText("Adding to basket...");

				if (holder.item_status_img.getVisibility() != View.INVISIBLE) {
					holder.item_status_img.setVisibility(View.INVISIBLE);
					holder.item_progress.setVisibility(View.VISIBLE);
				}
			}

			// Only exactly one year is singular: 1 gives "1 Year", 3 gives "3 Years".
			holder.item_years.setText(Integer.toString(p.getYears()) + (p.getYears() == 1 ? " Year" : " Years"));
			holder.item_price.setText("£" + Util.roundTwoDecimals(p.getPrice()));

			// With a WHOIS addon, the addon block shows and the add button hides; without one, the
			// add button shows only if the extension allows WHOIS.
			if (p.getAddonWHOIS() != null) {
				Whois whoisAddon = p.getAddonWHOIS();

				holder.item_addon_whois_layout.setVisibility(View.VISIBLE);
				holder.item_add_whois.setVisibility(View.GONE);

				// The addon price shown is the total for its term, price times years; a price of
				// 2.5 for 3 years passes 7.5 to Util.roundTwoDecimals.
				holder.item_whois_price.setText("£" + Util.roundTwoDecimals(whoisAddon.getPrice() * whoisAddon.getYears()));
				holder.item_whois_years.setText(Integer.toString(whoisAddon.getYears()) + (whoisAddon.getYears() == 1 ? " year" : " years"));
			} else {
				holder.item_addon_whois_layout.setVisibility(View.GONE);
				if (p.getExtension().isAvailableWithWhois())
					holder.item_add_whois.setVisibility(View.VISIBLE);
				else
					holder.item_add_whois.setVisibility(View.GONE);
			}
		}

		item_layout.setTag(holder);
		return item_layout;
	}

	public void clear() {
		items.clear();
		progressList.clear();
	}

	/**
	 * Removes at the same index in both lists to keep them aligned; an index out of range throws
	 * from the list.
	 */
	public void removeAt(int itemPos) {
		items.remove(itemPos);
		progressList.remove(itemPos);
	}

	public void setOnSubitemClickListener(OnSubitemClickListener listener) {
		subItemListener = listener;
	}

	private class BasketViewHolder {
		public ImageView item_status_img;
		public TextView item_name;
		public TextView item_years;
		public TextView item_price;
		public TextView item_status_text;

		public RelativeLayout item_button;
		public RelativeLayout item_button_whois;
		public RelativeLayout item_addon_whois_layout;

		public ImageButton item_remove;
		public ImageButton item_whois_remove;

		public Button item_add_whois;

		public TextView item_whois_price;
		public TextView item_whois_name;
		public TextView item_whois_years;

		public ProgressBar item_progress;
	}

	@Override
	public void onClick(View v) {
		// If the tag is missing or is not an Integer, the exception is printed and position 0 is
		// used.
		int itemPosition = 0;
		try {
			itemPosition = (Integer) v.getTag();
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (v.getId()) {
		// The WHOIS row and the WHOIS remove button both pass the Domain's current addon, which
		// may be null, and do nothing for a product that is not a Domain.
		case R.id.item_button_whois:
			if (subItemListener != null) {
				Product p = items.get(itemPosition);
				if (p instanceof Domain) {
					Whois whois = ((Domain) p).getAddonWHOIS();
					subItemListener.onSubitemClick(v, whois, p, itemPosition);
				}
			}
			break;
		// The row and its remove button make the same call, with the product as both arguments;
		// only the view's id differs.
		case R.id.item_button:
			if (subItemListener != null) {
				Product p = items.get(itemPosition);
				subItemListener.onSubitemClick(v, p, p, itemPosition);
			}
			break;
		case R.id.but_remove_item:
			if (subItemListener != null) {
				Product p = items.get(itemPosition);
				subItemListener.onSubitemClick(v, p, p, itemPosition);
			}
			break;
		case R.id.but_remove_whois:
			if (subItemListener != null) {
				Product p = items.get(itemPosition);
				if (p instanceof Domain) {
					Whois whois = ((Domain) p).getAddonWHOIS();
					subItemListener.onSubitemClick(v, whois, p, itemPosition);
				}
			}
			break;
		case R.id.item_add_addon_whois:
			if (subItemListener != null) {
				Product p = items.get(itemPosition);
				// Adding WHOIS passes null as the subitem, with the product as parent.
				subItemListener.onSubitemClick(v, null, p, itemPosition);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Matches by product id, not by object, and removes only the first match from both lists;
	 * nothing happens if no id matches.
	 */
	public void removeProduct(Domain tempDomain) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getId() == tempDomain.getId()) {
				items.remove(i);
				progressList.remove(i);
				break;
			}
	}

	/**
	 * Every Domain whose id equals parentID has the addon detached, not only the first; matching
	 * products that are not Domains are skipped.
	 */
	public void detachAddon(long parentID, Whois whois) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i).getId() == parentID)
				if (items.get(i) instanceof Domain)
					((Domain) items.get(i)).dettachAddon(whois);
	}

	/**
	 * getView reads only the flag. The index must be the row's current position, because a removal
	 * shifts later rows down by one.
	 */
	public void enableProgress(long id, boolean enabled, int index) {
		progressList.set(index, new Pair<Long, Boolean>(id, enabled));
	}
}
