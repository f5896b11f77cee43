/*
 * Holds the views of one price row and a selection flag that starts false; the caller assigns all
 * views.
 */
package com.allador.co.uk.ui;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class PriceHolder {
	public RelativeLayout layout;
	public TextView yearsTxt;
	public TextView priceTxt;
	public boolean isSelected = false;
	
	public PriceHolder() {
		

	}
}
