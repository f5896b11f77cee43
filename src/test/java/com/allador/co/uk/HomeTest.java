/*
 * Drives the home activity under Robolectric: each test builds MainScreen, triggers a button, key
 * or menu item, and reads the next started intent from the activity's shadow to learn which screen
 * opened. State shared across activities matters here. The static Flags.EXTENSIONS_LOAD_STATE
 * gates the extensions picker. The DatabaseManager singleton feeds the basket badge. A value
 * written to the "prefs" shared preferences must reach a home screen that is already open.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.EditText;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.managers.DatabaseManager;
import com.allador.co.uk.ui.CustomButton;
import com.allador.co.uk.util.Flags;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestCase {

	/**
	 * Pops the oldest started intent not yet read, so each call sees what the click just before it
	 * opened; returns null when nothing was started, which lets a test assert that a click opened
	 * no screen.
	 */
	private static String nextScreen(MainScreen home) {
		Intent next = shadowOf(home).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// buttons and screens are parallel arrays, so index i of one must match index i of the
		// other; for example the banner at index 7 opens SearchActivity just as the search button
		// at index 0 does.
		int[] buttons = { R.id.but_search, R.id.but_whois, R.id.but_offers, R.id.but_basket, R.id.but_user_details,
				R.id.but_contact_us, R.id.but_legal, R.id.banner };
		Class<?>[] screens = { SearchActivity.class, WhoisActivity.class, OffersActivity.class, BasketActivity.class,
				MyAccountActivity.class, ContactActivity.class, LegalActivity.class, SearchActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextScreen(home));
		}

		// The blog button leaves the app with a view intent, so its action and data are checked
		// instead of a component class name.
		home.findViewById(R.id.but_blog).performClick();
		Intent blog = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals("http://blog.example/", blog.getDataString());

		// the extensions picker waits for the prices
		home.findViewById(R.id.but_extensions).performClick();
		assertNull(nextScreen(home));
		assertEquals(home.getString(R.string.extensions_loading), ShadowToast.getTextOfLatestToast());
		// Marking the prices loaded directly lets the second click pass the gate that refused the
		// first one with the loading toast.
		Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADED;
		home.findViewById(R.id.but_extensions).performClick();
		assertEquals(PickExtensionsActivity.class.getName(), nextScreen(home));
	}

	@Test
	public void basketBadgeCountsTheBasket() throws Exception {
		DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
		// Both products go into the database before home is built, so the badge must pick them up
		// when the screen sets up and read "2".
		db.addProductToBasket(new Domain(-1, 1, 9.99, "first", "available", new Extension().setName(".com")), -1);
		db.addProductToBasket(new Domain(-1, 1, 9.99, "second", "available", new Extension().setName(".net")), -1);
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// CustomButton keeps its badge text in a private field, so reflection reads it from the
		// basket button.
		Field counter = CustomButton.class.getDeclaredField("counterText");
		counter.setAccessible(true);
		assertEquals("2", counter.get(home.findViewById(R.id.but_basket)));
	}

	@Test
	public void pricesLoadedWhileHomeIsOpenReachIt() throws Exception {
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// preferences hold their listeners weakly: a collection must not drop home's
		WeakReference<Object> probe = new WeakReference<Object>(new Object());
		// The probe has no strong reference, so it is cleared only by a collection; looping until
		// it is gone, with at most 20 calls, makes it likely that weakly held objects have been
		// collected before the preference is written.
		for (int i = 0; i < 20 && probe.get() != null; i++) {
			System.gc();
		}
		// a later start loads the prices from the database and says so
		home.getSharedPreferences("prefs", 0).edit().putBoolean(MainScreen.KEY_EXTENSIONS_LOADED, true).commit();
		waitFor(() -> Flags.EXTENSIONS_LOAD_STATE == Flags.EXTENSIONS_LOADED);
	}

	@Test
	public void enterInTheDomainBoxSearches() {
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		EditText box = (EditText) home.findViewById(R.id.domain_name);
		box.setText("example.com");
		// Only the key-up of Enter is dispatched; the box must search on that single event and
		// pass the typed text as the "bundle_domain" extra.
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(home).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("example.com", search.getStringExtra("bundle_domain"));
	}

	@Test
	public void menuOpensLoginFavouritesAndHistory() {
		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		// RoboMenu lets onCreateOptionsMenu fill a real menu off screen; logged out, item 0 reads
		// "Login", and items 0 to 2 open the three screens in array order.
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals("Login", menu.getItem(0).getTitle());
		Class<?>[] screens = { LoginActivity.class, FavouritesActivity.class, HistoryActivity.class };
		for (int i = 0; i < screens.length; i++) {
			home.onOptionsItemSelected(menu.getItem(i));
			assertEquals(screens[i].getName(), nextScreen(home));
		}
	}
}
