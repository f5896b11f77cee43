/*
 * Looks up whois data for a domain through the shared User object and shows the result as HTML
 * text. A lookup starts from the DOMAIN_NAME intent extra in onCreate, from the search button, or
 * from Enter in the domain field. Each path checks that the text is non-empty and has an extension
 * via Util.extractExtension, removes spaces, calls getWhois, and shows "Loading..." until
 * onWhoisReceived replaces it. A second search box hands its text to the search screen, and the
 * analytics tracker is started on create, flushed on pause and stopped on destroy.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.api.User;
import com.allador.co.uk.interfaces.UserActionsListener;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WhoisActivity extends Activity implements UserActionsListener, View.OnClickListener, View.OnKeyListener{

	private TextView txtWhois;
	private EditText edtxWhoisName, search;
	private Button butWhoisSearch;
	private InputMethodManager imm;
	private User user;
	private String domainName;
	private SharedPreferences prefs;
	private Typeface tfBold, tfNormal;
	private TextView txtTitle, txtSubTitle, txtContent;
	private ImageView logo;
	private GoogleAnalyticsTracker tracker;
	
	private final String TAG = "WhoisActivity";
	/**
	 * Intent extra key read in onCreate; when the extra is present, a lookup starts at once.
	 */
	public static final String DOMAIN_NAME = "domain_name_key";
	public static final int REQUEST_CODE = 110;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.whois_layout);
		user = User.getInstance(this);
		
		txtWhois = (TextView)findViewById(R.id.whois_text);
		edtxWhoisName = (EditText)findViewById(R.id.edtxt_domain_name);
		butWhoisSearch = (Button)findViewById(R.id.whois_button_start_search);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		txtTitle = (TextView)findViewById(R.id.whois_static_1);
		txtSubTitle = (TextView)findViewById(R.id.whois_static_2);
		txtContent = (TextView)findViewById(R.id.whois_static_3);
		
		tfBold = Typeface.createFromAsset( getAssets(), "fonts/VAGROUN.TTF" );
		tfNormal = Typeface.createFromAsset( getAssets(), "fonts/VAGRON.TTF" );
		
		search = (EditText)findViewById(R.id.domain_name);
		logo = (ImageView)findViewById(R.id.logo);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-0000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/WhoisScreen");
		
		// findViewById returns null when the layout lacks the id, so these three labels are styled
		// only if they exist.
		if(txtTitle != null)
		txtTitle.setTypeface(tfBold);
		
		if(txtContent != null)
		txtContent.setTypeface(tfNormal);
		
		if(txtSubTitle != null)
		txtSubTitle.setTypeface(tfNormal);
			
		butWhoisSearch.setTypeface(tfBold);
		
		// The listener is registered before the lookup below so that onWhoisReceived is delivered
		// to this screen.
		user.setActionsListener(this);
		butWhoisSearch.setOnClickListener(this);
		edtxWhoisName.setOnKeyListener(this);
		logo.setOnClickListener(this);
		if(getIntent().getStringExtra(DOMAIN_NAME) != null){
			domainName = getIntent().getStringExtra(DOMAIN_NAME);
			// An empty extra, or a name with no extension, shows a toast and leaves the whois text
			// as the layout set it.
			if(domainName.length() == 0){
				Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
			}else{
				if(Util.extractExtension(domainName).length() == 0){
					Toast.makeText(this, getString(R.string.whois_no_extension_error), Toast.LENGTH_LONG).show();
				}else{
					// The extension is checked on the raw text, and spaces are removed only before
					// the request, so "my site.co.uk" is sent as "mysite.co.uk" and written back
					// into the field.
					domainName = domainName.replace(" ", "");
					user.getWhois(domainName);
					edtxWhoisName.setText(domainName);
					txtWhois.setText("Loading...");
				}
			}
		}else{
			txtWhois.setText("");
		}
		
		search.setOnKeyListener(this);
	}

	/**
	 * The UserActionsListener callbacks for login, domain lists and errors do nothing on this
	 * screen.
	 */
	@Override
	public void onUserLogIn(boolean status) {
		
	}
	
	@Override
	public void onUserDomainsLoaded(ArrayList<Pair<String, String>> domains) {
		
	}

	@Override
	public void onError(int errorType) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.whois_button_start_search:{
				// These are the same checks as the Enter handler in onKey: empty text or a missing
				// extension stops with a toast before the keyboard is hidden and the request is
				// sent.
				if(edtxWhoisName.getText().toString().length() == 0){
					Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
				}else{
					if(Util.extractExtension(edtxWhoisName.getText().toString()).length() == 0){
						Toast.makeText(this, getString(R.string.whois_no_extension_error), Toast.LENGTH_LONG).show();
						return;
					}
					imm.hideSoftInputFromWindow(edtxWhoisName.getWindowToken(), 0);
					domainName = edtxWhoisName.getText().toString().replace(" ", "");
					user.getWhois(domainName);
					edtxWhoisName.setText(domainName);
					txtWhois.setText("Loading...");
				}
			}break;
			
			case R.id.logo:{
				Intent toHome = new Intent(this, MainScreen.class);
				startActivity(toHome);
				finish();
			}break;
		}
		
	}

	@Override
	public void onWhoisReceived(String whoisData) {
	
		if(whoisData != null){
			try {
				
				// The reply must hold a json object with a whois string. A missing key or
				// malformed text throws JSONException and shows the no-data message, just as a
				// null reply does.
				JSONObject jsonObj = new JSONObject(whoisData);
				jsonObj = jsonObj.getJSONObject("json");
				String whois = jsonObj.getString("whois");
				txtWhois.setLinksClickable(true);
				// A space is added after each label, so "Registrant:X" becomes "Registrant: X".
				// The text is then read as HTML, so any markup in it is rendered rather than shown
				// as text.
				whois = whois.replace("Domain name:", "Domain name: ");
				whois = whois.replace("Registrant:", "Registrant: ");
				whois = whois.replace("Registrant's address:", "Registrant's address: ");
				txtWhois.setText(Html.fromHtml(whois));
				
			} catch (JSONException e) {
				e.printStackTrace();
				txtWhois.setText(getString(R.string.whois_no_data_found));
				return;
			}
		}else{
			txtWhois.setText(getString(R.string.whois_no_data_found));
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Both fields share this listener and are told apart by id. Every path returns false, so
		// the field keeps handling the key.
		switch(v.getId()){
			case R.id.edtxt_domain_name: {
				if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_ENTER == keyCode) {
					if(edtxWhoisName.getText().toString().length() == 0){
						Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
					}else{
						if(Util.extractExtension(edtxWhoisName.getText().toString()).length() == 0){
							Toast.makeText(this, getString(R.string.whois_no_extension_error), Toast.LENGTH_LONG).show();
							return false;
						}
						imm.hideSoftInputFromWindow(edtxWhoisName.getWindowToken(), 0);
						domainName = edtxWhoisName.getText().toString().replace(" ", "");
						user.getWhois(domainName);
						edtxWhoisName.setText(domainName);
						txtWhois.setText("Loading...");
					}
				}
			 } break;
			
			case R.id.domain_name: {
				if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_ENTER == keyCode) {
					// Text from the second search box goes to the search screen as bundle_domain;
					// empty text only shows a length error.
					Intent toSearch = new Intent(this, SearchActivity.class);
					if(search.getText().toString().length() > 0){
						toSearch.putExtra("bundle_domain", search.getText().toString());
						startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
					}else{
						Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
					}
				}
			} break;
		}
		return false;
	}
	
	@Override
	protected void onPause() {
		// Queued tracker hits are dispatched on pause, and the tracker started in onCreate is
		// stopped in onDestroy.
		tracker.dispatch();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		tracker.stop();
		super.onDestroy();
	}

}
