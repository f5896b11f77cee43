/*
 * Checks the two start paths. A first start syncs prices and banner files from the server into the
 * static Cache, the database and external storage. A later start reloads from the database without
 * showing the blocking overlay. The second test points the API at an unreachable address and
 * expects an error toast, with the static load flag left at NOT_LOADED.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.managers.DatabaseManager;
import com.allador.co.uk.util.Flags;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTestCase {

	@Test
	public void firstStartSyncsThenLaterStartsReadTheDatabase() throws Exception {
		LoginActivity login = startApp();
		File banners = new File(Environment.getExternalStorageDirectory(), "data/domainshop");
		assertEquals(7, Cache.extensions.size());
		assertEquals(7, DatabaseManager.getInstance(login).getAllExtensions().size());
		// After the sync, the banner folder must hold eight files.
		assertEquals(8, banners.list().length);

		// a later start of the process: nothing cached, the database holds the prices
		Cache.extensions = new ArrayList<Extension>();
		Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_NOT_LOADED;
		LoginActivity later = launch();
		assertEquals(View.GONE, later.findViewById(R.id.overlay).getVisibility());
		waitFor(() -> Cache.extensions.size() == 7 && Flags.EXTENSIONS_LOAD_STATE == Flags.EXTENSIONS_LOADED);
		assertTrue(later.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("key_extensions_loaded", false));
	}

	@Test
	public void aFirstStartThatCantReachTheServerSaysSoAndLeavesThePricesNotLoaded() throws Exception {
		// Setting domainshop.api to deadUrl() before launch makes the sync fail; the test waits
		// for the overlay to hide and then reads the toast.
		System.setProperty("domainshop.api", deadUrl());
		final LoginActivity login = launch();
		waitFor(() -> login.findViewById(R.id.overlay).getVisibility() == View.GONE);
		assertEquals(login.getString(R.string.extensions_load_error), ShadowToast.getTextOfLatestToast());
		assertEquals(Flags.EXTENSIONS_NOT_LOADED, Flags.EXTENSIONS_LOAD_STATE);
	}
}
