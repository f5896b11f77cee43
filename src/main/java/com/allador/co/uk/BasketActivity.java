package com.allador.co.uk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;
import com.allador.co.uk.adapters.BasketAdapter;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.interfaces.BasketChangeListener;
import com.allador.co.uk.interfaces.DomainCheckListener;
import com.allador.co.uk.interfaces.OnSubitemClickListener;
import com.allador.co.uk.interfaces.PaymentListener;
import com.allador.co.uk.interfaces.RemoteActionsListener;
import com.allador.co.uk.managers.Basket;
import com.allador.co.uk.managers.SyncManager;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

/**
 * This screen contains all the information about the products added to the basket. It contains a checkout button which will initialize
 * the payment process.
 * 
 */
public class BasketActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, BasketChangeListener, OnSubitemClickListener, View.OnKeyListener, View.OnClickListener,DomainCheckListener,PaymentListener, RemoteActionsListener,DialogInterface.OnClickListener {
	// Log cat identifier
	private final String TAG = "BasketActivity";
	// This handler message will display the content of the basket to the user.
	private final int MSG_BASKET_LOADED = 1;
	// Action that identify an item in the context menu as remove item.
	private final int CTX_MENU_ITEM_REMOVE = 1;

	public static final int PAYMENT_METHOD_123_REG_CREDIT = 1;
	public static final int PAYMENT_METHOD_CREDIT_CARD = 2;

	// Result code sent back to the calling screen when the basket content has changed.
	public static final int RESULT_CODE_BASKET_CHANGED = 3;
	public static final int REQUEST_CODE = 111;

	// Key of the result extra holding the names of the products removed from the basket.
	public static final String KEY_REMOVED_PRODUCTS_NAME = "key_removed_products_name";

	// Interface elements
	private ListView listview;
	private BasketAdapter adapter;
	private EditText domainName;
	private Button butPay, butLogin;
	private TextView txtSubtotal, txtStatus, txtCredit, txtCreditCard, txtTitle,txtTotalVAT;
	private RelativeLayout lBalance, layoutLoading;
	private ImageView logo;

	private Typeface typeface;

	// Object of the class Basket, the class is responsible for managing the basket related operations
	private Basket basket;
	// Object of the class User, the class is responsible for managing the user related operations
	private User user;
	// Object of the class that has the effect to do vibration
	private Vibrator vib;
	// Object of the class that is used for dialogs
	private AlertDialog alertDialog, paymentDialog;
	// Handler used for UI and background thread communication.
	private Handler handler;

	// Information to check if the domain check is done.
	private boolean isDomainCheckDone;
	// Position of the item being processed
	private int itemPos;

