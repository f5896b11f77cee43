/*
 * Shows the legal text from a string resource and provides the same domain search box and
 * logo-to-home navigation as the other screens. Analytics start in onCreate, are dispatched in
 * onPause and stopped in onDestroy.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class LegalActivity extends Activity implements OnKeyListener,
		View.OnClickListener {

	private final String TAG = "LegalActivity";
	private TextView legalText;
	private EditText search;
	private ImageView logo;
	private GoogleAnalyticsTracker tracker;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.legal_layout);
		legalText = (TextView) findViewById(R.id.legal_text);
		search = (EditText) findViewById(R.id.domain_name);
		logo = (ImageView) findViewById(R.id.logo);
		tracker = GoogleAnalyticsTracker.getInstance();
		// Track page view
		tracker.start("UA-XXXXXX-XX", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/LegalScreen");
			legalText.setText(getString(R.string.legal_text));
			// LinkMovementMethod makes any links in the text respond to taps.
			legalText.setMovementMethod(LinkMovementMethod.getInstance());
			search.setOnKeyListener(this);
			logo.setOnClickListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Only the domain_name box can start a search; key events from other views fall through
		// and return false.
		switch (v.getId()) {
		case R.id.domain_name:
			if ((event.getAction() == KeyEvent.ACTION_UP)
					&& (KeyEvent.KEYCODE_ENTER == keyCode)) {
				Intent toSearch = new Intent(this, SearchActivity.class);
				// An empty box shows the length error instead of starting a search.
				if (search.getText().toString().length() > 0) {
					toSearch.putExtra("bundle_domain", search
							.getText().toString());
					startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
				} else {
					Toast.makeText(this,
							getString(R.string.domain_length_error),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Returns false even after starting a search, so the key event is never consumed.
		return false;
	}

	@Override
	protected void onPause() {
		tracker.dispatch();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tracker.stop();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo:
			// The logo opens MainScreen and finishes this screen, so it is not left on the back
			// stack.
			Intent toHome = new Intent(this, MainScreen.class);
			startActivity(toHome);
			finish();
			break;
		}

	}
}
