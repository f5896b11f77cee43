/*
 * Drives WhoisActivity under Robolectric through its name field and search button, then reads the
 * result view and the latest toast. A registered name must show its domain, registrant and
 * address, and an unregistered one the no-data string. A name without an extension, or an empty
 * one, must raise the matching error toast and leave the result view untouched.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WhoisTest extends AppTestCase {

	/**
	 * Types the name, clicks search and returns the result text once it no longer reads
	 * "Loading...", the text the wait treats as a lookup still in progress.
	 */
	private static String lookUp(final WhoisActivity whois, String name) throws Exception {
		((EditText) whois.findViewById(R.id.edtxt_domain_name)).setText(name);
		whois.findViewById(R.id.whois_button_start_search).performClick();
		final TextView result = (TextView) whois.findViewById(R.id.whois_text);
		waitFor(() -> !result.getText().toString().equals("Loading..."));
		return result.getText().toString();
	}

	@Test
	public void registeredDomainShowsItsRegistrantOthersHaveNoData() throws Exception {
		WhoisActivity whois = Robolectric.setupActivity(WhoisActivity.class);
		// The name has a space in it, and the field is expected to hold "example.com" afterwards,
		// so the space must have been removed before or during the search.
		String found = lookUp(whois, "example .com");
		assertTrue(found, found.contains("Domain name: example.com"));
		assertTrue(found, found.contains("Registrant: Alice Liddell"));
		assertTrue(found, found.contains("Registrant's address: 1 Rabbit Hole"));
		assertEquals("example.com", ((EditText) whois.findViewById(R.id.edtxt_domain_name)).getText().toString());

		// The same activity is reused, so this second lookup replaces the first result rather than
		// starting from an empty view.
		assertEquals(whois.getString(R.string.whois_no_data_found), lookUp(whois, "unregistered.com"));
	}

	@Test
	public void aNameWithoutExtensionOrEmptyIsNotLookedUp() {
		WhoisActivity whois = Robolectric.setupActivity(WhoisActivity.class);
		((EditText) whois.findViewById(R.id.edtxt_domain_name)).setText("example");
		whois.findViewById(R.id.whois_button_start_search).performClick();
		assertEquals(whois.getString(R.string.whois_no_extension_error), ShadowToast.getTextOfLatestToast());
		((EditText) whois.findViewById(R.id.edtxt_domain_name)).setText("");
		whois.findViewById(R.id.whois_button_start_search).performClick();
		assertEquals(whois.getString(R.string.domain_length_error), ShadowToast.getTextOfLatestToast());
		// Neither rejected search wrote to the result view, so it is still empty.
		assertEquals("", ((TextView) whois.findViewById(R.id.whois_text)).getText().toString());
	}
}
