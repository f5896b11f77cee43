/*
 * Checks that the contact and legal screens show their string resources, and that the contact
 * screen's browser button starts a view intent for the support site.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InfoScreensTest extends AppTestCase {

	@Test
	public void contactShowsSupportTextAndOpensTheSupportSite() {
		ContactActivity contact = Robolectric.setupActivity(ContactActivity.class);
		assertEquals(contact.getString(R.string.contact_details),
				((TextView) contact.findViewById(R.id.contact_message)).getText().toString());
		// This button leaves the app, so the test reads the intent's action and data rather than a
		// component class.
		contact.findViewById(R.id.open_browser).performClick();
		Intent site = shadowOf(contact).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.support-site.example/", site.getDataString());
	}

	@Test
	public void legalShowsTheLegalText() {
		LegalActivity legal = Robolectric.setupActivity(LegalActivity.class);
		assertEquals(legal.getString(R.string.legal_text),
				((TextView) legal.findViewById(R.id.legal_text)).getText().toString());
	}
}
