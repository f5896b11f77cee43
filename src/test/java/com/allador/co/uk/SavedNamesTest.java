/*
 * Runs one shared scenario over the favourites and history screens. Two names are stored first.
 * The list must show both, a tap must open search for the tapped name, a row's remove button must
 * drop one, and the menu must drop the rest and hide the list. The Callable passed in counts the
 * rows of the backing table, so each waitFor polls the database until the asynchronous deletion
 * has landed.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.allador.co.uk.managers.DatabaseManager;
import com.allador.co.uk.managers.HistoryManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/** Favourites and history: the same screen over two tables. */
public class SavedNamesTest extends AppTestCase {

	private DatabaseManager db() {
		return DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Expects exactly two stored names on entry; the list stays hidden until loading finishes,
	 * hence the first wait.
	 */
	private void listRemoveAllAndSearch(Class<? extends Activity> screen, Callable<Integer> stored) throws Exception {
		final Activity activity = Robolectric.setupActivity(screen);
		final ListView list = (ListView) activity.findViewById(R.id.fav_items_list);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());

		// tap searches the saved name
		list.performItemClick(null, 0, 0);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// nameAt reads the item's name by reflection, so the same check works whichever item type
		// each screen's adapter holds.
		assertEquals(nameAt(list, 0), search.getStringExtra("bundle_domain"));

		// the row's remove button takes one away
		list.getAdapter().getView(0, null, list).findViewById(R.id.fav_remove).performClick();
		waitFor(() -> stored.call() == 1);
		assertEquals(1, list.getAdapter().getCount());

		// the menu takes the rest
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Item 0 is the remove-all entry on both screens; once nothing is left, the list must be
		// GONE.
		activity.onOptionsItemSelected(menu.getItem(0));
		waitFor(() -> stored.call() == 0);
		assertEquals(View.GONE, list.getVisibility());
	}

	private static String nameAt(ListView list, int position) throws Exception {
		Object item = list.getAdapter().getItem(position);
		// getName is looked up at run time; an item class without a public getName makes this
		// throw NoSuchMethodException.
		return (String) item.getClass().getMethod("getName").invoke(item);
	}

	@Test
	public void favouritesListRemoveAndSearch() throws Exception {
		db().addToFav("first.com");
		db().addToFav("second.net");
		listRemoveAllAndSearch(FavouritesActivity.class, () -> db().getAllFavDomains().size());
	}

	@Test
	public void historyListRemoveAndSearch() throws Exception {
		db().addToHistory("first.com");
		db().addToHistory("second.net");
		listRemoveAllAndSearch(HistoryActivity.class, () -> db().getAllHistory().size());

		// a past search removed by its name leaves the favourite of that name
		db().addToHistory("first.com");
		db().addToFav("first.com");
		// The same name is in both tables; removing it through HistoryManager must empty history
		// while the favourites count stays at 1.
		new HistoryManager(RuntimeEnvironment.getApplication()).removeHistoryItem("first.com");
		waitFor(() -> db().getAllHistory().isEmpty());
		assertEquals(1, db().getAllFavDomains().size());
	}
}
