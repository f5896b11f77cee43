/*
 * Callbacks for Fav events: one added, all loaded as a list, one removed with a result flag, and
 * all cleared.
 */
package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.Fav;

import java.util.ArrayList;

public interface FavListener {
	public void onFavAdded(Fav mFav);

	public void onAllFavsLoaded(ArrayList<Fav> favs);

	public void onFavRemoved(boolean result);

	public void onAllFavsRemoved();
}