	private ArrayList<Domain> pendingDomains;
	// List of removed products
	private ArrayList<String> removedProductNames;
	// Domains price synchronizer
	private SyncManager syncMan;
	// Counters for the total domains to add to the basket ( without addons ) and the number of products checked for validness
	private int totalProductsChecked, totalProductsAdded;
	private boolean isActive;
	// Background thread that loads the basket items into the list
	private Thread mainThread;
	// GA
	private GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Initialize some window properties
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.basket_layout);
		itemPos = 0;
		// Get access to the basket process
		basket = new Basket(this);
		// Get access to the listview
		listview = (ListView) findViewById(R.id.basket_list);
		// Build the listview adapter
		adapter = new BasketAdapter(this);
		// Build the text control
		domainName = (EditText) findViewById(R.id.domain_name);
		butPay = (Button) findViewById(R.id.but_basket_pay);
		txtSubtotal = (TextView) findViewById(R.id.basket_total);
		txtStatus = (TextView) findViewById(R.id.basket_status);
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		txtCredit = (TextView) findViewById(R.id.basket_credit);
		txtCreditCard = (TextView) findViewById(R.id.basket_credit_card);
		txtTitle = (TextView) findViewById(R.id.basket_title);
		butLogin = (Button) findViewById(R.id.but_basket_login);
		lBalance = (RelativeLayout) findViewById(R.id.basket_balance);
		user = User.getInstance(this);
		alertDialog = (new AlertDialog.Builder(this)).create();
		paymentDialog = (new AlertDialog.Builder(this)).create();
		isDomainCheckDone = true;
		logo = (ImageView) findViewById(R.id.logo);
		layoutLoading = (RelativeLayout) findViewById(R.id.layout_loading);
		isActive = true;
		pendingDomains = new ArrayList<Domain>();
	    txtTotalVAT=(TextView) findViewById(R.id.basket_total_with_vat);
		removedProductNames = new ArrayList<String>();
		syncMan = new SyncManager(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MSG_BASKET_LOADED:
						// An empty basket shows the status text and never attaches the adapter, so
						// the list stays blank.
						if (adapter.getCount() == 0) {
							txtStatus.setVisibility(View.VISIBLE);
							break;
						} else {
							listview.setAdapter(adapter);
							updateBasketStatus();
							txtSubtotal.setText("Subtotal \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()));
							// 20% VAT is added to the subtotal. For example, 10.00 becomes 10.00 +
							// 2.00 = 12.00, then it is rounded to two decimals.
							txtTotalVAT.setText("Total (Including VAT) \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()+basket.getTotalPrice()*0.2));

						}

						break;

				}
				
			}

		};
		// ******************* GA *******************************/
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker, dispatching every 30 seconds
		tracker.start("UA-000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/BasketScreen");
		// ******************* GA *******************************/
		
		mainResultCode = -1;
		// Syncing with the database and filling the adapter run off the UI thread. The views are
		// updated only when MSG_BASKET_LOADED reaches the handler.
		mainThread = new Thread(new Runnable() {

			public void run() {
				// Complete the basket process
				basket.syncWithDb();
				adapter.clear();

				// Google analytics related
				String orderId = Util.now();
				tracker.clearTransactions();
				// The transaction is built here but only sent on a successful payment in
				// onPaymentComplete. A failed payment clears it.
				Transaction.Builder builder = new Transaction.Builder(orderId, basket.getTotalPrice());
				builder.setStoreName("123-reg Android app");
				tracker.addTransaction(builder.build());

				for (int i = 0; i < basket.getTotalProducts(false); i++) {
					// Copy the list from the basket to the adapter, a long procedure!
					adapter.add(basket.getProduct(i));
					// Now parse all the products to add them to Analytics

					if (basket.getProduct(i) instanceof Domain) {
						Domain d = (Domain) basket.getProduct(i);
						Item.Builder itemBuilder = new Item.Builder(orderId,
								d.getName() + d.getExtension().getName() + "-" + Util.now(), d.getExtension().getPrice(d.getYears()), 1L);
						itemBuilder.setItemName(d.getName() + d.getExtension().getName() + "(" + d.getYears() + ")");
						itemBuilder.setItemCategory("Domains");
						tracker.addItem(itemBuilder.build());

						// Parse the addons now!
						for (int j = 0; j < d.getAddons().size(); j++) {
							if (d.getAddons().get(j) instanceof Whois) {
								// This is a WHOIS addOn!
								Whois wh=(Whois)d.getAddons().get(j);
								Item.Builder itemAddon = new Item.Builder(orderId,
										d.getName() + d.getExtension().getName() + "-WHOIS-" + "-" +Util.now(), 
										(wh.getYears()*wh.getPrice()), 1L);
								itemAddon.setItemName("WHOIS: " + d.getName() + d.getExtension().getName() + "(" + wh.getYears()
										+ ")");
								itemAddon.setItemCategory("WHOIS");
								tracker.addItem(itemAddon.build());
							}

						}

					}
				}
				// ******************* GA *******************************/

				// Send the event to the UI thread
				handler.sendEmptyMessage(MSG_BASKET_LOADED);

			}

		});
		
		mainThread.start();

		if (user.isLoggedIn()) {
			// If the user is logged in we display the credit related UI
			butLogin.setVisibility(View.GONE);
			lBalance.setVisibility(View.VISIBLE);
			txtCredit.setText("123-reg credit: \u00a3"
					+ (user.getCredit() != 0.0 ? Util.roundTwoDecimals(user.getCredit()) : "0.00"));
			txtCreditCard.setText("Credit card: " + (user.getLastFour() == null ? "-" : "**** **** **** " + user.getLastFour()));
		}

		// Set the font for the interface elemnts
		butPay.setTypeface(typeface);
		txtSubtotal.setTypeface(typeface);
		txtStatus.setTypeface(typeface);
		txtTitle.setTypeface(typeface);
		txtCredit.setTypeface(typeface);
		txtCreditCard.setTypeface(typeface);
		butLogin.setTypeface(typeface);
		txtTotalVAT.setTypeface(typeface);

		// Listen for user interaction, listen for on item click event
		listview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(this);
		registerForContextMenu(listview);
		basket.setOnBasketChangeListener(this);
		basket.setDomainCheckListener(this);
		adapter.setOnSubitemClickListener(this);
		domainName.setOnKeyListener(this);
		butPay.setOnClickListener(this);
		user.setPaymentListener(this);
		user.setRemoteActionsListener(this);
		logo.setOnClickListener(this);
		butLogin.setOnClickListener(this);
		// Set the pick a domain dialog
		alertDialog.setTitle(getString(R.string.basket_popup_title));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.basket_button_back), this);

	}

	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// Get the reference to the clicked product
		Product p = adapter.getItem(position);
		// itemPos tells onActivityResult which row to update when the price screen returns.
		itemPos = position;
		if (p instanceof Domain) {
			Domain d = (Domain) p;
			// Show the price screen for the top level product
			Intent toConfigPrice = new Intent(this, ConfigPriceActivity.class);
			toConfigPrice.putExtra("bundle_domain", d.toBundle());
			startActivityForResult(toConfigPrice, ConfigPriceActivity.REQUEST_CODE);

		}

	}

	public void onSubitemClick(View v, Product subItem, Product parentItem, int position) {
		vib.vibrate(30);
		// Which subitem has been clicked?
		switch (v.getId()) {
			case R.id.but_remove_item:
				adapter.removeProduct((Domain) parentItem);
				adapter.notifyDataSetChanged();
				basket.remove(parentItem);
				break;
			case R.id.item_add_addon_whois:
				// Add a copy of the default whois addon to the current main item
				Whois whois = new Whois(Util.DEFAULT_ADDON_WHOIS.toBundle());
				// Set the years of the WHOIS product to be equals with the domain one
				whois.setYears(parentItem.getYears());

				whois.setAsAddonForID(parentItem.getId());

				// Show the configuration screen
				Intent toConfigWhoisPrice = new Intent(this, ConfigPriceActivity.class);
				whois.setMaxYears(((Domain) parentItem).getExtension().getMaxYears());
				whois.setMinYears(((Domain) parentItem).getExtension().getMinYears());
				toConfigWhoisPrice.putExtra("bundle_domain", whois.toBundle());
				startActivityForResult(toConfigWhoisPrice, ConfigPriceActivity.REQUEST_CODE);
				// The row index comes from the clicked view's tag, which must hold an Integer or
				// this cast throws.
				itemPos = (Integer) v.getTag();

				break;
			case R.id.but_remove_whois:
				adapter.detachAddon(parentItem.getId(), (Whois) subItem);
				adapter.notifyDataSetChanged();
				basket.detachAddon(parentItem, subItem);
				break;
			default:
				// Copy the position of the clicked item
				itemPos = position;
				Intent toConfigPrice = new Intent(this, ConfigPriceActivity.class);
				toConfigPrice.putExtra("bundle_domain", subItem.toBundle());
				startActivityForResult(toConfigPrice, ConfigPriceActivity.REQUEST_CODE);

				break;

		}

	}

	/**
	 * Listen for key events, this is used to know when a search action is needed
	 */
	public boolean onKey(View arg0, int keyCode, KeyEvent event) {

		// If the user released the enter key and the text is not empty then do a search
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (KeyEvent.KEYCODE_ENTER == keyCode) {
				// Search for the typed domain
				Intent toSearch = new Intent(this, SearchActivity.class);
				if (domainName.getText().toString().length() > 0) {

					toSearch.putExtra("bundle_domain", domainName.getText().toString());
					startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);

				} else {
					Toast.makeText(this, "Please enter a domain name", Toast.LENGTH_SHORT).show();

				}

			} else if (KeyEvent.KEYCODE_BACK == keyCode) {
				// If the back button is pressed and the basket product list has changed then send to the main screen an ok message so it can
				// refresh the information it has
				if (mainResultCode != -1) {
					setResult(mainResultCode);
					finish();
				}

			}
		}

		return false;
	}

	// Handle results from the search and price configuration screens
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case SearchActivity.REQUEST_CODE:

				// Get domain data
				if (resultCode == RESULT_CODE_BASKET_CHANGED) {
					mainResultCode = RESULT_CODE_BASKET_CHANGED;

					// Clear the data, the basket is reloaded below
					adapter.clear();
					adapter.notifyDataSetChanged();
					
					mainThread = new Thread(new Runnable() {

						public void run() {
							// Complete the basket process
							basket.syncWithDb();
							// The adapter is already on the list, so it is refilled on the UI thread
							runOnUiThread(new Runnable() {

								public void run() {
									adapter.clear();

									for (int i = 0; i < basket.getTotalProducts(false); i++) {
										// Copy the list from the basket to the adapter, a long procedure!
										adapter.add(basket.getProduct(i));
									}

									// Send the event to the UI thread
									handler.sendEmptyMessage(MSG_BASKET_LOADED);
								}
							});

						}

					});
					
					mainThread.start();

				}

				break;
			case ConfigPriceActivity.REQUEST_CODE:
			//Here you get the information about the user selected price and update the interface.
				// Check to see if this is a valid bundle
				if (data != null && data.getBundleExtra("bundle_domain") != null) {
					Bundle receivedBundle = data.getBundleExtra("bundle_domain");
					// The user selected a different price so update the pice of this item
					// This is the case of received bundle being an addon or a main extension
					switch (receivedBundle.getInt("product_type")) {
						case Product.TYPE_DOMAIN:
							Domain currentDomain = new Domain(receivedBundle);
							// The row at itemPos takes the new price and years, and the basket
							// takes the whole domain.
							adapter.getItem(itemPos).setPrice(currentDomain.getPrice());
							adapter.getItem(itemPos).setYears(currentDomain.getYears());
							basket.updateProduct(currentDomain);
							updateBasketStatus();
							txtSubtotal.setText("Subtotal \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()));
							txtTotalVAT.setText("Total (Including VAT) \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()+basket.getTotalPrice()*0.2));
							break;
						case Product.TYPE_WHOIS:
							// If the user selected the first time an addon and if no addon already attached, attach it 
							Whois whois = new Whois(receivedBundle);
							// A WHOIS is attached only when the result code is TYPE_WHOIS and the domain
							// has no addons yet, so a domain gets at most one addon this way.
							if (resultCode == Product.TYPE_WHOIS && ((Domain) adapter.getItem(itemPos)).getAddons().size() == 0) {
								basket.attachAddon(((Domain) adapter.getItem(itemPos)), whois);
								((Domain) adapter.getItem(itemPos)).attachAddon(whois);
								
							}
							//if updating addon succesful then we need to update the whois addon in the internal list as well
							if (basket.updateAddon(whois.getAddonParentID(), whois)) {
								//Check if the target is a domain 
								if (adapter.getItem(itemPos) instanceof Domain) {
									if (((Domain) adapter.getItem(itemPos)).getAddonWHOIS() != null) {
										((Domain) adapter.getItem(itemPos)).getAddonWHOIS().setYears(whois.getYears());
										adapter.notifyDataSetChanged();
									}
								}	
							}
							
							updateBasketStatus();
							txtSubtotal.setText("Subtotal \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()));
							txtTotalVAT.setText("Total (Including VAT) \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()+basket.getTotalPrice()*0.2));

							adapter.notifyDataSetChanged();
							break;
						default:

							break;
					}
						
				}

				break;
		}
	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(1, CTX_MENU_ITEM_REMOVE, 0, getString(R.string.ctx_menu_remove));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case CTX_MENU_ITEM_REMOVE:
				// Get reference to the clicked item
				Product p = adapter.getItem(itemPos);
				basket.remove(p);
				adapter.removeAt(itemPos);
				adapter.notifyDataSetChanged();
				updateBasketStatus();
				txtSubtotal.setText("Subtotal \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()));
				txtTotalVAT.setText("Total (Including VAT) \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()+basket.getTotalPrice()*0.2));

				break;

		}
		return super.onContextItemSelected(item);
	}

	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Copy the position of the listview item, clicked item
		itemPos = position;

		// Returning false lets the long press go on to open the context menu registered for the
		// list.
		return false;
	}

	public void onBasketChange(int productCount) {

	}

	public void onBasketSyncronized(Basket basket) {

	}

	/**
	 * This even is triggered when a product has been updated
	 * 
	 * @param productBundle
	 * @param updateStatus
	 */
	public void onBasketProductUpdated(Bundle productBundle, boolean updateStatus) {
		adapter.notifyDataSetChanged();

	}

	public void onAddonAttached(Bundle parentBundle, Bundle addonBundle, boolean attached) {

	}

	public void onAddonDetached(Bundle parentBundle, Bundle addonBundle, boolean detached) {
		if (detached) {

			switch (addonBundle.getInt("product_type")) {

				case Product.TYPE_WHOIS:
					updateBasketStatus();
					txtSubtotal.setText("Subtotal \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()));
					txtTotalVAT.setText("Total (Including VAT) \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()+basket.getTotalPrice()*0.2));

					break;

			}
		}
	}

	public void onBasketProductAdded(Bundle addedProduct, boolean wasAdded) {

	}

	public void onBasketProductRemoved(Bundle removedProduct, boolean wasRemoved) {
		// The dialog is rebuilt so that buttons added by an earlier domain check are dropped. Only
		// the back button is put back.
		alertDialog = (new AlertDialog.Builder(this)).create();
		// Set the pick a domain dialog
		alertDialog.setTitle(getString(R.string.basket_popup_title));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.basket_button_back), this);
		// Add the basket product to the list that will be send as result to the
		// main screen
		Domain domain = new Domain(removedProduct);
		// The removed name is the domain name followed by its extension name, matching how names
		// are built elsewhere on this screen.
		removedProductNames.add(domain.getName() + domain.getExtension().getName());
		updateBasketStatus();
		txtSubtotal.setText("Subtotal \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()));
		txtTotalVAT.setText("Total (Including VAT) \u00a3" + Util.roundTwoDecimals(basket.getTotalPrice()+basket.getTotalPrice()*0.2));

		// mainResultCode is set only for a confirmed removal, so the caller is told to refresh
		// only then.
		if (removedProduct != null && wasRemoved) {
			mainResultCode = RESULT_CODE_BASKET_CHANGED;
			switch (removedProduct.getInt("product_type")) {
				default:
					break;

			}

		}

	}

	private void updateBasketStatus() {
		// Show the empty basket status when nothing is left to pay, and the list again once there is
		if (basket.getTotalPrice() == 0) {
			txtStatus.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);

		} else {
			txtStatus.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * -1 means the basket has not changed while this screen was open. Back then returns no result.
	 */
	private int mainResultCode;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If a domain check is in progress disable the back button
		if (!isDomainCheckDone) {
			return true;
		}
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// If the back button is pressed and the basket product list has changed then send to the main screen an ok message so it can
			// refresh the information it has
			if (mainResultCode != -1) {
				Intent data = new Intent();
				// The names of all domains removed in this session go back to the caller with the
				// changed result.
				data.putStringArrayListExtra(KEY_REMOVED_PRODUCTS_NAME, removedProductNames);
				setResult(mainResultCode, data);
				finish();
			} else {
				// Still the same if nothing has changed
				return super.onKeyDown(keyCode, event);
			}

		}

		return super.onKeyDown(keyCode, event);

	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.logo:
				// Go to main screen
				Intent toHome = new Intent(this, MainScreen.class);
				startActivity(toHome);
				finish();
				break;
			case R.id.but_basket_login:
				// Go to the login screen
				Intent toLogin = new Intent(this, LoginActivity.class);
				toLogin.putExtra("parent_activity_id", REQUEST_CODE);
				startActivity(toLogin);
				finish();
				break;
			case R.id.but_basket_pay:
				// Start the payment process
				startPaymentProcess();

				break;

		}

	}

	/**
	 * Starts the payment process: ensures that the basket is not empty and the user is logged in, then checks all the domains in the
	 * basket.
	 */
	public void startPaymentProcess() {
		if (adapter.getCount() == 0) {
			// Display message that the basket is empty
			Toast.makeText(this, "Your basket is empty.", Toast.LENGTH_LONG).show();
		} else {
			if (user.isLoggedIn()) {
				// Tell user not to close the dialog
				Toast.makeText(this, "Please wait until your products are added on 123-reg.co.uk servers...", Toast.LENGTH_LONG).show();

				// While false, the dialog is not shown by onDomainAdded. It becomes true again in
				// onDomainCheckDone.
				isDomainCheckDone = false;
				// Reset the add to cart actions counter
				totalProductsAdded = 0;
				totalProductsChecked = 0;
				// With the key cleared, onDomainChecked sends only the first available domain and
				// queues the rest.
				user.resetSessionKey();
				// Completing the payment process is disabled
				butPay.setEnabled(false);
				// Enable the progress bar for every item
				for (int i = 0; i < adapter.getCount(); i++) {
					// Each row shows a spinner until onDomainAdded finds the row with the same id
					// and turns it off.
					adapter.enableProgress(adapter.getItem(i).getId(), true, i);
				}
				adapter.notifyDataSetChanged();
				// Start checking all the domains
				basket.checkDomains();

			} else {
				// The user is not logged in to start the payment process so go to the login screen
				Intent toLogin = new Intent(this, LoginActivity.class);
				toLogin.putExtra("parent_activity_id", REQUEST_CODE);
				startActivity(toLogin);
			}
		}
	}

	public void onDomainChecked(Domain domain) {
		// Check to see if this domain is available
		if (domain != null) {
			if (domain.isAvailable()) {
				// Increase the number of products available to be added to the basket
				totalProductsChecked++;
				// If there is no session key yet, wait for it
				if (user.getSessionKey() == null && totalProductsChecked>1) {
					pendingDomains.add(domain);
				} else {
					// Add the current domain the the basket
					user.addToBasket(domain);
				}
			} else {
				// An unavailable domain gives the pay button back so the user can fix the basket
				// and try again.
				butPay.setEnabled(true);
				Toast.makeText(this, getString(R.string.basket_domain_invalid), Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * This only prepares the dialog's message and buttons. It is shown from onDomainAdded once all
	 * adds have returned, so the order is check, then add, then show.
	 */
	public void onDomainCheckDone(int productsCount, double productsTotal) {
		isDomainCheckDone = true;
		// The dialog is rebuilt so that the buttons of an earlier check are dropped
		alertDialog = (new AlertDialog.Builder(this)).create();
		alertDialog.setTitle(getString(R.string.basket_popup_title));
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.basket_button_back), this);

		// This is the complete dialog text to be shown on the popup!
		String message = "";

		//Check if total + VAT is bigger than the current user credit
		double totalWithVAT=productsTotal+productsTotal*0.2;
		// The credit check uses the total with 20% VAT on top. For example, a 50.00 basket needs
		// 60.00 of credit before the account-credit button is offered.
		if (totalWithVAT > user.getCredit()) {
			// The user has not enough credit and no credit card
			if (user.getLastFour() == null) {
				
				message = getString(R.string.basket_popup_content_not_credit);
			}
			// This message is displayed if the user has not enough 123-reg credit but
			// has credit card plus will get the second button
			else {
				// The user even has a credit card
				message = getString(R.string.basket_popup_content_no_123reg_account_cc);
				// Add the CC button
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.basket_button_name_cc), this);

			}
		}
		// If the user has enough 123-reg.co.uk credit
		else {
			// The user also has a credit card, offer both payment methods
			if (user.getLastFour() != null) {
				message += getString(R.string.basket_popup_content_cc_and_ac);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.basket_button_name_123reg_account), this);
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.basket_button_name_cc), this);
			}
			// If the user has no credit card to finish the process
			else {
				message += getString(R.string.basket_popup_content_123reg_account_no_cc);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.basket_button_name_123reg_account), this);
			}

		}

		alertDialog.setMessage(message);

	}

	/**
	 * The button constants map to payment methods as set up in onDomainCheckDone: neutral is card,
	 * positive is account credit, negative only closes the dialog.
	 */
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
			// If the user pressed the cancel button go back to the cart screen
			case AlertDialog.BUTTON_NEGATIVE:
				alertDialog.dismiss();
				break;
			case AlertDialog.BUTTON_NEUTRAL:
				user.pay(PAYMENT_METHOD_CREDIT_CARD);
				// isActive is false between onPause and onResume, so the dialog is only touched
				// while the screen is in the foreground.
				if (isActive) {
					alertDialog.dismiss();
				}
				layoutLoading.setVisibility(View.VISIBLE);
				break;
			case AlertDialog.BUTTON_POSITIVE:
				user.pay(PAYMENT_METHOD_123_REG_CREDIT);
				if (isActive) {
					alertDialog.dismiss();
				}
				layoutLoading.setVisibility(View.VISIBLE);
				break;
		}

	}

	public void onDomainAdded(boolean isSuccess, Domain domain) {
		// If there are any pending domains, add them to the basket now
		int i;
		if (pendingDomains.size() > 0) {
			for (i = 0; i < pendingDomains.size(); i++) {
				user.addToBasket(pendingDomains.get(i));
				// Remove the added domain from the pending list
				pendingDomains.remove(i);
			}

		}

		// Disable the progres bar from the corresponding item and go on!
		for (i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i).getId() == domain.getId()) {
				adapter.enableProgress(domain.getId(), false, i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
		// Count this add to cart action
		totalProductsAdded++;
		// If the current num of domains currently added is equal to the number of products checked there is no waiting
		// anymore
		if (totalProductsAdded == totalProductsChecked && isDomainCheckDone) {
			// Do not show the payment dialog with no products
			if (totalProductsAdded == 0) {
				Toast.makeText(this, getString(R.string.basket_popup_content_not_credit), Toast.LENGTH_LONG).show();
			} else {
				// Enable completing the payment process again
				butPay.setEnabled(true);
				if (isActive) {
					alertDialog.show();
				}

			}

		}

	}

	public void onPaymentComplete(boolean isSuccess, String message) {
		layoutLoading.setVisibility(View.GONE);
		if (isSuccess) {
			tracker.trackTransactions();
			// If the basket contains a .com domain and the cached price is not 9.99, store the new price
			if (basket.containsExtension(".com")) {
				// Runs for every cached ".com" entry whose one-year price is not exactly 9.99. It
				// writes 9.99 for one year through the sync manager and also into the matching
				// in-memory Price objects, so the cache agrees without a reload.
				for (int i = 0; i < Cache.extensions.size(); i++) {
					if (Cache.extensions.get(i).getName().equals(".com")&& Cache.extensions.get(i).getPrice(1)!=9.99) {
						syncMan.updateExtensionPrice(".com", 9.99, 1);
						//Update the current extension price in the cache as well
						for (int j = 0; j < Cache.extensions.get(i).getPrices().size(); j++) {
							if (Cache.extensions.get(i).getPrices().get(j).getYears() == 1) {
								Cache.extensions.get(i).getPrices().get(j).setPrice(9.99);
							}
						}
					}
				}
			}
			// The basket is emptied before the success dialog is shown. Its OK button moves to the
			// main screen and closes this one.
			basket.empty();
			paymentDialog.setTitle(getString(R.string.payment_success));
			paymentDialog.setMessage(getString(R.string.payment_success_message));
			paymentDialog.setButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Once the process is completed with success go to the main screen
					Intent toMainScreen = new Intent(BasketActivity.this, MainScreen.class);
					startActivity(toMainScreen);
					finish();

				}

			});

		} 
		else {
			tracker.clearTransactions();
			paymentDialog.setTitle(getString(R.string.payment_failed));
			//Check if this message has been sent because of missing contact details
			if(message!=null && message.equals("CONTACT_DETAILS_INCORRECT")){
				//The payment failed because the contact details are invalid
				SpannableString s = new SpannableString(getString(R.string.payment_failed_no_contact_details_message));
			
				Linkify.addLinks(s, Linkify.ALL);
					
				AlertDialog d = new AlertDialog.Builder(this)
					.setPositiveButton(android.R.string.ok, null)
					.setMessage(s)
					.create();
					
				d.show();
					
				// Make the textview clickable. Must be called after show()
				((TextView)d.findViewById(android.R.id.message)).setLinkTextColor(Color.LTGRAY);
				((TextView)d.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
				
				// This failure shows its own dialog with clickable links and returns, so the retry
				// dialog below is not shown.
				return;
			
			}
			
					paymentDialog.setButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Restart the payment process
							startPaymentProcess();
							paymentDialog.dismiss();
						}
					});
					paymentDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							paymentDialog.dismiss();

						}
					});

				

			
		}

		if (isActive) {
			paymentDialog.show();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onPause() {
		// Queued analytics hits are sent whenever the screen leaves the foreground.
		isActive = false;
		tracker.dispatch();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		tracker.stop();
		isActive = false;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		isActive = true;

		super.onResume();
	}

}
