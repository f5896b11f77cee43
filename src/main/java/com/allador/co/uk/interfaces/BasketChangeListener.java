/*
 * Receives Basket's change events through its Handler: product add, remove and update, and addon
 * attach and detach. When a message carries data, each is followed by onBasketChange with the
 * database product count. onBasketSyncronized follows syncWithDb.
 */
package com.allador.co.uk.interfaces;

import android.os.Bundle;

import com.allador.co.uk.managers.Basket;

public interface BasketChangeListener {
	public void onBasketProductAdded(Bundle product, boolean result);

	public void onBasketProductRemoved(Bundle product, boolean result);



	public void onBasketProductUpdated(Bundle product, boolean result);

	public void onAddonAttached(Bundle parent, Bundle addon, boolean status);

	public void onAddonDetached(Bundle parent, Bundle addon, boolean status);

	public void onBasketChange(int totalItems);

	public void onBasketSyncronized(Basket basket);
}
