/*
 * Shows the domains the user has looked up before. HistoryManager loads them and reports back
 * through HistoryListener, using the same pattern as the favourites screen. onCreate registers
 * this activity as the listener and then calls getAllHistoryItems; onAllHistoryItemsLoaded fills
 * the HistoryAdapter and replaces the progress views with the list. A row's remove button deletes
 * that item from HistoryManager by id and from the adapter by position, and the options menu
 * clears all history. Tapping a row or pressing Enter in the domain box opens SearchActivity with
 * the domain under "bundle_domain".
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.adapters.HistoryAdapter;
import com.allador.co.uk.data.HistoryItem;
import com.allador.co.uk.interfaces.HistoryListener;
import com.allador.co.uk.managers.HistoryManager;

import java.util.ArrayList;

public class HistoryActivity extends Activity implements OnClickListener,
		HistoryListener, OnItemClickListener, OnKeyListener {

	private final String TAG = "HistoryActivity";
	/**
	 * Menu.NONE (0) doubles as the "Clear history" item id, matched again in
	 * onOptionsItemSelected.
	 */
	private final int MENU_DELETE_ALL = Menu.NONE;
	private Button but_back;
	private ListView listView;
	private EditText domainName;
	private ProgressBar pBar;
	private TextView pText;
	private HistoryAdapter adapter;
	private ImageView logo;
	private HistoryManager histMan;
	private GoogleAnalyticsTracker tracker;
	private Typeface typeface;
	private TextView favTitle;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.view.Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history_layout);
		// history_layout reuses the fav_items_list and fav_title ids, so the lookups match the
		// favourites screen.
		listView = (ListView) findViewById(R.id.fav_items_list);
		but_back = (Button) findViewById(R.id.but_back);
		logo = (ImageView) findViewById(R.id.logo);
		pBar = (ProgressBar) findViewById(R.id.loading_progress);
		pText = (TextView) findViewById(R.id.loading_text);
		histMan = new HistoryManager(HistoryActivity.this);
		adapter = new HistoryAdapter(HistoryActivity.this);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
		favTitle = (TextView) findViewById(R.id.fav_title);
		domainName = (EditText) findViewById(R.id.domain_name);
		tracker = GoogleAnalyticsTracker.getInstance();
		// Track page view
		tracker.start("UA-XXXXXX-XX", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/HistoryScreen");
		// Remove-button clicks from adapter rows come back to onClick with the id fav_remove.
		adapter.setOnClickListener(this);
		// The listener is registered before the load starts, so onAllHistoryItemsLoaded has
		// somewhere to arrive.
		histMan.setHistoryListener(this);
		histMan.getAllHistoryItems();
		but_back.setOnClickListener(this);
		logo.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		domainName.setOnKeyListener(this);
		favTitle.setTypeface(typeface);
		but_back.setTypeface(typeface);
		pText.setTypeface(typeface);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.but_back:
			this.finish();
			break;
		case R.id.fav_remove:
			// The tag is the row position and a null tag is skipped. The item id is fetched before
			// removeAt, because removal shifts the later rows into that position.
			Integer i = (Integer) v.getTag(); // position
			if (i != null) {
				histMan.removeHistoryItem(adapter.getItem((int) i).getId());
				adapter.removeAt(i);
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
	public void onHistoryItemAdded(HistoryItem historyItem) {

	}

	@Override
	public void onAllHistoryRemoved() {

	}

	@Override
	public void onHistoryItemRemoved(boolean isDeleted) {
		// The outcome flag is ignored; once the adapter is empty, the list gives way to the "No
		// history items." text.
		if (adapter.getCount() == 0) {
			listView.setVisibility(View.GONE);
			pText.setVisibility(View.VISIBLE);
			pText.setText("No history items.");
		}

	}

	@Override
	public void onAllHistoryItemsLoaded(ArrayList<HistoryItem> items) {
		// A null list means the load failed and an empty list means no history; either way the
		// spinner goes and the list stays hidden.
		if (items == null) {
			pBar.setVisibility(View.GONE);
			pText.setText("Cannot find any history items.");
		} else {
			if (items.size() == 0) {
				pBar.setVisibility(View.GONE);
				pText.setText("No history items.");
			} else {
				for (int i = 0; i < items.size(); i++) {
					adapter.addItem(items.get(i));
				}
				// The adapter is set on the list only after all items are in it.
				listView.setAdapter(adapter);
				pBar.setVisibility(View.GONE);
				pText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HistoryItem hist = adapter.getItem(position);
		Intent toSearch = new Intent(this, SearchActivity.class);
		// The stored name is sent to search as the domain.
		toSearch.putExtra("bundle_domain", hist.getName());
		startActivity(toSearch);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Enter on key-up with text starts a search and an empty box shows a toast, but false is
		// returned in every case, so the event is never consumed.
		if ((event.getAction() == KeyEvent.ACTION_UP)
				&& (KeyEvent.KEYCODE_ENTER == keyCode)) {
			Intent toSearch = new Intent(this, SearchActivity.class);
			if (domainName.getText().toString().length() > 0) {

				toSearch.putExtra("bundle_domain", domainName.getText()
						.toString());
				startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
			} else {
				Toast.makeText(this,
						getString(R.string.domain_length_error),
						Toast.LENGTH_SHORT).show();
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		// Sends queued analytics hits before pausing; onDestroy then stops the tracker.
		tracker.dispatch();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tracker.stop();
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_DELETE_ALL, 0, "Clear history").setIcon(
				R.drawable.icon_menu_deselect_all);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case MENU_DELETE_ALL: {
			// The UI is emptied first and removeAllHistory runs afterwards; onAllHistoryRemoved
			// does nothing, so nothing waits for the deletion.
			pBar.setVisibility(View.GONE);
			pText.setVisibility(View.VISIBLE);
			pText.setText("No history items.");
			adapter.clear();
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			histMan.removeAllHistory();
		}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
