/*
 * Shows the logged-in user's account: a greeting, their credit, a masked card number and their
 * domains, which arrive later through the User singleton's onUserDomainsLoaded callback. If no
 * user is logged in, onCreate hands off to LoginActivity and finishes without wiring any
 * listeners. Buttons and the logo open other screens, and Enter in the search field opens
 * SearchActivity with the typed domain. The analytics tracker is started in onCreate, flushed in
 * onPause and stopped in onDestroy, which also detaches this screen from the User singleton.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.adapters.UserDomainsAdapter;
import com.allador.co.uk.api.User;
import com.allador.co.uk.interfaces.UserActionsListener;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

public class MyAccountActivity extends Activity implements OnClickListener, UserActionsListener, OnKeyListener{

	private final String TAG = "MyAccountActivity";

	/**
	 * Sent to LoginActivity as "parent_activity_id" so the login screen can tell which screen sent
	 * the user.
	 */
	public final static int REQUEST_CODE = 107;

	//views
	private Button butBasket, butTickets;
	private ProgressBar pBar;
	private TextView userName;
	private ListView domainsList;
	private UserDomainsAdapter adapter;
	private TextView pText;
	private Typeface typeface;
	private ImageView logo;
	private TextView txtCreditCard;
	private TextView txtCredit;
	private EditText search;
	private GoogleAnalyticsTracker tracker;

	//helper objects
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.my_account_layout);

		user = User.getInstance(this);

		userName = (TextView) findViewById(R.id.user_name);
		domainsList = (ListView) findViewById(R.id.basket_items_list);
		butBasket = (Button) findViewById(R.id.but_basket);
		butTickets = (Button) findViewById(R.id.but_tickets);
		// Placeholder only; onUserDomainsLoaded builds a new adapter before anything is shown.
		adapter = new UserDomainsAdapter(this);
		pBar = (ProgressBar) findViewById(R.id.loading_progress);
		pText = (TextView) findViewById(R.id.loading_text);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
		logo = (ImageView) findViewById(R.id.logo);
		txtCreditCard = (TextView) findViewById(R.id.item_credit_card);
		txtCredit = (TextView) findViewById(R.id.credit);
		search = (EditText) findViewById(R.id.domain_name);

		//analytics tracker
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start(MainScreen.TRACKER_ID, MainScreen.TRACKER_UPDATE_INTERVAL, this);

		tracker.trackPageView("/MyAccountScreen");	//track activity	

		if(!user.isLoggedIn()){	//if no session/user logged in
			Intent toLogin = new Intent(MyAccountActivity.this, LoginActivity.class);
			toLogin.putExtra("parent_activity_id", MyAccountActivity.REQUEST_CODE);
			startActivity(toLogin);
			// finish() runs right after the login screen starts, so pressing back there does not
			// return to this screen while it is logged out.
			finish();
		}
		else{
			butBasket.setOnClickListener(this);
			butTickets.setOnClickListener(this);
			logo.setOnClickListener(this);

			search.setOnKeyListener(this);

			userName.setTypeface(typeface);
			butBasket.setTypeface(typeface);
			butTickets.setTypeface(typeface);
			txtCreditCard.setTypeface(typeface);
			txtCredit.setTypeface(typeface);
			pText.setTypeface(typeface);

			if(user.getfName() != null)
				userName.setText("Hello " + user.getfName());
			// A credit of exactly 0.0 shows as "0.00"; any other amount goes through
			// Util.roundTwoDecimals.
			txtCredit.setText("Domainco credit: £"+ ((user.getCredit() == 0.0)?"0.00":Util.roundTwoDecimals(user.getCredit())));
			// With no last four digits stored the card shows as "-"; otherwise only the last four
			// digits appear after a masked prefix.
			txtCreditCard.setText("Credit card: "+((user.getLastFour() == null)?"-":"**** **** **** " + user.getLastFour()));

			// The listener must be set before getDomains so the result reaches this screen.
			user.setActionsListener(this);

			user.getDomains();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.logo:
			Intent toHome = new Intent(this, MainScreen.class);
			startActivity(toHome);
			finish();
			break;

		case R.id.but_basket:
			Intent toBasket = new Intent(this, BasketActivity.class);
			startActivity(toBasket);
			break;

		case R.id.but_tickets:
			Intent toContact = new Intent(this, TicketsActivity.class);
			startActivity(toContact);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUserLogIn(boolean isLogged) {

	}

	@Override
	public void onUserDomainsLoaded(ArrayList<Pair<String, String>> domains) {
		// A null list and an empty list both end the same way: progress bar hidden, "No domains."
		// shown, and the list view left hidden.
		if(domains != null){
			// Built fresh on each callback, so a repeated load replaces the rows instead of adding
			// to them.
			adapter = new UserDomainsAdapter(this);

			for(int i = 0; i < domains.size(); i++){
				adapter.addItem(domains.get(i));
			}
			if(adapter.getCount() == 0){
				pBar.setVisibility(View.GONE);
				pText.setText("No domains.");
			}
			else{
				pBar.setVisibility(View.GONE);
				pText.setVisibility(View.GONE);
				domainsList.setVisibility(View.VISIBLE);
				domainsList.setAdapter(adapter);
			}
		}
		else{
			pBar.setVisibility(View.GONE);
			pText.setText("No domains.");
		}
	}

	@Override
	public void onWhoisReceived(String result) {

	}

	@Override
	public void onError(int errorType) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Only the key release is handled, so one Enter press starts one search rather than two.
		if(event.getAction() == KeyEvent.ACTION_UP) {	
			if(KeyEvent.KEYCODE_ENTER == keyCode) {	
				Intent toSearch = new Intent(MyAccountActivity.this, SearchActivity.class);
				// Empty input shows an error toast instead of opening the search; either way the
				// Enter key counts as handled.
				if(search.getText().toString().length() > 0){
					toSearch.putExtra("bundle_domain", search.getText().toString());
					startActivity(toSearch);
				}
				else
					Toast.makeText(MyAccountActivity.this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
				isHandled = true;
			} 
		}
		// Keys other than Enter return false, so the EditText still gets ordinary typing.
		return isHandled;
	}

	@Override
	protected void onPause() {
		// Sends the page view and any other queued tracking events whenever the screen leaves the
		// foreground.
		tracker.dispatch();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tracker.stop();
		// the User singleton outlives this screen, so it lets go of it, unless another screen has
		// taken its place, as login does when this screen sends a logged-out user there
		if (user.getActionsListener() == this) {
			user.setActionsListener(null);
		}
		super.onDestroy();
	}

}
