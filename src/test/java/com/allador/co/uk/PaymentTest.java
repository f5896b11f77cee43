/*
 * Exercises the payment screen. With a logged-in user and a filled local basket, it checks every
 * domain, sends the free ones to the account's remote basket and pays. Logged out, it redirects to
 * login. Its adapter must reset reused row views. The User remote-actions listener and waitFor let
 * the test observe asynchronous work finishing, and the APIClient singleton then reports which
 * domains the account owns.
 */
package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import com.allador.co.uk.adapters.PaymentAdapter;
import com.allador.co.uk.api.APIClient;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.managers.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestCase {

	/**
	 * Builds a fresh row view for the position on each call (convertView null), so it reflects the
	 * adapter's current state rather than a recycled view.
	 */
	private static View row(PaymentActivity payment, int position, int view) {
		ListView list = (ListView) payment.findViewById(R.id.domainsList);
		return list.getAdapter().getView(position, null, list).findViewById(view);
	}

	@Test
	public void startedWithAFilledBasketItPays() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		BasketTest.inBasket("fresh", ".com", true);
		BasketTest.inBasket("other", ".net", false);
		// registered already, so the check finds it taken
		BasketTest.inBasket("example", ".com", false);
		// A one-element array is used because the lambda can only capture effectively final
		// locals; it counts only callbacks with success true, so the wait needs two successes for
		// the two free domains.
		final int[] added = { 0 };
		User.getInstance(RuntimeEnvironment.getApplication()).setRemoteActionsListener((success, domain) -> added[0] += success ? 1 : 0);
		final PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
		// Pay waits for the check of each domain; both free ones go to the account's basket
		waitFor(() -> payment.findViewById(R.id.but_basket_pay).isEnabled() && added[0] == 2);
		// All three rows stay listed, the taken one included; row 2 must show its status image and
		// no spinner once its check is done.
		assertEquals(3, ((ListView) payment.findViewById(R.id.domainsList)).getAdapter().getCount());
		assertEquals(View.VISIBLE, row(payment, 2, R.id.payment_item_status_img).getVisibility());
		assertEquals(View.GONE, row(payment, 2, R.id.loading_progress).getVisibility());

		payment.findViewById(R.id.but_basket_pay).performClick();
		// Pay opens a confirmation dialog; its positive button starts the payment, and waitFor
		// polls until the activity finishes.
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> payment.isFinishing());
		assertEquals("Payment success", ShadowToast.getTextOfLatestToast());
		assertEquals(MainScreen.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
		// After success the local basket must hold zero products; the returned domains string is
		// the assertion message, so a failure shows what the account actually owns.
		assertEquals(0, DatabaseManager.getInstance(payment).getTotalProducts());
		// both went into one remote basket, so both are paid
		String domains = APIClient.getInstance().getUserDomains("alice", "wonderland");
		assertTrue(domains, domains.contains("fresh.com") && domains.contains("other.net"));
	}

	@Test
	public void loggedOutItSendsToLoginAndCloses() {
		// Nobody is logged in, so setup alone must start the login screen and finish the payment
		// screen.
		PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
		assertEquals(LoginActivity.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
		assertTrue(payment.isFinishing());
	}

	@Test
	public void aReusedRowOfACheckedDomainSpinsAgainForOneNotYetChecked() {
		PaymentAdapter adapter = new PaymentAdapter(RuntimeEnvironment.getApplication());
		adapter.addItem(new Domain(1, 1, 9.99, "first", "available", new Extension().setName(".com")));
		adapter.addItem(new Domain(2, 1, 9.99, "second", "available", new Extension().setName(".com")));
		adapter.setFlag(1, true);
		// Row 0 is built first and handed back as the convertView for row 1, so the checks catch
		// state left over from row 0; with setFlag(1, true), row 1 must show the spinner and hide
		// the status image.
		View reused = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.loading_progress).getVisibility());
		assertEquals(View.GONE, reused.findViewById(R.id.payment_item_status_img).getVisibility());
	}
}
