/*
 * Callbacks for HistoryItem events: one item added, all items loaded as a list, one removal with a
 * boolean result, and all history cleared.
 */
package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.HistoryItem;

import java.util.ArrayList;

public interface HistoryListener {
	public void onHistoryItemAdded(HistoryItem item);

	public void onAllHistoryItemsLoaded(ArrayList<HistoryItem> items);

	public void onHistoryItemRemoved(boolean result);

	public void onAllHistoryRemoved();
}
