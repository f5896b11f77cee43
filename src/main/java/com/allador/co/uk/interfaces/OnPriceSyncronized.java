package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.Extension;

import java.util.ArrayList;

public interface OnPriceSyncronized {
	public void onSyncFinished(ArrayList<Extension> extensions);

	/**
	 * Receives what the update check found: one of SyncManager's MSG_SYNC_ codes. Deciding whether
	 * to sync is left to the implementor.
	 */
	public void shouldSync(int syncWhat);

	public void onSyncFailed();
	
	public void onLocalExtensionsUpdated();
	
	public void onBannersUpdated();

}
