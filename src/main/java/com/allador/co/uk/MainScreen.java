package com.allador.co.uk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.interfaces.BasketChangeListener;
import com.allador.co.uk.interfaces.OnActionDoneListener;
import com.allador.co.uk.interfaces.OnPriceSyncronized;
import com.allador.co.uk.managers.Basket;
import com.allador.co.uk.managers.FileManager;
import com.allador.co.uk.managers.SyncManager;
import com.allador.co.uk.ui.CustomButton;
import com.allador.co.uk.util.Flags;

import java.util.ArrayList;

/**
 * Home screen. It starts the extension price sync through SyncManager, shows the local basket
 * count and routes the menu buttons to the other screens. Sync results reach the UI only through
 * DataHandler.
 */
public class MainScreen extends Activity implements OnPriceSyncronized, OnKeyListener, OnClickListener, BasketChangeListener{
	private final String TAG="MainScreen";

	//Activity request codes
	public final static int REQUEST_CODE = 100;
	public final static int REQUEST_CODE_PICK_EXTENSIONS = 6;
	public final static int RESULT_CODE_ERROR = 4;
	public final static int RESULT_CODE_REFRESH_EXT_CACHE = 7;
	public final static int REQUEST_CODE_SEARCH = 8;
	public final static int REQUEST_CODE_BAKSET = 9;

	//google analytics constants
	public final static String TRACKER_ID = "UA-XXXXXX-X";
	public final static String TRACKER_CATEGORY_WHOIS = "WHOIS";
	public final static String TRACKER_CATEGORY_DOMAINS = "Domains";
	public static final String TRACKER_EVENT_APP_INSTALL = "app_install";
	public static final String TRACKER_EVENT_PAGE_VIEW = "page_view";
	public final static int TRACKER_UPDATE_INTERVAL = 30;

	//shared preferences keys
	private final static String KEY_IS_FIRST_INSTALL = "key_is_first_install";
	public static final String KEY_EXTENSIONS_LOADED = "key_extensions_loaded";

	//widgets
	private InputMethodManager imm;
	private ImageView banner;
	private TextView syncText;
	private Button butWhois, butExtensions, butContact, butMyAccount, butLegal, butBlog, butOffers, butSearch;
	private CustomButton butBasket;
	private EditText domainInput;

	//helper objects
	private SharedPreferences prefs;
	private Typeface typeface;
	private SyncManager syncMan;
	private DataHandler handler;
	private GoogleAnalyticsTracker tracker;
	private DisplayMetrics metrics;

	//helper objects
	private User user;				//singleton class which maintains an instance of current logged in/guest user

	//data objects
	private Basket basket;
	private FileManager fileMan;
	// SharedPreferences holds its listeners weakly, so the screen keeps its own
	private OnSharedPreferenceChangeListener prefsListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		// The no-title feature must be requested before setContentView. Android throws if a window
		// feature is requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		//init view objects
		domainInput = (EditText) findViewById(R.id.domain_name);
		butBasket = (CustomButton) findViewById(R.id.but_basket);
		butContact = (Button) findViewById(R.id.but_contact_us);
		butExtensions = (Button) findViewById(R.id.but_extensions);
		butWhois = (Button) findViewById(R.id.but_whois);
		butSearch = (Button) findViewById(R.id.but_search);
		butMyAccount = (Button) findViewById(R.id.but_user_details);
		butLegal = (Button) findViewById(R.id.but_legal);
		butBlog = (Button) findViewById(R.id.but_blog);
		butOffers = (Button) findViewById(R.id.but_offers);
		syncText = (TextView) findViewById(R.id.loading_msg);

		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGRON.TTF");	//create custom font

		//init helper objects
		syncMan = new SyncManager(this);
		handler = new DataHandler();
		basket = new Basket(this);
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
		tracker = GoogleAnalyticsTracker.getInstance();
		user = User.getInstance(this);
		banner = (ImageView) findViewById(R.id.banner);
		fileMan = new FileManager();
		metrics = new DisplayMetrics();

		// The tracker is started here, before any trackEvent or trackPageView call further down.
		tracker.start(TRACKER_ID, TRACKER_UPDATE_INTERVAL, this);

		// The metrics must be filled here because the banner choice below reads densityDpi.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		//add click listener to input for 'search' button
		domainInput.setOnKeyListener(this);

