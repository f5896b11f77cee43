/*
 * Checks the search screen end to end: the order of results, their status, price and term texts,
 * the history entry, the two-letter rule and the error paths. The static helpers search and row
 * are also used by PickExtensionsTest. search returns once either the results holder or the search
 * form becomes visible, whichever the outcome is.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.managers.DatabaseManager;
import com.allador.co.uk.util.Flags;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTestCase {

	/**
	 * Passes the name as "bundle_domain", the same extra that home and the header boxes send;
	 * returns after loading has ended either way, so callers may read the list or the toast.
	 */
	static SearchActivity search(String name) throws Exception {
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
				new Intent().putExtra("bundle_domain", name)).setup().get();
		waitFor(() -> search.findViewById(R.id.domain_list_holder).getVisibility() == View.VISIBLE
				|| search.findViewById(R.id.search_layout).getVisibility() == View.VISIBLE);
		return search;
	}

	static String row(SearchActivity search, int position, int view) {
		ListView list = (ListView) search.findViewById(R.id.domainsList);
		// Builds a new row view on each call and reads the text of the TextView with the given id,
		// for example R.id.item_price.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(view)).getText().toString();
	}

	@Test
	public void resultsComeInOrderWithPricesAndLandInHistory() throws Exception {
		startApp();
		// The query is trimmed to "example": results use the bare name, .net comes first, and
		// history stores "example".
		SearchActivity search = search("www.example.net");
		ListView list = (ListView) search.findViewById(R.id.domainsList);
		assertEquals(7, list.getAdapter().getCount());
		// the searched extension first, then the price list's order, unordered ones last
		String[] names = { "example.net", "example.com", "example.co.uk", "example.org", "example.info", "example.me", "example.uk.net" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], row(search, i, R.id.item_name));
		}
		assertEquals("Status: available", row(search, 0, R.id.item_status_text));
		assertEquals("Status: taken", row(search, 1, R.id.item_status_text));
		assertEquals("£6.99", row(search, 2, R.id.item_price));
		assertEquals("1 Year", row(search, 2, R.id.item_years));
		// .uk.net lists its two-year price first, so that term is preselected
		assertEquals("£39.98", row(search, 6, R.id.item_price));
		assertEquals("2 Years", row(search, 6, R.id.item_years));
		assertEquals("example", DatabaseManager.getInstance(search).getAllHistory().get(0).getName());

		// only an available result opens the configure screen
		list.performItemClick(null, 1, 1);
		assertEquals(search.getString(R.string.domain_unavailable_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoLetterNamesGoUnderUkNet() throws Exception {
		startApp();
		// A two-letter name yields a single result under .uk.net; its status is read from the
		// Domain item rather than from the row text.
		SearchActivity search = search("ab");
		ListView list = (ListView) search.findViewById(R.id.domainsList);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("ab.uk.net", row(search, 0, R.id.item_name));
		assertEquals("taken", ((Domain) list.getAdapter().getItem(0)).getDomainStatus());
	}

	@Test
	public void emptyNameRefusedNameAndNoPricesGiveTheirMessages() throws Exception {
		startApp();
		// A refused name must leave the search form visible with the search error toast.
		SearchActivity search = search("bad_name");
		assertEquals(search.getString(R.string.domain_search_error), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());

		// The form's own box is still empty at this point, so Search gives the length error.
		search.findViewById(R.id.search_button).performClick();
		assertEquals(search.getString(R.string.domain_length_error), ShadowToast.getTextOfLatestToast());

		((EditText) search.findViewById(R.id.main_domain_name)).setText("fresh");
		// With the prices marked not loaded, searching a valid name must toast the in-progress
		// message and finish the screen.
		Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_NOT_LOADED;
		search.findViewById(R.id.search_button).performClick();
		waitFor(() -> search.isFinishing());
		assertEquals(search.getString(R.string.extensions_load_in_progress), ShadowToast.getTextOfLatestToast());
		assertTrue(search.isFinishing());
	}
}
