/*
 * Lets a signed-in user send a support ticket (subject, message and domain) through the shared
 * User object, then shows the outcome when User calls onTicketCreated back. If nobody is logged
 * in, onCreate opens the login screen, passing REQUEST_CODE as "parent_activity_id", and finishes
 * before any listener is attached. On success the ticket gets the user's name, is saved through
 * DatabaseManager, and is returned to the caller as a bundle under KEY_TICKET_TRANSPORT with
 * RESULT_CODE_TICKET_ADDED. Analytics start in onCreate, are dispatched in onPause and stopped in
 * onDestroy, and Enter in the domain search box opens SearchActivity.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Ticket;
import com.allador.co.uk.interfaces.TicketListener;
import com.allador.co.uk.managers.DatabaseManager;

import java.util.ArrayList;

public class ContactActivityT extends Activity implements OnClickListener, TicketListener, OnKeyListener {

	private final String TAG = "ContactActivity";
	private Button butBack, butSend, butContinue;
	private EditText ed_title, ed_message, ed_domain, domainName;
	private TextView ticketStatus;
	private User user;
	private ImageView logo;
	private RelativeLayout viewsHolder;
	private DatabaseManager dbManager;
	private GoogleAnalyticsTracker tracker;
	private Typeface typeface;
	public static final int REQUEST_CODE = 105;
	public static final String KEY_TICKET_TRANSPORT = "ticket_created_bundle";
	public static final int RESULT_CODE_TICKET_ADDED = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		// Window features must be requested before setContentView, or Android throws, so this
		// order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_layout_t);
		ed_title = (EditText) findViewById(R.id.q_subject);
		ed_domain = (EditText) findViewById(R.id.q_domain);
		ed_message = (EditText) findViewById(R.id.q_message);
		butBack = (Button) findViewById(R.id.contact_but_back);
		butSend = (Button) findViewById(R.id.contact_but_send);
		viewsHolder = (RelativeLayout) findViewById(R.id.contact_views_holder);
		ticketStatus = (TextView) findViewById(R.id.ticket_status);
		user = User.getInstance(this);
		dbManager = DatabaseManager.getInstance(this);
		logo = (ImageView) findViewById(R.id.logo);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
		tracker = GoogleAnalyticsTracker.getInstance();
		domainName = (EditText) findViewById(R.id.domain_name);
		butContinue = (Button) findViewById(R.id.contact_but_continue);
		// Track page view
		tracker.start("UA-XXXXXX-XX", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/ContactScreen");
		// Listeners are attached only in the logged-in branch, so no button or ticket callback can
		// run on a screen that is already finishing.
		if (user.isLoggedIn() == false) {
			Intent toLogin = new Intent(this, LoginActivity.class);
			toLogin.putExtra("parent_activity_id", REQUEST_CODE);
			startActivity(toLogin);
			finish();
		} else {
			butBack.setOnClickListener(this);
			butSend.setOnClickListener(this);
			butContinue.setOnClickListener(this);
			// Registers this activity so that the result of user.createTicket comes back through
			// onTicketCreated.
			user.setTicketListener(this);
			logo.setOnClickListener(this);
			domainName.setOnKeyListener(this);
			butBack.setTypeface(typeface);
			butSend.setTypeface(typeface);
			ticketStatus.setTypeface(typeface);
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.contact_but_back:
			finish();
			break;
		case R.id.contact_but_continue:
			finish();
			break;
		case R.id.contact_but_send:

			// If any of the three fields is empty, nothing is sent and only the toast appears.
			if (ed_title.getText().toString().length() == 0
					|| ed_message.getText().toString().length() == 0
					|| ed_domain.getText().toString().length() == 0) {
				Toast.makeText(ContactActivityT.this,
						"All fields are required.", Toast.LENGTH_SHORT).show();
			} else {
				// A domain containing spaces is not sent; the spaces are stripped from the field
				// instead, so "my site.com" becomes "mysite.com" and the next press of Send can go
				// through.
				if (ed_domain.getText().toString().contains(" ")){
					Toast.makeText(ContactActivityT.this,
							"Your domain cannot contains spaces.", Toast.LENGTH_LONG).show();
				ed_domain.setText(ed_domain.getText().toString().replaceAll(" ", ""));
				}
				else{
				// The form stays hidden behind "Sending..." until onTicketCreated either restores
				// it or shows the result.
				viewsHolder.setVisibility(View.GONE);
				ticketStatus.setVisibility(View.VISIBLE);
				ticketStatus.setText("Sending...");
				user.createTicket(ed_title.getText().toString(), ed_message
						.getText().toString(), ed_domain.getText().toString(),
						user.getEmail());}
			}
			break;

		case R.id.logo:
			Intent toHome = new Intent(this, MainScreen.class);
			startActivity(toHome);
			finish();
			break;
		}
	}

	@Override
	public void onTicketCreated(boolean isSuccess, Ticket ticket) {
		// A ticket counts as created only when isSuccess is true and the ticket is non-null; both
		// failure paths bring the form back with the user's input still in it, so they can retry.
		if (isSuccess) {
			if (ticket != null) {
				viewsHolder.setVisibility(View.GONE);
				ticketStatus.setVisibility(View.VISIBLE);
				butContinue.setVisibility(View.VISIBLE);
				ticketStatus.setText(getString(R.string.ticket_submitted)
						+ ticket.getSupportId());
				// set the user name on the ticket before adding it to the
				// local database
				ticket.setUsername(user.getName());
				// The id returned by addTicket is stored on the ticket, so the bundle sent back
				// carries the local database id.
				ticket.setId(dbManager.addTicket(ticket));
				Intent ticketData = new Intent();
				ticketData.putExtra(KEY_TICKET_TRANSPORT, ticket.toBundle());
				// The result is set only here, so any path that ends without a created ticket
				// leaves the activity's default result.
				setResult(RESULT_CODE_TICKET_ADDED, ticketData);
			} else {
				viewsHolder.setVisibility(View.VISIBLE);
				ticketStatus.setVisibility(View.GONE);
				butContinue.setVisibility(View.GONE);
				Toast.makeText(ContactActivityT.this,
						getString(R.string.ticket_error), Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			viewsHolder.setVisibility(View.VISIBLE);
			ticketStatus.setVisibility(View.GONE);
			butContinue.setVisibility(View.GONE);
			Toast.makeText(ContactActivityT.this,
					getString(R.string.ticket_error), Toast.LENGTH_SHORT)
					.show();
		}

	}

	/**
	 * Empty because this screen only creates tickets and never loads or checks them.
	 */
	@Override
	public void onTicketsLoaded(ArrayList<Ticket> ticketList) {

	}

	@Override
	public void onTicketChecked(Ticket checkedTicket) {

	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
		// Portrait orientation is requested again on every configuration change this activity
		// receives.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void onPause() {
		// Sends any queued analytics hits before the activity leaves the foreground.
		tracker.dispatch();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tracker.stop();
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-up of Enter counts, so one press starts one search rather than reacting to
		// both down and up.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (KeyEvent.KEYCODE_ENTER == keyCode)) {
			Intent toSearch = new Intent(this, SearchActivity.class);
			if (domainName.getText().toString().length() > 0) {
				toSearch.putExtra("bundle_domain", domainName.getText()
						.toString());
				startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
			} else {
				Toast.makeText(this, "Please enter a domain name",
						Toast.LENGTH_SHORT).show();
			}
			// Enter is consumed here, while every other key returns false and reaches the text
			// field as usual.
			return true;
		}
		return false;
	}

}
