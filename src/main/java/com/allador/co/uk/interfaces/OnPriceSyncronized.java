package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.Extension;

import java.util.ArrayList;

public interface OnPriceSyncronized {
	public void onSyncFinished(ArrayList<Extension> extensions);

	/**
	 * Receives a day count rather than a result. Deciding whether to sync is left to the
	 * implementor.
	 */
	public void shouldSync(int daysPassed);

	public void onSyncFailed();
	
	public void onLocalExtensionsUpdated();
	
	public void onBannersUpdated();

}
