/*
 * Checks that the home and offers screens show banner files saved by the first-start sync, that
 * the offers screen downloads changed banners again, and that it still closes its overlay when
 * storage cannot take them.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The banners the first start downloads, on the home and offers screens. */
public class BannersTest extends AppTestCase {

	private static String shownFile(ImageView view) {
		Drawable shown = view.getDrawable();
		// Null unless the view shows a BitmapDrawable; a bitmap not decoded from a file gives no
		// path either.
		return shown instanceof BitmapDrawable ? shadowOf(((BitmapDrawable) shown).getBitmap()).getCreatedFromPath() : null;
	}

	@Test
	public void homeShowsTheDownloadedBanner() throws Exception {
		startApp();
		final ImageView banner = (ImageView) Robolectric.setupActivity(MainScreen.class).findViewById(R.id.banner);
		// The banner is set after setup returns, so waitFor keeps the main looper running until a
		// bitmap backed by a file appears.
		waitFor(() -> shownFile(banner) != null);
		assertTrue(shownFile(banner).endsWith("data/domainshop/banner_home.png"));
	}

	@Test
	public void offersShowsItsBannerRefreshesChangedOnesAndSearchesOnTap() throws Exception {
		startApp();
		// the server's banners change after the first start's sync, and the old files are gone
		for (File old : new File(Environment.getExternalStorageDirectory(), "data/domainshop").listFiles()) {
			old.delete();
		}
		// The time given is a minute ahead of now, so it is later than the sync that startApp just
		// ran.
		server.changed(0, System.currentTimeMillis() / 1000 + 60);
		final OffersActivity offers = Robolectric.setupActivity(OffersActivity.class);
		final ImageView banner = (ImageView) offers.findViewById(R.id.offers_banner);
		waitFor(() -> shownFile(banner) != null && offers.findViewById(R.id.overlay).getVisibility() == View.GONE);
		assertTrue(shownFile(banner).endsWith("data/domainshop/banner_offers.png"));

		banner.performClick();
		assertEquals(SearchActivity.class.getName(), shadowOf(offers).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void offersLetsGoOfItsOverlayWhenNoBannerCouldBeSaved() throws Exception {
		startApp();
		for (File old : new File(Environment.getExternalStorageDirectory(), "data/domainshop").listFiles()) {
			old.delete();
		}
		// the banners changed, but there is no card to save the new ones on
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);
		// A stored last_update of 1 lets the wait below see when the offers screen records a new
		// update, even though no banner was saved.
		prefs.edit().putString("last_update", "1").commit();
		server.changed(0, System.currentTimeMillis() / 1000 + 60);
		final OffersActivity offers = Robolectric.setupActivity(OffersActivity.class);
		// Both must hold: the stored value has moved on from 1 and the overlay is gone, so the
		// screen did not stay blocked on the failed save.
		waitFor(() -> !"1".equals(prefs.getString("last_update", "1")) && offers.findViewById(R.id.overlay).getVisibility() == View.GONE);
		// No file could be written, so no bitmap decoded from a file is shown.
		assertNull(shownFile((ImageView) offers.findViewById(R.id.offers_banner)));
	}
}
