/*
 * Shows a logged-in user's basket and takes payment for it. A user who is not logged in is sent to
 * login and this instance finishes. Otherwise the basket is loaded from the database;
 * onBasketSyncronized fills the list, shows the total and starts a check of each domain.
 * onDomainChecked marks each row and adds available domains to the user's basket, and
 * onDomainCheckDone enables Pay and sets the dialog text. Pay opens a dialog whose choices call
 * User.pay with a method constant; onPaymentComplete empties the basket and returns to the main
 * screen on success.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allador.co.uk.adapters.PaymentAdapter;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.interfaces.BasketChangeListener;
import com.allador.co.uk.interfaces.DomainCheckListener;
import com.allador.co.uk.interfaces.PaymentListener;
import com.allador.co.uk.managers.Basket;
import com.allador.co.uk.util.Util;

public class PaymentActivity extends Activity implements BasketChangeListener, DomainCheckListener, View.OnClickListener, DialogInterface.OnClickListener,PaymentListener{
	private final String TAG = "PaymentActity";
	
	public static final int REQUEST_CODE = 108;
	/**
	 * Passed to User.pay to pick the method; the dialog's positive button maps to the credit
	 * method and the neutral button to card.
	 */
	public static final int PAYMENT_METHOD_123_REG_CREDIT = 1;
	public static final int PAYMENT_METHOD_CREDIT_CARD = 2;
	
	private Basket basket;
	private PaymentAdapter adapter;
	private ListView listView;
	private TextView txtTotal;
	private User user;
	private Button butPay;
	private AlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.payment_layout);
		
		basket = new Basket(this);
		adapter = new PaymentAdapter(this);
		listView = (ListView)findViewById(R.id.domainsList);
		txtTotal = (TextView)findViewById(R.id.basket_total);
		user = User.getInstance(this);
		butPay = (Button)findViewById(R.id.but_basket_pay);
		
		// The dialog is created on both paths but gets its buttons only for a logged-in user.
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle("How do you want to pay?");
		
		// Without login none of the listeners are registered, so this instance closes after sending
		// the user to login rather than stay behind with no basket and no Pay.
		if(!user.isLoggedIn()){
			Intent toLogin = new Intent(this, LoginActivity.class);
			startActivity(toLogin);
			finish();
		} else {
			
			alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"123-reg credit", this);
			alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"Credit Card", this);
			alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"Cancel", this);
			basket.setOnBasketChangeListener(this);
			basket.setDomainCheckListener(this);
			basket.syncWithDb();
			butPay.setOnClickListener(this);
			// Stays disabled until onDomainCheckDone reports that every domain was checked.
			butPay.setEnabled(false);
			user.setPaymentListener(this);
		}
	}

	@Override
	public void onBasketChange(int productCount) {
	}

	@Override
	public void onBasketSyncronized(Basket basket) {
		// basket synchronized with db
		for(int i = 0; i < basket.getTotalProducts(false); i++){
			adapter.addItem((Domain)basket.getProduct(i));
		}
		
		// The adapter is attached after all rows are added, so the list draws with the full
		// basket.
		listView.setAdapter(adapter);
		
		// make sure we have session key
		user.resetSessionKey();
		
		// check each domain and whois
		basket.checkDomains();
		
		// Shows the basket price prefixed with a pound sign and rounded to two decimals by Util.
		txtTotal.setText("Total: \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()));
		
	}

	@Override
	public void onBasketProductUpdated(Bundle productBundle,
			boolean updateStatus) {
		
	}

	@Override
	public void onAddonAttached(Bundle parentBundle, Bundle addonBundle,
			boolean attached) {
		
	}

	@Override
	public void onAddonDetached(Bundle parentBundle, Bundle addonBundle,
			boolean detached) {
		
	}

	@Override
	public void onBasketProductAdded(Bundle addedProduct, boolean wasAdded) {
		
	}

	@Override
	public void onBasketProductRemoved(Bundle removedProduct,
			boolean wasRemoved) {
		
	}

	@Override
	public void onDomainChecked(Domain domain) {
		// the domain is checked: its row shows whether it is available
		adapter.setFlag(domain.getId(), true);
		adapter.notifyDataSetChanged();
		
		// Unavailable domains keep their checked flag but are not added to the user's basket.
		if(domain.isAvailable()){
			// add the domain to user's basket
			user.addToBasket(domain);
		}
	}

	@Override
	public void onClick(View arg0) {
		// Only the Pay button registers this listener, so any click here opens the payment dialog.
		alertDialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				// user wants to pay from 123-reg credit
				user.pay(PAYMENT_METHOD_123_REG_CREDIT);
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				// user wants to pay from credit card
				user.pay(PAYMENT_METHOD_CREDIT_CARD);
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				alertDialog.dismiss();
				break;
		}
	}

	@Override
	public void onDomainCheckDone(int productsCount, double productsTotal) {
		// enable pay button
		butPay.setEnabled(true);
		
		// The dialog text carries the count and rounded total reported by the domain check.
		String message = "You have " + productsCount + " products(domains or whois) in your basket. The total is " + Util.roundTwoDecimals(productsTotal) + ".";
		message += "How do you want to pay: using 123-reg credit or Credit Card?";
		alertDialog.setMessage(message);
	}

	@Override
	public void onPaymentComplete(boolean isSuccess, String message) {
		if(isSuccess){
			// The basket is emptied only on success; on failure it is kept so the user can choose
			// a method again.
			basket.empty();
			alertDialog.dismiss();
			Toast.makeText(this, "Payment success", Toast.LENGTH_LONG).show();
			Intent toMainScreen = new Intent(this, MainScreen.class);
			startActivity(toMainScreen);
			finish();
		} else {
			Toast.makeText(this, "Payment failed", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	


}
