/*
 * Checks the account screen: logged out, it forwards to login and closes; logged in, it shows the
 * seeded user's name, credit, card and domains.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTestCase {

	private static String text(MyAccountActivity account, int id) {
		return ((TextView) account.findViewById(id)).getText().toString();
	}

	@Test
	public void loggedOutGoesToLogin() {
		MyAccountActivity account = Robolectric.setupActivity(MyAccountActivity.class);
		Intent login = shadowOf(account).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The request code travels as an extra under KEY_PARENT_ACTIVITY_ID, and the default of -1
		// makes a missing extra fail the check.
		assertEquals(MyAccountActivity.REQUEST_CODE, login.getIntExtra(LoginActivity.KEY_PARENT_ACTIVITY_ID, -1));
		assertTrue(account.isFinishing());
	}

	@Test
	public void loggedInShowsDetailsAndDomainsWithExpiry() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		final MyAccountActivity account = Robolectric.setupActivity(MyAccountActivity.class);
		assertEquals("Hello Alice", text(account, R.id.user_name));
		assertTrue(text(account, R.id.credit).endsWith("£100.00"));
		assertEquals("Credit card: **** **** **** 4242", text(account, R.id.item_credit_card));
		final ListView domains = (ListView) account.findViewById(R.id.basket_items_list);
		// The list turns visible only after setup has returned, so waitFor drives the main looper
		// until it does.
		waitFor(() -> domains.getVisibility() == View.VISIBLE);
		assertEquals(2, domains.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			@SuppressWarnings("unchecked")
			Pair<String, String> d = (Pair<String, String>) domains.getAdapter().getItem(i);
			// Rows come back as name and expiry pairs in no fixed order, so each row's expected
			// expiry is chosen by its name.
			assertEquals(d.first.equals("example.com") ? "2027-05-01" : "2028-01-15", d.second);
		}

		account.findViewById(R.id.but_basket).performClick();
		assertEquals(BasketActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}
}
