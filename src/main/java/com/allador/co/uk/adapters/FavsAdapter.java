/*
 * Shows saved favourites as rows with a name, a formatted date and a remove button. The listener
 * given to setOnClickListener is attached to a row's button only when that row is inflated, so it
 * has to be set before the list first draws rows. Each bind stores the row position on the button,
 * which the listener can pass to removeAt.
 */
package com.allador.co.uk.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allador.co.uk.R;
import com.allador.co.uk.data.Fav;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FavsAdapter extends BaseAdapter {

	@SuppressWarnings("unused")
	private final String TAG = "HistoryAdapter";
	private LayoutInflater lf;
	private ArrayList<Fav> items;
	private Typeface typeface;
	private SimpleDateFormat formatter;
	private View.OnClickListener onClickListener;

	public FavsAdapter(Context context) {
		items = new ArrayList<Fav>();
		lf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/VAGROUN.TTF");
		// The pattern gives weekday, day, month, year and time, using the default locale and time
		// zone.
		formatter = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss");
	}

	public void addItem(Fav item) {
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Fav getItem(int position) {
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
			item_layout = (RelativeLayout) lf.inflate(R.layout.fav_item_layout, parent, false);

			vh.name = (TextView) item_layout.findViewById(R.id.fav_name);
			vh.date = (TextView) item_layout.findViewById(R.id.fav_date);
			vh.removeButton = (ImageView) item_layout.findViewById(R.id.fav_remove);

			vh.name.setTypeface(typeface);
			vh.date.setTypeface(typeface);
			// Rows inflated before a listener was set keep no remove listener, since recycled rows
			// skip this branch.
			if (onClickListener != null)
				vh.removeButton.setOnClickListener(onClickListener);

			item_layout.setTag(vh);
		} else {
			vh = (ViewHolder) item_layout.getTag();
		}

		vh.name.setText(items.get(index).getName());
		// getDate is treated as milliseconds since the epoch, as the Date constructor expects.
		vh.date.setText(formatter.format(new Date(items.get(index).getDate())));
		// The tag is refreshed on every bind so a recycled row reports its current position.
		vh.removeButton.setTag(Integer.valueOf(index));

		return item_layout;
	}

	private class ViewHolder {
		public TextView name;
		public TextView date;
		public ImageView removeButton;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * An out-of-range position is printed and ignored; the list is notified only after a removal
	 * succeeds.
	 */
	public void removeAt(int position) {
		try {
			items.remove(position);
			notifyDataSetChanged();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike removeAt, this does not notify the list.
	 */
	public void clear() {
		items.clear();
	}
}
