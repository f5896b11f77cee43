/*
 * Holds public references to the image and text views of one domain row; the constructor ignores
 * its context, so callers fill the fields.
 */
package com.allador.co.uk.ui;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

public class DomainViewHolder {
	public ImageView item_status_img;
	public TextView item_status_text;
	public TextView item_name;
	public TextView item_years;
	public TextView item_price;

	public DomainViewHolder(Context context) {
		

	}
}
