/*
 * Drives payment end to end against the test server. Seeded accounts with different credit, cards
 * and contact details pay the basket. The tests check the dialogs shown, what stays in the device
 * basket and what the server then holds. checkout runs the steps up to the dialog of payment ways,
 * and pay presses one of its buttons and waits for the next dialog. Server state is read back
 * through APIClient calls made on the test thread.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allador.co.uk.api.APIClient;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.managers.DatabaseManager;

import java.lang.reflect.Field;
import java.time.LocalDate;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class CheckoutTest extends AppTestCase {

	/** Logs in, opens the basket and presses Pay; returns the dialog that offers the ways to pay. */
	private static AlertDialog checkout(String user, String password, String domain, String extension) throws Exception {
		LoginActivity login = startApp();
		logIn(login, user, password);
		BasketTest.inBasket(domain, extension, true);
		BasketActivity basket = BasketTest.openBasket();
		basket.findViewById(R.id.but_basket_pay).performClick();
		// The dialog appears only after a server round trip, so waitFor runs the looper until it
		// is the latest dialog and showing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static boolean offered(AlertDialog dialog, int button) {
		Button b = dialog.getButton(button);
		// A button counts as offered only when the dialog has it and it is visible.
		return b != null && b.getVisibility() == View.VISIBLE;
	}

	/** The dialog that answers the payment. */
	private static AlertDialog pay(final AlertDialog choice, int button) throws Exception {
		choice.getButton(button).performClick();
		// Waits for a dialog other than the choice to become the latest and show, since the answer
		// arrives after the payment call.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != choice && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void searchToPaidBasketWithCredit() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		ConfigureActivity configure = ConfigureTest.configure(SearchTest.search("fresh.com"), 0);
		ConfigureTest.clickAndWait(configure, R.id.button_add_to_basket, R.string.config_screen_remove_from_basket);
		ConfigureTest.clickAndWait(configure, R.id.button_add_whois_to_basket, R.string.config_screen_remove_whois_from_basket);
		configure.findViewById(R.id.item_button2).performClick();
		ConfigPriceTest.chooseYears(configure, 2);
		final DatabaseManager db = DatabaseManager.getInstance(configure);
		// The chosen years reach the database later than the click, so the test waits for them
		// before leaving for the basket.
		waitFor(() -> db.getAllProducts().get(0).getYears() == 2);
		configure.findViewById(R.id.button_continue_to_basket).performClick();
		// The basket is built from the intent the configure screen started, so it receives
		// whatever extras that screen set.
		final BasketActivity basket = Robolectric.buildActivity(BasketActivity.class,
				shadowOf(configure).getNextStartedActivity()).setup().get();
		final TextView total = (TextView) basket.findViewById(R.id.basket_total_with_vat);
		// The total text stays empty until the basket's prices are in.
		waitFor(() -> total.getText().length() > 0);
		// two years of the domain at 19.48 and the year of WHOIS at 4.99, with VAT
		assertEquals("Total (Including VAT) £29.36", total.getText().toString());

		basket.findViewById(R.id.but_basket_pay).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(basket.getString(R.string.basket_popup_content_cc_and_ac), message(choice));
		// The positive button pays from credit and the neutral button pays by card; alice has
		// both, so both are offered.
		assertTrue(offered(choice, AlertDialog.BUTTON_POSITIVE) && offered(choice, AlertDialog.BUTTON_NEUTRAL));
		AlertDialog done = pay(choice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(basket.getString(R.string.payment_success_message), message(done));
		// A paid basket is emptied on the device.
		assertEquals(0, db.getTotalProducts());

		JSONObject account = new JSONObject(APIClient.getInstance().login("alice", "wonderland")).getJSONObject("json");
		// The seeded 100.00 of credit, less 29.36, leaves 70.64.
		assertEquals(70.64, account.getDouble("creditbalance"), 0.001);
		String domains = APIClient.getInstance().getUserDomains("alice", "wonderland");
		// Two years were bought, so the expiry is today plus two years; the match stops at the end
		// of the date, with no closing quote.
		assertTrue(domains, domains.contains("{\"domain\":\"fresh.com\",\"expiry_date\":\"" + LocalDate.now().plusYears(2)));
		Domain again = new Domain(-1, 1, 0, "fresh", "available", new Extension().setName(".com"));
		// Once sold, the same name reports as not available.
		assertEquals(false, APIClient.getInstance().getDomainStatus(again));
	}

	private static String status(BasketActivity basket, int position) {
		return ((TextView) BasketTest.row(basket, position, R.id.item_status_text)).getText().toString();
	}

	@Test
	public void eachRowKeepsItsOwnCheckStateAsTheListReloadsAndItemsGo() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		// the first two are registered already, so the check finds them taken and they stay marked
		BasketTest.inBasket("example", ".com", false);
		BasketTest.inBasket("bricks", ".net", false);
		BasketTest.inBasket("fresh", ".org", false);
		final BasketActivity basket = BasketTest.openBasket();
		final ListView list = (ListView) basket.findViewById(R.id.basket_list);
		// The first row's object is kept so that the wait below can tell a reloaded list by its
		// new item objects.
		final Object first = list.getAdapter().getItem(0);
		basket.findViewById(R.id.but_basket_pay).performClick();
		// The wait is on the last row and the check is on the first, which shows that a taken
		// domain keeps its own mark after a later row has finished.
		waitFor(() -> status(basket, 2).equals("Status: available"));
		assertEquals("Adding to basket...", status(basket, 0));

		// a reloaded list starts with no marks
		BasketTest.searchChangesTheBasket(basket);
		// The same count with a new first object shows that the adapter was rebuilt.
		waitFor(() -> list.getAdapter().getCount() == 3 && list.getAdapter().getItem(0) != first);
		assertEquals("Status: available", status(basket, 0));

		basket.findViewById(R.id.but_basket_pay).performClick();
		waitFor(() -> status(basket, 2).equals("Status: available"));
		// the row button takes the first away: the marks of the others stay on their own rows
		BasketTest.row(basket, 0, R.id.but_remove_item).performClick();
		// After the removal, bricks and fresh move up to rows 0 and 1 and must keep their own
		// texts.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Adding to basket...", status(basket, 0));
		assertEquals("Status: available", status(basket, 1));
		// and so does the long-press menu
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		basket.onContextItemSelected(new RoboMenuItem(1));
		// The long press at position 0 removes bricks, so fresh moves to row 0 with its available
		// mark; no wait is needed before this check.
		assertEquals("Status: available", status(basket, 0));
	}

	@Test
	public void tooLittleCreditAndNoCardOffersNothingToPayWith() throws Exception {
		// bob has too little credit and no card, so neither pay button shows and the message says
		// so.
		AlertDialog choice = checkout("bob", "builder", "fresh", ".com");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.basket_popup_content_not_credit), message(choice));
		assertTrue(!offered(choice, AlertDialog.BUTTON_POSITIVE) && !offered(choice, AlertDialog.BUTTON_NEUTRAL));
	}

	@Test
	public void cardComesBackUnpaidAndOffersRetry() throws Exception {
		AlertDialog choice = checkout("alice", "wonderland", "fresh", ".com");
		// Neutral pays by card; that payment comes back unpaid, so the failure dialog offers Retry
		// and the item stays in the basket.
		AlertDialog failed = pay(choice, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failed), shadowOf(failed).getTitle().toString());
		assertEquals("Retry", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals(1, DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).getTotalProducts());
	}

	@Test
	public void aPaymentThatGetsNoAnswerOffersRetry() throws Exception {
		AlertDialog choice = checkout("alice", "wonderland", "fresh", ".com");
		// the server can't be reached any more
		Field url = APIClient.class.getDeclaredField("API_URL");
		url.setAccessible(true);
		url.set(APIClient.getInstance(), deadUrl());
		AlertDialog failed = pay(choice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failed), shadowOf(failed).getTitle().toString());
		assertEquals("Retry", failed.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void incompleteContactDetailsGetTheirMessage() throws Exception {
		// carol's payment fails on contact details, so the failure dialog shows that specific
		// message in its message view.
		AlertDialog choice = checkout("carol", "singer", "fresh", ".com");
		AlertDialog failed = pay(choice, AlertDialog.BUTTON_POSITIVE);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.payment_failed_no_contact_details_message),
				((TextView) failed.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void aDomainTakenMeanwhileIsNotSold() throws Exception {
		LoginActivity login = startApp();
		logIn(login, "alice", "wonderland");
		BasketTest.inBasket("race", ".info", false);
		// another customer buys it first
		APIClient api = APIClient.getInstance();
		Domain race = new Domain(-1, 1, 0, "race", "available", new Extension().setName(".info"));
		// bob buys race.info straight through the API; the basket key must be non-null before he
		// pays by credit.
		String key = api.addToBasket(race, "bob", "builder", null);
		assertNotNull(key);
		assertTrue(api.payForBaskset("bob", "builder", key, "credit").contains("\"is_success\":1"));

		final BasketActivity basket = BasketTest.openBasket();
		basket.findViewById(R.id.but_basket_pay).performClick();
		// The check before paying finds the domain taken and shows a toast, and Pay is left
		// enabled.
		waitFor(() -> basket.getString(R.string.basket_domain_invalid).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(basket.findViewById(R.id.but_basket_pay).isEnabled());
	}
}
