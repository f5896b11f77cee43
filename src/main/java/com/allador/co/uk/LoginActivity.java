/*
 * Runs the login screen. If the User singleton already reports a session, it forwards at once to
 * the activity that asked for login. Otherwise it shows the user name and password fields and
 * starts extension and banner syncing through SyncManager. The parent activity id from the
 * launching intent picks the destination through getActivityById, and MainScreen is used when that
 * id is missing or unknown. User reports back through onUserLogIn or onError, and SyncManager
 * through onSyncFinished, onSyncFailed and shouldSync, while a full-screen overlay blocks touches
 * during extension syncs. The "prefs" preferences hold the remembered user name, the
 * "key_should_update" flag and the "key_extensions_loaded" state.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.interfaces.OnPriceSyncronized;
import com.allador.co.uk.interfaces.UserActionsListener;
import com.allador.co.uk.managers.SyncManager;
import com.allador.co.uk.util.Flags;

import java.util.ArrayList;

public class LoginActivity extends Activity implements UserActionsListener, OnClickListener, OnKeyListener, OnPriceSyncronized {

	private final String TAG = "LoginActivity";
	/**
	 * Extra put on every outgoing intent: true after an existing or successful login, false when
	 * the user cancels.
	 */
	public final String KEY_LOGIN_STATUS = "key_login_status";
	private final String KEY_USER_NAME = "key_user_name";
	private final String KEY_USER_PASSWORD = "key_user_password";


	/**
	 * Intent extra naming the activity to return to after login, given as that activity's
	 * REQUEST_CODE.
	 */
	public static final String KEY_PARENT_ACTIVITY_ID = "parent_activity_id";
	public static final int REQUEST_CODE = 106;

	private SharedPreferences prefs;
	/**
	 * One editor shared by onCreate, its background loader thread and the sync callbacks, all
	 * writing "key_extensions_loaded".
	 */
	private SharedPreferences.Editor prefsEditor;

	private Button but_login;
	private Button but_cancel;
	private CheckBox cbxRememberMe;
	private EditText domainName;
	private EditText edtx_userName;
	private EditText edtx_userPassword;
	private User user;
	private CheckBox cbxRemember;
	private TextView userName;
	private TextView userPassword;
	private RelativeLayout overlay;
	
	// Google Analytics
	private GoogleAnalyticsTracker tracker;
	
	private SyncManager syncMan;
	
	private Typeface typeface;
	private int parentActivityId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window w = getWindow();
		w.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_layout);

		
		user = User.getInstance(this);
		tracker = GoogleAnalyticsTracker.getInstance();
		

		parentActivityId = -1;
		prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);

		syncMan = new SyncManager(this);

		cbxRememberMe = (CheckBox) findViewById(R.id.login_remember);
		edtx_userName = (EditText) findViewById(R.id.login_user_name);
		edtx_userPassword = (EditText) findViewById(R.id.login_user_password);
		but_cancel = (Button) findViewById(R.id.login_button_cancel);
		but_login = (Button) findViewById(R.id.login_button_ok);
		domainName = (EditText) findViewById(R.id.domain_name);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");

		userName = (TextView) findViewById(R.id.login_static_1);
		userPassword = (TextView) findViewById(R.id.login_static_2);
		cbxRemember = (CheckBox) findViewById(R.id.login_remember);
		overlay = (RelativeLayout) findViewById(R.id.overlay);

		prefsEditor = prefs.edit();

		tracker.start("UA-000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);

		// getIntExtra returns -1 when the extra is absent, so an absent extra and an explicit -1
		// both fall back to MainScreen.REQUEST_CODE.
		if (getIntent().getIntExtra(KEY_PARENT_ACTIVITY_ID, -1) != -1) {
			parentActivityId = getIntent().getIntExtra(KEY_PARENT_ACTIVITY_ID, -1);
		} else {
			parentActivityId = MainScreen.REQUEST_CODE;
		}

		// An existing session skips the form entirely, so no listeners are wired and no sync
		// starts on this path.
		if (user.isLoggedIn()) {

			@SuppressWarnings("rawtypes")
			Class toActivity = getActivityById(parentActivityId);

			Intent intToActivity = null;
			// getActivityById returns null for ids outside its switch, so an unknown id such as
			// 999 still lands on MainScreen.
			if (toActivity == null) {
				intToActivity = new Intent(this, MainScreen.class);
			} else {
				intToActivity = new Intent(this, toActivity);
			}

			intToActivity.putExtra(KEY_LOGIN_STATUS, true);
			startActivity(intToActivity);
			finish();
		} else {

			// A stored user name means Remember me was ticked last time, so the box is restored as
			// checked.
			if (prefs.getString(KEY_USER_NAME, null) != null) {
				edtx_userName.setText(prefs.getString(KEY_USER_NAME, ""));
				edtx_userPassword.setText(prefs.getString(KEY_USER_PASSWORD, ""));
				cbxRememberMe.setChecked(true);
			}


			userName.setTypeface(typeface);
			userPassword.setTypeface(typeface);
			cbxRemember.setTypeface(typeface);
			but_cancel.setTypeface(typeface);
			but_login.setTypeface(typeface);


			but_cancel.setOnClickListener(this);
			but_login.setOnClickListener(this);
			// Registered before the login button can be pressed, so the result of user.login
			// reaches onUserLogIn or onError.
			user.setActionsListener(this);

			domainName.setOnKeyListener(this);


			syncMan.checkShouldUpdate();
			syncMan.setOnPriceSyncronizeListener(this);
			
			// The overlay swallows all touches while it is shown
			overlay.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});


			// The flag defaults to true, so a fresh install runs a full sync behind the overlay.
			// The flag is cleared as soon as the sync starts, so later launches take the cache
			// branch below.
			if (prefs.getBoolean("key_should_update", true)) {
				overlay.setVisibility(View.VISIBLE);
				syncMan.syncExtensions();
				syncMan.syncBanners();
				Editor ed = prefs.edit();
				ed.putBoolean("key_should_update", false);
				ed.commit();
			} else if (Cache.extensions.isEmpty() == true) {
				
				prefsEditor.putBoolean("key_extensions_loaded", false);
				prefsEditor.commit();
				
				Thread mainThread = new Thread(new Runnable() {
					public void run() {
						
						
						// Runs off the UI thread. Extensions come from SyncManager's local store
						// first, and the network sync is used only when that store returns an
						// empty list.
						if (prefs.getBoolean("key_should_update", true)) {
							syncMan.syncExtensions();
						} else {
							Cache.extensions = syncMan.getAllExtensions();

							if (Cache.extensions.isEmpty()) {
								syncMan.syncExtensions();
							} else {
								// Marks extensions as loaded in both the global flag and
								// preferences, matching what onSyncFinished records.
								Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADED;
								
								prefsEditor.putBoolean("key_extensions_loaded", true);
								prefsEditor.commit();
							}
						}
					}
				});
				mainThread.start();
			}

			tracker.trackPageView("/LoginScreen");
		}

	}

	/**
	 * Callback from User after login(). On success it stores the user name or clears it depending
	 * on the checkbox, then forwards to the parent activity the same way as the logged-in path in
	 * onCreate.
	 */
	public void onUserLogIn(boolean loginStatus) {
		if (loginStatus) {
			Editor ed = prefs.edit();

			// Remember me keeps the user name only; the password is never stored
			if (cbxRememberMe.isChecked()) {
				ed.putString(KEY_USER_NAME, edtx_userName.getText().toString());
				ed.putString(KEY_USER_PASSWORD, null);
			} else {
				ed.putString(KEY_USER_NAME, null);
				ed.putString(KEY_USER_PASSWORD, null);
			}
			ed.commit();

			but_login.setText("Success");
			Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
			
			@SuppressWarnings("rawtypes")
			Class toActivity = getActivityById(parentActivityId);

			Intent intToActivity = null;
			if (toActivity == null) {
				intToActivity = new Intent(this, MainScreen.class);
			} else {
				intToActivity = new Intent(this, toActivity);
			}

			intToActivity.putExtra(KEY_LOGIN_STATUS, true);
			startActivity(intToActivity);
			finish();
		} else {

			// Restores the button label that onClick changed to "Connecting..." so the user can
			// try again.
			but_login.setText("Log in");
			Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The error code is not examined; every error gives the same feedback as a rejected login.
	 */
	public void onError(int errorCode) {

		but_login.setText("Log in");
		Toast.makeText(this, getString(R.string.login_failed), Toast.LENGTH_SHORT).show();
	}

	public void onClick(View item) {

		switch (item.getId()) {
			case R.id.login_button_ok:

				// The name is checked before the password, so with both fields empty only the
				// missing user name message is shown.
				if (edtx_userName.getText().toString().length() == 0) {
					Toast.makeText(this, getString(R.string.login_no_username_error), Toast.LENGTH_SHORT).show();
				} else {
					if (edtx_userPassword.getText().toString().length() == 0) {
						Toast.makeText(this, getString(R.string.login_no_password_error), Toast.LENGTH_SHORT).show();
					} else {
						but_login.setText("Connecting...");
						user.login(edtx_userName.getText().toString(), edtx_userPassword.getText().toString());
					}
				}

				break;
			// Cancel always goes to MainScreen, whatever the parent activity, and reports a login
			// status of false.
			case R.id.login_button_cancel:

				Intent toMainActivity = new Intent(this, MainScreen.class);

				toMainActivity.putExtra(KEY_LOGIN_STATUS, false);
				startActivity(toMainActivity);
				finish();
				break;
		}
	}

	/**
	 * Empty because this screen does not use these UserActionsListener callbacks.
	 */
	public void onUserDomainsLoaded(ArrayList<Pair<String, String>> data) {
	}

	public void onWhoisReceived(String data) {
	}

	/**
	 * Enter in the domain field opens SearchActivity with the typed domain. Only key-up is
	 * handled, so one press does not launch twice.
	 */
	public boolean onKey(View item, int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (KeyEvent.KEYCODE_ENTER == keyCode) {

				Intent toSearchActivity = new Intent(this, SearchActivity.class);

				if (domainName.getText().toString().length() > 0) {
					toSearchActivity.putExtra("bundle_domain", domainName.getText().toString());
					startActivity(toSearchActivity);
				} else {
					Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Returning false leaves the key event unconsumed, so the EditText still gets its default
		// handling.
		return false;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	protected void onPause() {
		// Sends queued analytics hits whenever the screen leaves the foreground.
		tracker.dispatch();
		super.onPause();
	}

	protected void onDestroy() {
		tracker.stop();
		super.onDestroy();
		
	}

	// Maps a parent activity id to the activity to return to after login
	@SuppressWarnings("rawtypes")
	private Class getActivityById(int id) {

		// Stays null when the id matches no case, and callers then substitute MainScreen.
		Class className = null;

		switch (id) {
			case MainScreen.REQUEST_CODE:
				className = MainScreen.class;
				break;
			case ConfigureActivity.REQUEST_CODE:
				className = ConfigureActivity.class;
				break;
			case BasketActivity.REQUEST_CODE:
				className = BasketActivity.class;
				break;
			case MyAccountActivity.REQUEST_CODE:
				className = MyAccountActivity.class;
				break;
			case ContactActivity.REQUEST_CODE:
				className = ContactActivity.class;
				break;
			case TicketsActivity.REQUEST_CODE:
				className = TicketsActivity.class;
				break;
		}

		return className;
	}

	/**
	 * The overlay is hidden even when data is null, but only non-null data replaces the cache and
	 * marks extensions as loaded.
	 */
	public void onSyncFinished(ArrayList<Extension> data) {
		overlay.setVisibility(View.GONE);
		if (data != null) {
			Cache.extensions = data;
			Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADED;
			prefsEditor.putBoolean("key_extensions_loaded", true);
			prefsEditor.commit();
		}
	}

	public void onSyncFailed() {
		
		// Recording the failure lets other code tell that extensions are still not available.
		prefsEditor.putBoolean("key_extensions_loaded", false);
		prefsEditor.commit();
		overlay.setVisibility(View.GONE);
		Toast.makeText(this, getString(R.string.extensions_load_error), Toast.LENGTH_LONG).show();
	}

	public void onLocalExtensionsUpdated() {
	}

	/**
	 * Only syncs that include extensions show the blocking overlay, which onSyncFinished or
	 * onSyncFailed hides again. A banner-only sync runs without it, and unknown values are
	 * ignored.
	 */
	public void shouldSync(int syncWhat) {
		switch (syncWhat) {
			case SyncManager.MSG_SYNC_BANNERS: {
				syncMan.syncBanners();
				break;
			}
			case SyncManager.MSG_SYNC_ALL: {
				overlay.setVisibility(View.VISIBLE);
				syncMan.syncExtensions();
				syncMan.syncBanners();
				break;
			}
			case SyncManager.MSG_SYNC_EXTENSIONS: {
				overlay.setVisibility(View.VISIBLE);
				syncMan.syncExtensions();
				break;
			}
		}
	}

	public void onBannersUpdated() {
	}
}
