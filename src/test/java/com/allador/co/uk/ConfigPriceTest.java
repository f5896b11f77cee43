/*
 * Checks the years screen for a basket domain and for its WHOIS, and the prices the configure
 * screen then shows and stores. chooseYears is shared with the other tests: it opens the screen
 * from the intent that the last button click started, picks a row and returns the result to the
 * calling screen.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Price;
import com.allador.co.uk.managers.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ConfigPriceTest extends AppTestCase {

	/** Opens the years screen from a button, picks the row of the given years and hands the result back. */
	static ConfigPriceActivity chooseYears(Activity from, int years) {
		ShadowActivity.IntentForResult opened = shadowOf(from).getNextStartedActivityForResult();
		ConfigPriceActivity price = Robolectric.buildActivity(ConfigPriceActivity.class, opened.intent).setup().get();
		ListView rows = (ListView) price.findViewById(R.id.price_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// If no row matches the given years, nothing is clicked, and Continue returns whatever
			// choice stood before.
			if (((Price) rows.getAdapter().getItem(i)).getYears() == years) {
				rows.performItemClick(null, i, i);
			}
		}
		price.findViewById(R.id.cp_but_continue).performClick();
		// Robolectric does not pass results between activities, so the years screen's result code
		// and intent are handed back by hand.
		shadowOf(from).receiveResult(opened.intent, shadowOf(price).getResultCode(), shadowOf(price).getResultIntent());
		return price;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void yearsOfTheDomainAndOfItsWhois() throws Exception {
		startApp();
		ConfigureActivity configure = ConfigureTest.configure(SearchTest.search("fresh.com"), 0);
		ConfigureTest.clickAndWait(configure, R.id.button_add_to_basket, R.string.config_screen_remove_from_basket);
		ConfigureTest.clickAndWait(configure, R.id.button_add_whois_to_basket, R.string.config_screen_remove_whois_from_basket);
		final DatabaseManager db = DatabaseManager.getInstance(configure);

		// WHOIS is sold by the year, up to the domain's longest term
		configure.findViewById(R.id.button_config_whois).performClick();
		ConfigPriceActivity whoisYears = chooseYears(configure, 3);
		ListView rows = (ListView) whoisYears.findViewById(R.id.price_list);
		// Five rows, the last at ten years of 4.99, so WHOIS is offered for up to ten years.
		assertEquals(5, rows.getAdapter().getCount());
		assertEquals(10 * 4.99, ((Price) rows.getAdapter().getItem(4)).getPrice(), 0.001);
		assertEquals("3 years", text(configure, R.id.button_config_whois_years));
		// Three years at 4.99 come to 14.97.
		assertEquals("£14.97", text(configure, R.id.button_config_whois_price));
		waitFor(() -> ((Domain) db.getAllProducts().get(0)).getAddonWHOIS().getYears() == 3);

		configure.findViewById(R.id.item_button2).performClick();
		chooseYears(configure, 2);
		assertEquals("2 Years", text(configure, R.id.item_years2));
		// Two years of .com cost 19.48, the same figure the basket totals use.
		assertEquals("£19.48", text(configure, R.id.item_price2));
		waitFor(() -> db.getAllProducts().get(0).getYears() == 2);
	}
}
