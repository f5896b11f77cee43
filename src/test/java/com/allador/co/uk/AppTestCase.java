package com.allador.co.uk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.allador.co.uk.api.APIClient;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.managers.DatabaseManager;
import com.allador.co.uk.util.Flags;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts as a new install: the app's singletons and static caches are dropped, since
 * Robolectric gives every test a new application and data folder but keeps the classes loaded.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void newInstall() throws Exception {
		setStatic(DatabaseManager.class, "dbInstance", null);
		setStatic(User.class, "instance", null);
		setStatic(APIClient.class, "instance", null);
		Cache.extensions = new ArrayList<Extension>();
		Cache.domainsList = new ArrayList<Domain>();
		Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_NOT_LOADED;
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Runs the main looper until the condition holds: the app's worker threads post their results there. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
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
