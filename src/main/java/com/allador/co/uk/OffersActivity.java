/*
 * Shows an offers screen with a tappable banner, a domain search box and a logo that returns home.
 * On create it reads the display metrics, starts analytics, asks the SyncManager whether banners
 * are due, and asks the FileManager for the banner file that fits the screen density and
 * orientation. The FileManager listener puts the loaded bitmap into the banner and hides the
 * overlay. If SyncManager answers through shouldSync with the banner message, the update is
 * recorded in preferences, the banner sync starts and the overlay is shown until onBannersUpdated
 * hides it and reloads the banner.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.interfaces.OnActionDoneListener;
import com.allador.co.uk.interfaces.OnPriceSyncronized;
import com.allador.co.uk.managers.FileManager;
import com.allador.co.uk.managers.SyncManager;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

public class OffersActivity extends Activity implements OnKeyListener,OnClickListener, OnPriceSyncronized{
	private final String TAG = "OffersActivity";
	
	public static final int REQUEST_ID = 10001;
	
	private EditText search;
	private ImageView logo;
	private GoogleAnalyticsTracker tracker;
	private ImageView banner;
	private FileManager fileMan;
	/**
	 * Filled by getMetrics in onCreate; only densityDpi is read, to choose between the HD and
	 * normal banner files.
	 */
	private DisplayMetrics metrics;
	private SharedPreferences prefs;
	private SyncManager syncMan;
	private RelativeLayout overlay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offers_layout);
		
		search = (EditText)findViewById(R.id.domain_name);
		logo = (ImageView)findViewById(R.id.logo);
		tracker = GoogleAnalyticsTracker.getInstance();
		banner = (ImageView)findViewById(R.id.offers_banner);
		fileMan = new FileManager();
		metrics = new DisplayMetrics();
		// Private preferences file; shouldSync writes the key_should_update flag and the
		// last_update time into it.
		prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		syncMan = new SyncManager(this);
		overlay = (RelativeLayout)findViewById(R.id.overlay);
		
		// Must run before the density checks below, otherwise densityDpi would not reflect the
		// real screen and the banner choice would be wrong.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		// start google analytics tracker, path is OffersScreen
		tracker.start("UA-000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/OffersScreen");
		
		// Attach onKey listener , if enter is pressed, get to search screen
		search.setOnKeyListener(this);
		
		// Add buttons clickLisetener
		logo.setOnClickListener(this);
		
		// Banner click go to search
		banner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opens search with no domain extra and without waiting for a result, unlike the
				// Enter key path in onKey.
				Intent toSearch = new Intent(OffersActivity.this, SearchActivity.class);
				startActivity(toSearch);
			}
		});
		
		// update banners if needed
		syncMan.checkShouldUpdate();
		syncMan.setOnPriceSyncronizeListener(this);
		
		// Banner updated or not
		fileMan.setOnActionDoneListener(new OnActionDoneListener() {
			
			@Override
			public void onAction(Object data) {
				// The listener casts whatever FileManager reports to Bitmap, so getBanner must
				// deliver a Bitmap here.
				banner.setImageBitmap((Bitmap)data);
				// after loading the banners remove overlay
				overlay.setVisibility(View.GONE);
			}
		});
		
		
		// Four files cover density times orientation, e.g. a high density screen in landscape
		// loads banner_offers_land_hd.png, a normal density one in portrait loads
		// banner_offers.png.
		if(metrics != null && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
			// Banners for high density
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				fileMan.getBanner("banner_offers_land_hd.png");
			} else {
				fileMan.getBanner("banner_offers_hd.png");
			}
		} else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				fileMan.getBanner("banner_offers_land.png");
			} else {
				fileMan.getBanner("banner_offers.png");
			}
		}
		
	}

	

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		if(view.getId() == R.id.domain_name){
			// Acting only on ACTION_UP makes one Enter press start one search instead of one for
			// the down and one for the up event.
			if(event.getAction() == KeyEvent.ACTION_UP){
				if(KeyEvent.KEYCODE_ENTER == keyCode){
					// the enter on domain search was pressed
					Intent toSearch = new Intent(this, SearchActivity.class);
					// An empty box shows the length error toast and starts nothing.
					if(search.getText().toString().length() > 0){
						toSearch.putExtra("bundle_domain", search.getText().toString());
						startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
					} else {
						Toast.makeText(this,getString(R.string.domain_length_error),Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		// Returning false lets the EditText go on handling the key itself.
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.logo:
				// Go to home screen
				Intent toHome = new Intent(this, MainScreen.class);
				startActivity(toHome);
				// Finishing keeps this screen off the back stack once the user goes home.
				finish();
				break;
		}
	}

	@Override
	protected void onPause() {
		// Sends the analytics hits queued so far whenever the screen leaves the foreground.
		tracker.dispatch();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The tracker started in onCreate is stopped only when the activity is destroyed.
		tracker.stop();
		super.onDestroy();
	}
	

	/**
	 * Only the banner callbacks act in this activity; the price and extension callbacks are left
	 * empty.
	 */
	@Override
	public void onSyncFinished(ArrayList<Extension> dataList) {
		
	}

	@Override
	public void onSyncFailed() {
	}

	@Override
	public void onLocalExtensionsUpdated() {
		
	}

	@Override
	public void shouldSync(int syncWhat) {
		// Any other sync message is ignored here.
		if(syncWhat == SyncManager.MSG_SYNC_BANNERS){
			// The flag is cleared and the current time stored before the sync starts; commit
			// writes synchronously.
			SharedPreferences.Editor ed = prefs.edit();
			ed.putBoolean("key_should_update", false);
			ed.putString("last_update", Util.nowInSeconds());
			ed.commit();
			// if should update the banners add overlay
			syncMan.syncBanners();
			// The overlay stays up until onBannersUpdated reports the sync over.
			overlay.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBannersUpdated() {
		// The sync is over, whether or not a banner was saved, so the overlay goes
		overlay.setVisibility(View.GONE);
		// Same density and orientation choice as onCreate, so the freshly synced file replaces the
		// one on screen.
		if(metrics != null && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
			// Banners for high density
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				fileMan.getBanner("banner_offers_land_hd.png");
			} else {
				fileMan.getBanner("banner_offers_hd.png");
			}
		} else {
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
				fileMan.getBanner("banner_offers_land.png");
			} else {
				fileMan.getBanner("banner_offers.png");
			}
		}
	}
	

}
