/*
 * Covers the login screen that startApp returns: remembering the name, returning to the screen
 * that sent the user, refusing empty fields and a wrong password, cancelling, and logging out
 * through home's menu. The User singleton carries the logged-in state from one activity to the
 * next, so the later steps of the first test depend on the earlier ones having logged in.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.allador.co.uk.api.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

	/**
	 * Unlike HomeTest's helper, this one assumes an activity was started and throws a
	 * NullPointerException if none was.
	 */
	private static String next(LoginActivity login) {
		return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void logInRemembersAndReturnsToTheParentThenLogsOutFromHome() throws Exception {
		LoginActivity login = startApp();
		// Ticking remember before logging in is what puts the name into "prefs" under
		// key_user_name.
		login.findViewById(R.id.login_remember).performClick();
		logIn(login, "alice", "wonderland");
		assertTrue(User.getInstance(login).isLoggedIn());
		assertEquals(MainScreen.class.getName(), next(login));
		assertEquals("alice", login.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("key_user_name", null));
		// the name only: the password is not kept
		assertNull(login.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("key_user_password", null));

		// a logged-in user who comes to login goes straight back to the screen that sent him
		Intent fromAccount = new Intent().putExtra(LoginActivity.KEY_PARENT_ACTIVITY_ID, MyAccountActivity.REQUEST_CODE);
		// The extra names the sending screen by MyAccountActivity.REQUEST_CODE; since the user is
		// still logged in from above, setup alone must forward to that screen without a new login.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class, fromAccount).setup().get();
		assertEquals(MyAccountActivity.class.getName(), next(again));

		MainScreen home = Robolectric.setupActivity(MainScreen.class);
		Menu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		// Menu item 0 changes its title with the login state ("Logout" here, "Login" in HomeTest);
		// selecting it must clear the User singleton and show the success toast.
		assertEquals("Logout", menu.getItem(0).getTitle());
		home.onOptionsItemSelected(menu.getItem(0));
		assertFalse(User.getInstance(home).isLoggedIn());
		assertEquals("Logout success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
		LoginActivity login = startApp();
		// The refusals are tried in the order of the checks: empty name, then empty password, then
		// a failed sign-in; each one must only toast and leave the activity open.
		logIn(login, "", "wonderland");
		assertEquals(login.getString(R.string.login_no_username_error), ShadowToast.getTextOfLatestToast());
		logIn(login, "alice", "");
		assertEquals(login.getString(R.string.login_no_password_error), ShadowToast.getTextOfLatestToast());
		logIn(login, "alice", "rabbit");
		assertEquals(login.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(User.getInstance(login).isLoggedIn());
		assertFalse(login.isFinishing());
	}

	@Test
	public void cancelGoesHome() throws Exception {
		LoginActivity login = startApp();
		login.findViewById(R.id.login_button_cancel).performClick();
		assertEquals(MainScreen.class.getName(), next(login));
		assertTrue(login.isFinishing());
	}
}
