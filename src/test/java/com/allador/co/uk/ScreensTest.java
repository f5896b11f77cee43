/*
 * Smoke-tests every activity in SCREENS: each must open when given the extras its callers pass,
 * and each header search box must search on Enter or refuse an empty name. open builds one intent
 * that carries both a domain bundle and a ticket bundle, so any screen finds what it reads. The
 * header check first drains the intents a screen started by itself, so only the search intent is
 * examined.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.data.Price;
import com.allador.co.uk.data.Ticket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppTestCase {

	/**
	 * Listing an activity here puts it under both tests; it must accept open's intent and, unless
	 * it is excluded below, have a domain_name box.
	 */
	private static final Class<?>[] SCREENS = { LoginActivity.class, MainScreen.class, SearchActivity.class,
			ConfigureActivity.class, ConfigPriceActivity.class, BasketActivity.class, PaymentActivity.class,
			PickExtensionsActivity.class, OffersActivity.class, WhoisActivity.class, MyAccountActivity.class,
			ContactActivity.class, ContactActivityT.class, LegalActivity.class, FavouritesActivity.class,
			HistoryActivity.class, TicketsActivity.class, TicketActivity.class };

	/** Opens a screen with what its callers hand it: a domain for the configure and years screens, a ticket for the ticket screen. */
	private static Activity open(Class<?> screen) {
		// The .com extension gets prices for one and two years, so screens that offer a term have
		// both choices.
		Extension com = new Extension(".com", -1, 1, 2, 0, 1, 1, false, true);
		com.addPrice(new Price(1, 9.99)).addPrice(new Price(2, 18.99));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
				.putExtra("bundle_domain", new Domain(-1, 1, 9.99, "example", "available", com).toBundle())
				.putExtra(TicketActivity.TICKET_TRANSPORT, new Ticket().toBundle());
		// asSubclass throws ClassCastException at once if a class that is not an Activity ends up
		// in SCREENS.
		return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void everyScreenOpens() {
		for (Class<?> screen : SCREENS) {
			assertNotNull(open(screen));
		}
	}

	@Test
	public void everyHeaderSearchBoxOpensSearchOrSaysTheNameIsEmpty() throws Exception {
		// The login screen's box is tried while logged out; the user then logs in so that
		// account-only screens open instead of redirecting.
		LoginActivity login = startApp();
		headerBoxSearches(login);
		logIn(login, "alice", "wonderland");
		for (Class<?> screen : SCREENS) {
			// login is for the logged out, home sends even an empty name, search runs its own, payment has no box
			if (screen != LoginActivity.class && screen != MainScreen.class && screen != SearchActivity.class
					&& screen != PaymentActivity.class) {
				headerBoxSearches(open(screen));
			}
		}
	}

	private static void headerBoxSearches(Activity activity) {
		String screen = activity.getClass().getSimpleName();
		// The loop body is empty on purpose: each call pops one started intent, so the loop
		// discards all of them, for example a redirect made during setup, until it gets null.
		while (shadowOf(activity).getNextStartedActivity() != null) {
			// what was started before this screen
		}
		EditText box = (EditText) activity.findViewById(R.id.domain_name);
		box.setText("example.com");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen, SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(screen, "example.com", search.getStringExtra("bundle_domain"));

		box.setText("");
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// With an empty name nothing may start; screens word the refusal in one of two ways, so
		// either toast passes, and the screen name is the assertion message.
		assertNull(screen, shadowOf(activity).getNextStartedActivity());
		String said = ShadowToast.getTextOfLatestToast();
		assertTrue(screen, said.equals(activity.getString(R.string.domain_length_error)) || said.equals("Please enter a domain name"));
	}
}
