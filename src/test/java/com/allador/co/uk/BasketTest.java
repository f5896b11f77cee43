/*
 * Checks the basket screen: prices and VAT totals as years and WHOIS change, removal by the row
 * button or the long-press menu, the empty state, and what logging in changes. inBasket writes
 * items straight into the device database. The helpers open the screen and read rows through the
 * adapter, not through the laid-out list.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.managers.DatabaseManager;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

public class BasketTest extends AppTestCase {

	/** Puts a domain for its first term into the device basket, with WHOIS privacy for a year when asked. */
	static void inBasket(String name, String extension, boolean whois) {
		// WHOIS at 4.99 a year is attached before the domain is stored, so it is saved together
		// with the domain.
		Domain d = new Domain(-1, 1, 0, name, "available", new Extension().setName(extension));
		if (whois) {
			d.attachAddon(new Whois(-1, 1, 1, 4.99));
		}
		DatabaseManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).addProductToBasket(d, -1);
	}

	static BasketActivity openBasket() throws Exception {
		final BasketActivity basket = Robolectric.setupActivity(BasketActivity.class);
		// Waits for whichever state the screen ends in: an adapter set on the list, or the status
		// text shown for an empty basket.
		waitFor(() -> ((ListView) basket.findViewById(R.id.basket_list)).getAdapter() != null
				|| basket.findViewById(R.id.basket_status).getVisibility() == View.VISIBLE);
		return basket;
	}

	static View row(BasketActivity basket, int position, int view) {
		ListView list = (ListView) basket.findViewById(R.id.basket_list);
		// Builds the row view fresh from the adapter, so it reflects the adapter's data even when
		// the list has never been laid out.
		return list.getAdapter().getView(position, null, list).findViewById(view);
	}

	/** Enter in the header's box searches; the search screen then answers that the basket changed. */
	static void searchChangesTheBasket(BasketActivity basket) {
		((EditText) basket.findViewById(R.id.domain_name)).setText("fresh");
		// Only an ACTION_UP Enter event is sent, and the screen is expected to start the search on
		// that event alone.
		basket.findViewById(R.id.domain_name).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		ShadowActivity.IntentForResult search = shadowOf(basket).getNextStartedActivityForResult();
		// Answers the started search with RESULT_CODE_BASKET_CHANGED and no data, as if a domain
		// had been added there.
		shadowOf(basket).receiveResult(search.intent, BasketActivity.RESULT_CODE_BASKET_CHANGED, null);
	}

	private static String totals(BasketActivity basket) {
		return ((TextView) basket.findViewById(R.id.basket_total)).getText() + " / "
				+ ((TextView) basket.findViewById(R.id.basket_total_with_vat)).getText();
	}

	@Test
	public void totalsWithVatFollowYearsAndWhois() throws Exception {
		startApp();
		inBasket("fresh", ".com", true);
		inBasket("fresh", ".net", false);
		BasketActivity basket = openBasket();
		// 9.99 for .com, 4.99 for its WHOIS and 11.99 for .net make 26.97; with 20% VAT, 32.364
		// shows as 32.36.
		assertEquals("Subtotal £26.97 / Total (Including VAT) £32.36", totals(basket));

		row(basket, 0, R.id.item_button).performClick();
		ConfigPriceTest.chooseYears(basket, 2);
		// Two years of .com cost 19.48, so 19.48 + 4.99 + 11.99 = 36.46, and 36.46 × 1.2 = 43.752
		// shows as 43.75.
		assertEquals("Subtotal £36.46 / Total (Including VAT) £43.75", totals(basket));

		row(basket, 0, R.id.item_button_whois).performClick();
		ConfigPriceTest.chooseYears(basket, 2);
		// Two years of WHOIS at 9.98 add another 4.99, giving 41.45, or 49.74 with VAT.
		assertEquals("Subtotal £41.45 / Total (Including VAT) £49.74", totals(basket));
		assertEquals("2 years", ((TextView) row(basket, 0, R.id.item_whois_years)).getText().toString());

		row(basket, 1, R.id.item_add_addon_whois).performClick();
		ConfigPriceTest.chooseYears(basket, 3);
		// Three years of WHOIS on the .net row add 14.97, giving 56.42; with VAT, 67.704 shows as
		// 67.70.
		assertEquals("Subtotal £56.42 / Total (Including VAT) £67.70", totals(basket));

		row(basket, 0, R.id.but_remove_whois).performClick();
		// Dropping the 9.98 of WHOIS from the .com row leaves 46.44, and 55.728 rounds to 55.73;
		// the test waits because the totals change only after the removal has run.
		waitFor(() -> totals(basket).equals("Subtotal £46.44 / Total (Including VAT) £55.73"));
		ArrayList<Product> stored = DatabaseManager.getInstance(basket).getAllProducts();
		assertEquals(0, ((Domain) stored.get(0)).getAddons().size());
		assertEquals(3, ((Domain) stored.get(1)).getAddonWHOIS().getYears());
	}

	@Test
	public void itemsGoByTheirButtonOrTheLongPressMenu() throws Exception {
		startApp();
		inBasket("first", ".com", true);
		inBasket("second", ".net", false);
		inBasket("third", ".org", false);
		BasketActivity basket = openBasket();
		DatabaseManager db = DatabaseManager.getInstance(basket);
		ListView list = (ListView) basket.findViewById(R.id.basket_list);

		row(basket, 0, R.id.but_remove_item).performClick();
		waitFor(() -> db.getTotalProducts() == 2);
		assertEquals(2, list.getAdapter().getCount());
		// With first gone, .net at 11.99 and .org at 12.49 make 24.48, and 29.376 shows as 29.38.
		assertEquals("Subtotal £24.48 / Total (Including VAT) £29.38", totals(basket));

		// The long press at position 1 picks third, and menu item 1 then removes it, which leaves
		// only second.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		basket.onContextItemSelected(new RoboMenuItem(1));
		waitFor(() -> db.getTotalProducts() == 1);
		assertEquals("second", ((Domain) list.getAdapter().getItem(0)).getName());
		assertEquals("Subtotal £11.99 / Total (Including VAT) £14.39", totals(basket));
	}

	@Test
	public void anEmptiedBasketShowsItsListAgainWhenASearchAddsADomain() throws Exception {
		startApp();
		inBasket("first", ".com", false);
		BasketActivity basket = openBasket();
		final ListView list = (ListView) basket.findViewById(R.id.basket_list);
		row(basket, 0, R.id.but_remove_item).performClick();
		waitFor(() -> DatabaseManager.getInstance(basket).getTotalProducts() == 0);
		assertEquals(View.VISIBLE, basket.findViewById(R.id.basket_status).getVisibility());
		assertEquals(View.GONE, list.getVisibility());

		inBasket("second", ".net", false);
		searchChangesTheBasket(basket);
		waitFor(() -> list.getAdapter().getCount() == 1 && list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, basket.findViewById(R.id.basket_status).getVisibility());
		assertEquals("second", ((Domain) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void loggedOutIsOfferedLoginLoggedInSeesCredit() throws Exception {
		LoginActivity login = startApp();
		inBasket("fresh", ".com", false);
		BasketActivity basket = openBasket();
		assertEquals(View.VISIBLE, basket.findViewById(R.id.but_basket_login).getVisibility());
		basket.findViewById(R.id.but_basket_pay).performClick();
		// Paying while logged out starts login, passing the basket's request code as the parent.
		assertEquals(BasketActivity.REQUEST_CODE, shadowOf(basket).getNextStartedActivity().getIntExtra(LoginActivity.KEY_PARENT_ACTIVITY_ID, -1));

		logIn(login, "alice", "wonderland");
		BasketActivity mine = openBasket();
		assertEquals(View.GONE, mine.findViewById(R.id.but_basket_login).getVisibility());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.basket_balance).getVisibility());
		assertEquals("Credit card: **** **** **** 4242", ((TextView) mine.findViewById(R.id.basket_credit_card)).getText().toString());
	}
}
