/*
 * Checks the configure screen opened from a search result: adding and removing the domain and its
 * WHOIS, the favourite toggle, moving on to the basket, and the result it hands back to the search
 * list on back. configure opens the screen from the intent that a row tap starts. clickAndWait
 * waits for a button's label to flip, since the label changes only once the click's work is back
 * on the main looper.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.managers.DatabaseManager;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ConfigureTest extends AppTestCase {

	/** Opens the configure screen for a search result, as a tap on the row does. */
	static ConfigureActivity configure(SearchActivity search, int position) {
		ListView list = (ListView) search.findViewById(R.id.domainsList);
		list.performItemClick(null, position, position);
		// The tap must start ConfigureActivity for a result; the class check makes a wrong target
		// fail here rather than during setup.
		ShadowActivity.IntentForResult opened = shadowOf(search).getNextStartedActivityForResult();
		assertEquals(ConfigureActivity.class.getName(), opened.intent.getComponent().getClassName());
		return Robolectric.buildActivity(ConfigureActivity.class, opened.intent).setup().get();
	}

	static String label(Activity screen, int button) {
		return ((Button) screen.findViewById(button)).getText().toString();
	}

	static void clickAndWait(final Activity screen, final int button, final int label) throws Exception {
		screen.findViewById(button).performClick();
		// The flipped label is taken as the sign that the click's effect is done, so the database
		// checks that follow can run.
		waitFor(() -> label(screen, button).equals(screen.getString(label)));
	}

	@Test
	public void addRemoveWhoisFavouriteAndHandTheDomainBack() throws Exception {
		startApp();
		SearchActivity search = SearchTest.search("fresh.com");
		ConfigureActivity configure = configure(search, 0);
		DatabaseManager db = DatabaseManager.getInstance(configure);

		clickAndWait(configure, R.id.button_add_to_basket, R.string.config_screen_remove_from_basket);
		assertEquals(1, db.getTotalProducts());
		clickAndWait(configure, R.id.button_add_whois_to_basket, R.string.config_screen_remove_whois_from_basket);
		ArrayList<Product> products = db.getAllProducts();
		assertEquals("fresh", products.get(0).getName());
		assertEquals(1, ((Domain) products.get(0)).getAddons().size());
		clickAndWait(configure, R.id.button_add_whois_to_basket, R.string.config_screen_add_whois_to_basket);
		// Pressing the WHOIS button a second time takes the add-on off the stored domain.
		assertEquals(0, ((Domain) db.getAllProducts().get(0)).getAddons().size());
		// the screen worked on its own WHOIS, not on the app-wide default
		assertEquals(-1, Util.DEFAULT_ADDON_WHOIS.getId());

		clickAndWait(configure, R.id.button_add_to_fav, R.string.removeFromFav);
		assertEquals("fresh.com", db.getAllFavDomains().get(0).getName());
		clickAndWait(configure, R.id.button_add_to_fav, R.string.addToFav);
		// The favourite is stored as the full name with its extension, and a second toggle empties
		// the list.
		assertTrue(db.getAllFavDomains().isEmpty());

		configure.findViewById(R.id.button_continue_to_basket).performClick();
		assertEquals(BasketActivity.class.getName(), shadowOf(configure).getNextStartedActivity().getComponent().getClassName());

		// back hands the domain to the search list, marked as in the basket
		configure.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back sets the screen's result, which is read from the shadow because Robolectric does
		// not deliver it to the search screen.
		Intent result = shadowOf(configure).getResultIntent();
		// A new intent serves as the request, and the search screen receives the configure
		// screen's code and intent as if the screen had returned.
		shadowOf(search).receiveResult(new Intent(search, ConfigureActivity.class), shadowOf(configure).getResultCode(), result);
		assertEquals("In your basket", SearchTest.row(search, 0, R.id.item_status_text));

		// and taking it out again shows in the list too
		ConfigureActivity again = configure(search, 0);
		// Reopening reads the basket, so the add button already offers removal.
		assertEquals(again.getString(R.string.config_screen_remove_from_basket), label(again, R.id.button_add_to_basket));
		// WHOIS, not in the basket, is offered at its own price
		assertEquals("£4.99", ((TextView) again.findViewById(R.id.button_config_whois_price)).getText().toString());
		// Taking the domain out empties the basket and flips the label back to add.
		clickAndWait(again, R.id.button_add_to_basket, R.string.config_screen_add_to_basket);
		assertEquals(0, db.getTotalProducts());
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(search).receiveResult(new Intent(search, ConfigureActivity.class), shadowOf(again).getResultCode(), shadowOf(again).getResultIntent());
		// The row goes back to available once the result of the second back arrives.
		assertEquals("Status: available", SearchTest.row(search, 0, R.id.item_status_text));
	}
}