		//add click listener to main menu buttons
		butBasket.setOnClickListener(this);
		butContact.setOnClickListener(this);
		butExtensions.setOnClickListener(this);
		butWhois.setOnClickListener(this);
		butSearch.setOnClickListener(this);
		butMyAccount.setOnClickListener(this);
		butLegal.setOnClickListener(this);
		butBlog.setOnClickListener(this);
		butOffers.setOnClickListener(this);
		banner.setOnClickListener(this);

		//set custom font to each button label
		butBasket.setTypeface(typeface);
		butContact.setTypeface(typeface);
		butExtensions.setTypeface(typeface);
		butWhois.setTypeface(typeface);
		butSearch.setTypeface(typeface);
		butMyAccount.setTypeface(typeface);
		butLegal.setTypeface(typeface);
		butBlog.setTypeface(typeface);
		butOffers.setTypeface(typeface);

		//add other listeners
		syncMan.setOnPriceSyncronizeListener(this);
		basket.setOnBasketChangeListener(this);

		// The count shown here comes from the local basket only, before any extension sync has
		// finished.
		updateBasketItemsCount(basket.getTotalProducts(true)); //load all local basket products

		// The listener is attached before the getBanner calls below, so a banner that loads has
		// somewhere to go. The data passed back must be a Bitmap, or the cast fails.
		fileMan.setOnActionDoneListener(new OnActionDoneListener() {

			@Override
			public void onAction(Object data) {
				banner.setImageBitmap((Bitmap)data);

			}
		});

