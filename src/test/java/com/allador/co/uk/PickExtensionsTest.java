/*
 * Walks through the extensions picker opened from home: the select-all and deselect-all menu
 * items, single-row toggles, the refusal to continue with nothing chosen, and the choice reaching
 * the next search. Each list item is a Pair whose first part is the extension name and whose
 * second part is its checked state. The result goes back to home through receiveResult, and a
 * following SearchActivity must query only the chosen extensions.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.widget.ListView;

import com.allador.co.uk.data.Pair;
import com.allador.co.uk.util.Flags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PickExtensionsTest extends AppTestCase {

	/**
	 * Reads the Boolean second half of the Pair at the position; true means the row is selected.
	 */
	private static boolean checked(ListView list, int position) {
		return ((Pair) list.getAdapter().getItem(position)).getSecond();
	}

	@Test
	public void toggleSelectDeselectAndContinueStoresForTheNextSearch() throws Exception {
		startApp();
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// startApp must have loaded the prices, otherwise the extensions button would only show
		// the loading toast, as in HomeTest.
		assertEquals(Flags.EXTENSIONS_LOADED, Flags.EXTENSIONS_LOAD_STATE);
		home.findViewById(R.id.but_extensions).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();
		final PickExtensionsActivity pick = Robolectric.buildActivity(PickExtensionsActivity.class, opened.intent).setup().get();
		ListView list = (ListView) pick.findViewById(R.id.extensions_list);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(".com", ((Pair) list.getAdapter().getItem(0)).getFirst());

		Menu menu = new RoboMenu(pick);
		pick.onCreateOptionsMenu(menu);
		// Menu item 1 clears every row and item 0 selects every row, as the checks that follow
		// show.
		pick.onOptionsItemSelected(menu.getItem(1));
		for (int i = 0; i < 7; i++) {
			assertTrue(!checked(list, i));
		}
		pick.findViewById(R.id.extensions_but_continue).performClick();
		assertEquals("Please select at least one extension", ShadowToast.getTextOfLatestToast());

		pick.onOptionsItemSelected(menu.getItem(0));
		assertTrue(checked(list, 3));
		// all on, then .com and .co.uk off again by tapping them
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		assertTrue(!checked(list, 0) && !checked(list, 1) && checked(list, 2));
		pick.onOptionsItemSelected(menu.getItem(1));
		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 3, 3);
		pick.findViewById(R.id.extensions_but_continue).performClick();
		waitFor(() -> pick.isFinishing());
		// The picker's result code is handed to home by hand because the two activities were built
		// separately; no result data is passed.
		shadowOf(home).receiveResult(opened.intent, shadowOf(pick).getResultCode(), null);

		// the next search asks for .net and .org alone
		SearchActivity search = SearchTest.search("fresh");
		ListView results = (ListView) search.findViewById(R.id.domainsList);
		assertEquals(2, results.getAdapter().getCount());
		assertEquals("fresh.net", SearchTest.row(search, 0, R.id.item_name));
		assertEquals("fresh.org", SearchTest.row(search, 1, R.id.item_name));
	}
}
