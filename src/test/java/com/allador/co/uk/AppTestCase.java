/*
 * Base class for the app tests. Before each test it resets the test API server and the app's
 * static state. Its helpers drive the app as a user would: launch resolves the launcher activity,
 * startApp waits for the first sync, and logIn fills in the login form. Each helper relies on
 * waitFor to run the main looper, and logIn works on the screen that startApp returns.
 */
package com.allador.co.uk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.allador.co.uk.api.APIClient;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.managers.DatabaseManager;
import com.allador.co.uk.util.Flags;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import server.ApiServer;

/**
 * Each test starts as a new install: the app's singletons and static caches are dropped, since
 * Robolectric gives every test a new application and data folder but keeps the classes loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected ApiServer server;

	@Before
	public void newInstall() throws Exception {
		server = ApiServer.running();
		// reset clears whatever an earlier test left on the server that running returns.
		server.reset();
		System.setProperty("domainshop.api", server.url());
		// Storage is reported as mounted so that banner files can be saved; one of the banner
		// tests unmounts it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The singleton fields are private, so they are nulled by reflection; otherwise objects
		// built for an earlier test's application would carry over.
		setStatic(DatabaseManager.class, "dbInstance", null);
		setStatic(User.class, "instance", null);
		setStatic(APIClient.class, "instance", null);
		Cache.extensions = new ArrayList<Extension>();
		Cache.domainsList = new ArrayList<Domain>();
		// Marks the prices as not loaded, so that startApp waits for this test's own sync rather
		// than seeing an earlier one's flag.
		Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_NOT_LOADED;
	}

	/** The start as a phone's launcher makes it: the activity that answers MAIN/LAUNCHER. */
	static Intent launcherIntent() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first activity that answers; get(0) throws if the manifest declares none.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
	}

	/** Starts the activity that the launcher resolves. */
	static LoginActivity launch() throws Exception {
		Intent start = launcherIntent();
		Class<? extends Activity> launcher = Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class);
		// The cast holds only while the launcher activity is LoginActivity; any other start screen
		// throws ClassCastException here.
		return (LoginActivity) Robolectric.buildActivity(launcher, start).setup().get();
	}

	/** Starts the app from its launcher and waits for the first-start sync of prices and banners. */
	static LoginActivity startApp() throws Exception {
		final LoginActivity login = launch();
		final File banners = new File(Environment.getExternalStorageDirectory(), "data/domainshop");
		// All three must hold together: prices loaded, the overlay gone and the offers banner
		// saved, so every test begins from the finished first-start state.
		waitFor(() -> Flags.EXTENSIONS_LOAD_STATE == Flags.EXTENSIONS_LOADED
				&& login.findViewById(R.id.overlay).getVisibility() == View.GONE
				&& new File(banners, APIClient.BANNER_OFFERS_LAND_HD).exists());
		return login;
	}

	/** Logs in through the login screen, as a user does. */
	static LoginActivity logIn(LoginActivity login, String name, String password) throws Exception {
		((EditText) login.findViewById(R.id.login_user_name)).setText(name);
		((EditText) login.findViewById(R.id.login_user_password)).setText(password);
		login.findViewById(R.id.login_button_ok).performClick();
		// The click ends either with the screen finishing or with the button back on its Log in
		// label; which of the two happened is not checked here.
		waitFor(() -> login.isFinishing() || "Log in".equals(((Button) login.findViewById(R.id.login_button_ok)).getText().toString()));
		return login;
	}

	/** The address of a port that nothing listens on: a server that can't be reached. */
	static String deadUrl() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		// The port was free a moment ago and is now closed, so a connection to it is refused
		// rather than left hanging, unless another process takes the port meanwhile.
		return "https://localhost:" + socket.getLocalPort();
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds: the app's worker threads post their results there. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds of wall time; each pass idles the main looper, checks the
		// condition and sleeps 10 ms so that worker threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}