		// Only DENSITY_HIGH gets the hd banners; every other density, higher or lower, gets the
		// standard files.
		if(metrics.densityDpi == DisplayMetrics.DENSITY_HIGH){
			Log.e(TAG, "hd");
			if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
				fileMan.getBanner("banner_home_land_hd.png"); //get landscape banner image
			}else{
				fileMan.getBanner("banner_home_hd.png"); //get portrait banner image
			}
		}else{
			if(getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_LANDSCAPE){
				fileMan.getBanner("banner_home_land.png"); //get landscape banner image
			}else{
				fileMan.getBanner("banner_home.png"); //get portrait banner image
			}
		}

		// A missing key defaults to true, so a fresh install sends the install event once. The
		// flag is then committed as false, so later launches skip it.
		if(prefs.getBoolean(KEY_IS_FIRST_INSTALL, true)){ //check if app installed first installed
			tracker.trackEvent(TRACKER_EVENT_APP_INSTALL, "PAGE", "MainScreen", 0); //send tracking event
			Editor ed = prefs.edit();
			ed.putBoolean(KEY_IS_FIRST_INSTALL, false);
			ed.commit();
		}

		// Only a change to true sends a message. Going to false, or any other key, is ignored. The
		// work is posted to the handler instead of touching views here.
		prefs.registerOnSharedPreferenceChangeListener(prefsListener = new OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if(key.equals(KEY_EXTENSIONS_LOADED)){ //when extensions cache loaded state updates
					if(sharedPreferences.getBoolean(key, false) == true){
						handler.sendEmptyMessage(MSG_EXTENSIONS_LOADED);
					}
				}
			}
		});

		tracker.trackPageView("/MainScreen");	//track activity
	}

	/**
	 * These codes are matched in DataHandler and must stay distinct.
	 */
	private final int MSG_EXTENSIONS_UPDATED_AND_LOADED = 1;
	private final int MSG_EXTENSIONS_LOADED = 2;
	private final int MSG_EXTENSIONS_UPDATE_FAILED = 3;

	@Override
	public void onSyncFinished(ArrayList<Extension> dataList) {		//on extensions sync successful
		// The cache is replaced before the message is posted, so the handler and the extensions
		// button see the new list.
		Cache.extensions = dataList; //create new data cache with loaded extensions
		handler.sendEmptyMessage(MSG_EXTENSIONS_UPDATED_AND_LOADED);
	}

	/**
	 * Created in onCreate on the UI thread, so handleMessage runs there. Sync callbacks post to it
	 * instead of changing views from their own threads.
	 */
	private class DataHandler extends Handler{	//used as interchangable for managing UI from sync threads

		@Override
		public void handleMessage(Message msg) {	//message handler
			super.handleMessage(msg);

			switch (msg.what) {
			// There is no break, so this case falls through. After the toast it runs the same
			// "loaded" steps as MSG_EXTENSIONS_LOADED.
			case MSG_EXTENSIONS_UPDATED_AND_LOADED:
				Toast.makeText(MainScreen.this, getString(R.string.extensions_loaded), Toast.LENGTH_LONG).show(); //tell user that extension were updated and loaded
			case MSG_EXTENSIONS_LOADED:
				// The extensions button opens the picker only when this is EXTENSIONS_LOADED.
				Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_LOADED;	//store loaded state
				syncText.setVisibility(View.GONE);
				//check if products in local basket:
				int productCount = basket.getTotalProducts(true);
				updateBasketItemsCount(productCount);

				break;
			case MSG_EXTENSIONS_UPDATE_FAILED:
				syncText.setVisibility(View.GONE); //hide sync 'loading' text
				Flags.EXTENSIONS_LOAD_STATE = Flags.EXTENSIONS_NOT_LOADED;	//store sync fail state
				Toast.makeText(MainScreen.this, getString(R.string.extensions_load_error), Toast.LENGTH_LONG).show(); //shwo fail msg
				break;

			default:
				break;
			}
		}

	}
	@Override
	public void onSyncFailed() {
		handler.sendEmptyMessage(MSG_EXTENSIONS_UPDATE_FAILED); //cache fail
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	//handling clicks for different buttons

		case R.id.but_search:
			Intent toSearch = new Intent(this, SearchActivity.class);	//handling button click
			// This request code must match the case in onActivityResult. It is not
			// REQUEST_CODE_SEARCH.
			startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
			break;

		case R.id.but_extensions:
			///check if extension cache loaded or not:
			if(Flags.EXTENSIONS_LOAD_STATE != Flags.EXTENSIONS_LOADED){
				Toast.makeText(MainScreen.this, getString(R.string.extensions_loading), Toast.LENGTH_LONG).show(); //if cache not yet loaded, show loading msg

			}else{ //otherwise launch PickExtension activity
				Intent pickExtensions = new Intent(this, PickExtensionsActivity.class);	//handling button click
				// This request code must match the pick extensions case in onActivityResult.
				startActivityForResult(pickExtensions, PickExtensionsActivity.REQUEST_CODE);
			}
			break;

		case R.id.but_offers:
			Intent toOffers = new Intent(this, OffersActivity.class);	//handling button click
			startActivity(toOffers);
			break;

		case R.id.but_basket:
			Intent toBasket = new Intent(this, BasketActivity.class);	//handling button click
			// This request code must match the basket case in onActivityResult.
			startActivityForResult(toBasket, BasketActivity.REQUEST_CODE);
			break;

		case R.id.but_whois:
			Intent toWhois = new Intent(this, WhoisActivity.class);	//handling button click
			startActivity(toWhois);
			break;

		case R.id.but_user_details:
			Intent toMyAccount = new Intent(this, MyAccountActivity.class);	//handling button click
			startActivity(toMyAccount);
			break;

		case R.id.but_blog:
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example/"));	//launches web browser with blog url
			startActivity(browserIntent);
			break;

		case R.id.but_contact_us:
			Intent toContact = new Intent(this, ContactActivity.class);	//handling button click
			startActivity(toContact);
			break;

		case R.id.but_legal:
			Intent toLegal = new Intent(this, LegalActivity.class);	//handling button click
			startActivity(toLegal);
			break;

		case R.id.banner:
			// This uses startActivity, not startActivityForResult, so returning from this search
			// never refreshes the basket count.
			Intent search = new Intent(this, SearchActivity.class);	//handling banner click
			startActivity(search);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		boolean isHandled = false;
		// Only ACTION_UP is handled, so one Enter press starts one search even though DOWN and UP
		// both arrive. Empty input is still sent as an empty domain.
		if((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_ENTER) && (view.getId() == R.id.domain_name)){	//user domainInput field: handle enter click 'search'
			imm.hideSoftInputFromWindow(domainInput.getWindowToken(), 0);	//when search clicked, dismiss keyboard
			Intent toSearch = new Intent(this, SearchActivity.class);	//handling button click
			toSearch.putExtra("bundle_domain", domainInput.getText().toString());
			startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
			isHandled = true;
		}
		return isHandled;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void shouldSync(int syncWhat) {

	}

	@Override
	public void onBasketChange(int items) {
		// Only the counter text changes here. The empty or full icon is set only in
		// updateBasketItemsCount.
		butBasket.setCounter(Integer.toString(items));
	}

	@Override
	public void onBasketProductAdded(Bundle product, boolean success) {

	}

	@Override
	public void onBasketProductUpdated(Bundle product, boolean success) {

	}

	@Override
	public void onBasketProductRemoved(Bundle product, boolean success) {

	}

	@Override
	public void onAddonAttached(Bundle product, Bundle addon, boolean success) {

	}

	@Override
	public void onAddonDetached(Bundle product, Bundle addon, boolean success) {

	}

	@Override
	public void onBasketSyncronized(Basket basket) {

	}




	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case SearchActivity.REQUEST_CODE: //search activity:
			// The basket changed, so the count is reread from the local basket.
			if(resultCode == SearchActivity.RESULT_CODE_BASKET_CHANGED){ //when basket items updated (item removed etc)
				updateBasketItemsCount(basket.getTotalProducts(true));
			}
			break;

		case PickExtensionsActivity.REQUEST_CODE: //pick extensions activity
			if(resultCode == MainScreen.RESULT_CODE_REFRESH_EXT_CACHE){ //user changed extension cache, using extensions picker activity
				// This result means the picker changed the extensions, so the cache is reloaded from
				// the sync manager.
				Cache.extensions = syncMan.getAllExtensions();
			}
			break;

		case BasketActivity.REQUEST_CODE: //basket activity
			if(resultCode == BasketActivity.RESULT_CODE_BASKET_CHANGED){ //when basket items updated (item removed etc)
				updateBasketItemsCount(basket.getTotalProducts(true));
			}
			break;


		default:
			break;
		}
	}

	@Override
	public void onLocalExtensionsUpdated() {

	}

	/**
	 * Update local basket counter widget
	 * @param items number of products in the local basket
	 */
	private void updateBasketItemsCount(int items){
		butBasket.setCounter(Integer.toString(items));
		// Only zero gets the empty icon. Any other value, even a negative one, shows the full
		// icon.
		if(items == 0){
			butBasket.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.basket_empty), null, null);
		}
		else
			butBasket.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.basket_full), null, null);
	}

	@Override
	public void onBannersUpdated() {

	}



	@Override
	protected void onPause() {
		// Queued analytics events are sent when the screen leaves the foreground.
		tracker.dispatch();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The tracker is stopped when the activity is destroyed.
		tracker.stop();
		super.onDestroy();
	}

	private static final int MENU_ITEM_LOGOUT = 0;
	private static final int MENU_ITEM_FAVOURITES = 1;
	private static final int MENU_ITEM_HISTORY = 2;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// getItem takes a position, not an id. MENU_ITEM_LOGOUT (0) finds this item only because
		// it is added first, so keep this add ahead of the others.
		menu.add(0, MENU_ITEM_LOGOUT, 0, "Logout").setIcon(R.drawable.icon_menu_logout);

		if(!user.isLoggedIn()){ //set login/logout item title
			menu.getItem(MENU_ITEM_LOGOUT).setTitle("Login");
		}
		else{
			menu.getItem(MENU_ITEM_LOGOUT).setTitle("Logout");
		}
		menu.add(0, MENU_ITEM_FAVOURITES, 0, "Favourites").setIcon(R.drawable.icon_menu_favourites);
		menu.add(0, MENU_ITEM_HISTORY, 0, "History").setIcon(R.drawable.icon_menu_history);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// The title is set again on close because onCreateOptionsMenu builds the menu only once.
		// After a login or logout, the next opening then shows the right title.
		if(!user.isLoggedIn()){ //set login/logout item title if user not logged in	
			menu.getItem(MENU_ITEM_LOGOUT).setTitle("Login");

		}
		else{
			menu.getItem(MENU_ITEM_LOGOUT).setTitle("Logout");
		}
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case MENU_ITEM_LOGOUT:
			if(user.isLoggedIn()){
				user.logout(); // logout from user session

				Toast.makeText(MainScreen.this, "Logout success", Toast.LENGTH_SHORT).show();
			}else{
				Intent toLogin = new Intent(MainScreen.this, LoginActivity.class); // goto login activity
				startActivity(toLogin);
			}
			break;

		case MENU_ITEM_FAVOURITES:
			Intent toFavs = new Intent(MainScreen.this, FavouritesActivity.class); // goto FavouritesActivity
			startActivity(toFavs);

			break;

		case MENU_ITEM_HISTORY:
			Intent toHistory = new Intent(MainScreen.this, HistoryActivity.class); // goto history
			startActivity(toHistory);

			break;

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

}
