package com.allador.co.uk;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.data.Price;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTestCase {

	@Test
	public void everyScreenOpens() {
		Class<?>[] screens = { LoginActivity.class, MainScreen.class, SearchActivity.class, ConfigureActivity.class,
				ConfigPriceActivity.class, BasketActivity.class, PaymentActivity.class, PickExtensionsActivity.class,
				OffersActivity.class, WhoisActivity.class, MyAccountActivity.class, ContactActivity.class,
				ContactActivityT.class, LegalActivity.class, FavouritesActivity.class, HistoryActivity.class,
				TicketsActivity.class, TicketActivity.class };
		Extension com = new Extension(".com", -1, 1, 2, 0, 1, 1, false, true);
		com.addPrice(new Price(1, 9.99)).addPrice(new Price(2, 18.99));
		Domain domain = new Domain(-1, 1, 9.99, "example", "available", com);
		for (Class<?> screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
			// the configure and years screens are only ever started with a domain
			intent.putExtra("bundle_domain", domain.toBundle());
			Activity a = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup().get();
			assertNotNull(a);
		}
	}
}
