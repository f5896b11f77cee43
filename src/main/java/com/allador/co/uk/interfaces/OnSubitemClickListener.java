/*
 * Reports a click on a View for an addon under its parent Product, at a position.
 */
package com.allador.co.uk.interfaces;

import android.view.View;

import com.allador.co.uk.data.Product;

public interface OnSubitemClickListener {
	public void onSubitemClick(View v, Product parent, Product addon, int position);
}
