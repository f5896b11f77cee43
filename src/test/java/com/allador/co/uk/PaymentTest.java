package com.allador.co.uk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.allador.co.uk.api.User;
import com.allador.co.uk.managers.DatabaseManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentTest extends AppTestCase {

	@Test
	public void startedWithAFilledBasketItPays() throws Exception {
		logIn(startApp(), "alice", "wonderland");
		BasketTest.inBasket("fresh", ".com", true);
		final PaymentActivity payment = Robolectric.setupActivity(PaymentActivity.class);
		// Pay waits for the check of each domain and its place in the account's basket
		waitFor(() -> payment.findViewById(R.id.but_basket_pay).isEnabled() && User.getInstance(payment).getSessionKey() != null);
		assertEquals(1, ((ListView) payment.findViewById(R.id.domainsList)).getAdapter().getCount());

		payment.findViewById(R.id.but_basket_pay).performClick();
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> payment.isFinishing());
		assertEquals("Payment success", ShadowToast.getTextOfLatestToast());
		assertEquals(MainScreen.class.getName(), shadowOf(payment).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, DatabaseManager.getInstance(payment).getTotalProducts());
	}
}
