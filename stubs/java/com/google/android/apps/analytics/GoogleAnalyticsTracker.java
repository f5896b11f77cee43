/*
 * dispatch answers false every time, whatever was tracked before.
 */
package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service's tracker. The service can't be reached here, so nothing is
 * sent: the members the app calls accept their arguments and do nothing else.
 */
public class GoogleAnalyticsTracker {

	private static GoogleAnalyticsTracker instance;

	public static GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void start(String accountId, int dispatchPeriod, Context context) {
	}

	public void trackPageView(String pageUrl) {
	}

	public void trackEvent(String category, String action, String label, int value) {
	}

	public void addTransaction(Transaction transaction) {
	}

	public void addItem(Item item) {
	}

	public void trackTransactions() {
	}

	public void clearTransactions() {
	}

	public boolean dispatch() {
		return false;
	}

	public void stop() {
	}
}
