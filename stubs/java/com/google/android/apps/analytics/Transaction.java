/*
 * Builder keeps no argument; build returns a bare Transaction.
 */
package com.google.android.apps.analytics;

/**
 * Stand-in for the analytics service's e-commerce transaction: only what the app builds.
 */
public class Transaction {

	private Transaction() {
	}

	public static class Builder {

		public Builder(String orderId, double totalCost) {
		}

		public Builder setStoreName(String storeName) {
			return this;
		}

		public Transaction build() {
			return new Transaction();
		}
	}
}
