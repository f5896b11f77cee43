/*
 * Lets the user choose which domain extensions are active. Extensions come from
 * SyncManager.getExtensionsOrder with their order and selected state, are put into the adapter and
 * sorted. Row clicks and the select all or deselect all menu items record changes in tempMap and
 * set resultCode to RESULT_CODE_REFRESH_EXT_CACHE. Continue requires at least one selected
 * extension and passes tempMap to updateExtensionPreCheck; onLocalExtensionsUpdated then returns
 * resultCode and finishes. Back, the back button and the logo leave without saving tempMap.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.adapters.ExtensionsAdapter;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.interfaces.OnPriceSyncronized;
import com.allador.co.uk.managers.SyncManager;
import com.allador.co.uk.ui.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PickExtensionsActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener, OnPriceSyncronized{
	private final String TAG = "PickExtensionsActivity";
	// defines the request code for the activity result
	public static final int REQUEST_CODE = 109;
	
	private CustomListView extensionsList;
	private ExtensionsAdapter adapter; 
	private Button butBack;
	private Button butContinue;
	private Typeface typeface;
	private EditText domainName;
	private ImageView logo;
	/**
	 * Starts at RESULT_OK, so the caller gets OK when nothing changed.
	 */
	private int resultCode;
	private SyncManager syncMan;
	private GoogleAnalyticsTracker tracker;
	/**
	 * Extension name to selected state for changed rows only; a later change to the same name
	 * replaces the earlier one.
	 */
	private Map<String, Boolean> tempMap;
	
	private final int MENU_ITEM_SELECT_ALL = 1;
	private final int MENU_ITEM_DESELECT_ALL = 2;
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pick_extension_layout);
		
		syncMan = new SyncManager(this);
		extensionsList = (CustomListView)findViewById(R.id.extensions_list);
		adapter = new ExtensionsAdapter(this);
		butBack = (Button)findViewById(R.id.extensions_but_back);
		butContinue = (Button)findViewById(R.id.extensions_but_continue);
		domainName = (EditText)findViewById(R.id.domain_name);
		logo = (ImageView)findViewById(R.id.logo);
		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
		// by default the result code is RESULT_OK. When an extensions state changes, 
		// the result code will be changed to RESULT_CODE_REFRESH_EXT_CACHE
		resultCode = RESULT_OK;
		tempMap = new HashMap<String, Boolean>();
		
		// start google analytics tracking with custom view ChooseExtensions Screen
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/ChooseExtensionsScreen");
		
		// In each Pair the Integer is the extension's order and the Boolean whether it is
		// selected.
		HashMap<String, Pair<Integer, Boolean> > orderedExtensions = syncMan.getExtensionsOrder();
		Set<String> keySet = orderedExtensions.keySet();
		Iterator<String> it = keySet.iterator();
		String key = "";
		while(it.hasNext()){
			key = it.next();
			adapter.addItem(key, orderedExtensions.get(key).second, orderedExtensions.get(key).first);
		}
		// HashMap iteration order is arbitrary, so only this sort gives the list a stable order.
		adapter.sort();
		butBack.setTypeface(typeface);
		butContinue.setTypeface(typeface);
		
		extensionsList.setAdapter(adapter);
		extensionsList.setOnItemClickAction(this);
		butBack.setOnClickListener(this);
		butContinue.setOnClickListener(this);
		domainName.setOnKeyListener(this);
		logo.setOnClickListener(this);
		syncMan.setOnPriceSyncronizeListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// This is the app's own Pair type: the extension name first and its selected state second.
		com.allador.co.uk.data.Pair extensionData = adapter.getItem(position);
		// set result code RESULT_CODE_REFRESH_EXT_CACHE, so we know something changed
		resultCode = MainScreen.RESULT_CODE_REFRESH_EXT_CACHE;
		// The state stored is read from the adapter item, not flipped here, so tempMap mirrors
		// whatever the row holds after the click.
		tempMap.put(extensionData.getFirst(), adapter.getItem(position).getSecond());
		adapter.notifyDataSetChanged();
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back returns the current resultCode without sending tempMap, so unsaved choices are
		// dropped even when the caller is told to refresh.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setResult(resultCode);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.logo:
				// Go to home screen
				Intent toHome = new Intent(this, MainScreen.class);
				startActivity(toHome);
				finish();
				break;
			case R.id.extensions_but_continue:
				boolean canContinue = false;
				// Once any item is selected canContinue stays true, e.g. three items with only the
				// third selected still allow continuing.
				for(int i = 0; i < adapter.getCount() ; i++){
					if(canContinue || adapter.getItem(i).getSecond()){
						canContinue = true;
					}
				}
				if(canContinue){
					// The label is reset to Continue in onLocalExtensionsUpdated once the update
					// is done.
					butContinue.setText("Updating...");
					syncMan.updateExtensionPreCheck(tempMap);
				} else {
					Toast.makeText(this, "Please select at least one extension", Toast.LENGTH_LONG).show();
				}
				break;
			// The back button is the only other view registered here; it returns resultCode and
			// closes the screen.
			default:
				setResult(resultCode);
				finish();
				break;
		}
	}

	@Override
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {
		// Only the domain box registers this listener, so the view is not checked; the search
		// starts without waiting for a result.
		if(event.getAction() == KeyEvent.ACTION_UP){
			if(KeyEvent.KEYCODE_ENTER == keyCode){
				Intent toSearch = new Intent(this, SearchActivity.class);
				if(domainName.getText().toString().length() > 0){
					toSearch.putExtra("bundle_domain", domainName.getText().toString());
					startActivity(toSearch);
				} else {
					Toast.makeText(this,getString(R.string.domain_length_error),Toast.LENGTH_SHORT).show();
				}
			}
		}
		return false;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSyncFinished(ArrayList<Extension> dataList) {
		
	}

	@Override
	public void onSyncFailed() {
	}

	@Override
	public void onLocalExtensionsUpdated() {
		butContinue.setText("Continue");
		butContinue.setEnabled(true);
		// The caller receives RESULT_CODE_REFRESH_EXT_CACHE if anything was changed, otherwise
		// RESULT_OK.
		setResult(resultCode);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ITEM_SELECT_ALL, 0, "Select all").setIcon(R.drawable.icon_menu_select_all);
		menu.add(0, MENU_ITEM_DESELECT_ALL, 0, "Deselect all").setIcon(R.drawable.icon_menu_deselect_all);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Set before the switch, so any menu item marks the result as changed.
		resultCode = MainScreen.RESULT_CODE_REFRESH_EXT_CACHE;
		switch (item.getItemId()) {
			case MENU_ITEM_SELECT_ALL:
				// The map is cleared and refilled with every extension, so after select or
				// deselect all it holds all names with the same state.
				tempMap.clear();
				for(int i = 0; i < adapter.getCount(); i++){
					adapter.getItem(i).setSecond(true);
					tempMap.put(adapter.getItem(i).getFirst(), true);
				}
				adapter.notifyDataSetChanged();
				break;
			case MENU_ITEM_DESELECT_ALL:
				tempMap.clear();
				for(int i = 0; i < adapter.getCount(); i++){
					adapter.getItem(i).setSecond(false);
					tempMap.put(adapter.getItem(i).getFirst(), false);
				}
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void shouldSync(int syncWhat) {
		
	}

	@Override
	public void onBannersUpdated() {
		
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
	
	
}
