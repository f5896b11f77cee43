/*
 * Builder keeps none of its arguments; build returns a bare Item.
 */
package com.google.android.apps.analytics;

/**
 * Stand-in for the analytics service's e-commerce item: only what the app builds.
 */
public class Item {

	private Item() {
	}

	public static class Builder {

		public Builder(String orderId, String itemSKU, double itemPrice, long itemCount) {
		}

		public Builder setItemName(String itemName) {
			return this;
		}

		public Builder setItemCategory(String itemCategory) {
			return this;
		}

		public Item build() {
			return new Item();
		}
	}
}
