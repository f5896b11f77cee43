/*
 * Shows the user's favourite domains, which FavManager loads and reports back through FavListener
 * callbacks. onCreate registers this activity as the listener and then asks for all favourites;
 * onAllFavsLoaded fills the FavsAdapter and swaps the progress views for the list. A row's remove
 * button deletes that favourite from FavManager by id and from the adapter by position, and the
 * options menu clears both at once. Tapping a row or pressing Enter in the domain box opens
 * SearchActivity with the domain under "bundle_domain".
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
import com.allador.co.uk.adapters.FavsAdapter;
import com.allador.co.uk.data.Fav;
import com.allador.co.uk.interfaces.FavListener;
import com.allador.co.uk.managers.FavManager;

import java.util.ArrayList;

public class FavouritesActivity extends Activity implements OnClickListener,
		FavListener, OnItemClickListener, OnKeyListener {

	private final String TAG = "FavActivity";
	private Button but_back;
	private ListView listView;
	private EditText domainName;
	private ProgressBar pBar;
	private TextView pText;
	private FavsAdapter adapter;
	private ImageView logo;
	private FavManager favMan;
	private GoogleAnalyticsTracker tracker;
	private Typeface typeface;
	private TextView favTitle;
	/**
	 * Menu.NONE (0) doubles as this menu item's id, and onOptionsItemSelected matches on the same
	 * constant.
	 */
	private final int MENU_DELETE_ALL = Menu.NONE;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		android.view.Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fav_layout);
		listView = (ListView) findViewById(R.id.fav_items_list);
		but_back = (Button) findViewById(R.id.but_back);
		logo = (ImageView) findViewById(R.id.logo);
		pBar = (ProgressBar) findViewById(R.id.loading_progress);
		pText = (TextView) findViewById(R.id.loading_text);
		favMan = new FavManager(FavouritesActivity.this);
		adapter = new FavsAdapter(FavouritesActivity.this);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
		favTitle = (TextView) findViewById(R.id.fav_title);
		domainName = (EditText) findViewById(R.id.domain_name);
		tracker = GoogleAnalyticsTracker.getInstance();
		// Track page view
		tracker.start("UA-XXXXXX-XX", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/FavouritesScreen");
		// Clicks passed on by the adapter reach onClick, where a row's remove button arrives with
		// the id fav_remove.
		adapter.setOnClickListener(this);
		// The listener is set before getAllFavDomains so the loaded list has somewhere to arrive.
		favMan.setFavListener(this);
		favMan.getAllFavDomains();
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
			// The tag holds the row position; a null tag is ignored. The id is read before
			// removeAt because after removal that position holds a different item.
			Integer i = (Integer) v.getTag(); // position
			if (i != null) {
				favMan.removeFav(adapter.getItem((int) i).getId());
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
	public void onFavAdded(Fav addedFav) {

	}

	@Override
	public void onAllFavsLoaded(ArrayList<Fav> favsList) {
		// Null and empty are kept apart: null gets a "cannot find" message, an empty list gets "No
		// favourites domains."; in both cases the spinner is hidden and the list stays hidden.
		if (favsList == null) {
			pBar.setVisibility(View.GONE);
			pText.setText("Cannot find any favourites domains.");
		} else {
			if (favsList.size() == 0) {
				pBar.setVisibility(View.GONE);
				pText.setText("No favourites domains.");
			} else {
				for (int i = 0; i < favsList.size(); i++) {
					adapter.addItem(favsList.get(i));
				}
				// The adapter is attached only after every item has been added, and only when
				// there is at least one.
				listView.setAdapter(adapter);
				pBar.setVisibility(View.GONE);
				pText.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onAllFavsRemoved() {

	}

	@Override
	public void onFavRemoved(boolean isDeleted) {
		// isDeleted is not checked; only the adapter count decides, so removing the last row shows
		// the empty message.
		if (adapter.getCount() == 0){
		listView.setVisibility(View.GONE);
			pText.setVisibility(View.VISIBLE);
			pText.setText("No favourites domains.");
		}

	}

	@Override
	public void onConfigurationChanged(Configuration conf) {
		super.onConfigurationChanged(conf);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Fav fav = adapter.getItem(position);
		Intent toSearch = new Intent(this, SearchActivity.class);
		// The favourite's name is the domain passed to search.
		toSearch.putExtra("bundle_domain", fav.getName());
		startActivity(toSearch);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter on key-up with non-empty text starts a search; an empty box shows a toast instead.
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
		// Returns false even for Enter, so the key event is never consumed here.
		return false;
	}

	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_DELETE_ALL, 0, "Remove all").setIcon(
				R.drawable.icon_menu_deselect_all);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The screen is cleared before removeAllFavs is called, and onAllFavsRemoved does nothing,
		// so the UI never waits for the removal to finish.
		case MENU_DELETE_ALL: {
			pBar.setVisibility(View.GONE);
			pText.setVisibility(View.VISIBLE);
			pText.setText("No favourites domains.");
			adapter.clear();
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.GONE);
			favMan.removeAllFavs();
		}
			break;
		}
		return super.onOptionsItemSelected(item);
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

}
