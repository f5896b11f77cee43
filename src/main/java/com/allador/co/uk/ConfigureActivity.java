package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Fav;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.interfaces.BasketChangeListener;
import com.allador.co.uk.interfaces.FavListener;
import com.allador.co.uk.managers.Basket;
import com.allador.co.uk.managers.FavManager;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

/**
 * Activity to configure product on basket
 * 
 * @uses 
 * 			com.allador.co.uk.data.Domain, com.allador.co.uk.data.Whois;
 * 			com.allador.co.uk.managers.Basket;
 *  	 		com.allador.co.uk.interfaces.BasketChangeListener;
 */
public class ConfigureActivity extends Activity implements OnClickListener, BasketChangeListener, OnKeyListener,FavListener {
	/**
	 * Request code callers use to start this screen. The result is resultCode with the domain
	 * bundle under KEY_CURRENT_DOMAIN.
	 */
	public static final int 	REQUEST_CODE = 102;
	public static final String 	KEY_CURRENT_DOMAIN = "key_current_domain";								// key for our domain
	
	private Button butContinue;
	private RelativeLayout butChoosePrice;
	private Button butAddToBasket;
	private Button butAddToFav;
	private Button butWhoisAddToBasket;
	private RelativeLayout butWhoisChoosePrice;
	private TextView butWhoisPrice;
	private TextView butWhoisYears;
	private ImageButton butCancel;
	
	private ImageView logo;
	private EditText domainName;
	
	private ImageView imgStatus;
	private TextView itemName;
	private TextView itemStatusText;
	private TextView itemPrice;
	private TextView itemYears;
	
	private Whois addonWHOIS;
	private Domain currentDomain;

	private GoogleAnalyticsTracker tracker;
	
	private Basket basket;																			// product basket controller
	
	private final String TAG = "ConfigureActivity";

	private FavManager favMan;
	/**
	 * Result code for the caller. It starts at 4 and becomes RESULT_CODE_BASKET_CHANGED once the
	 * domain is added, removed, repriced or the basket screen is visited, so the caller can tell
	 * whether the returned domain changed.
	 */
	private int resultCode = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		setContentView(R.layout.configure_layout);
		
		// get all our objects
		imgStatus = (ImageView) findViewById(R.id.item_status_img2);
		itemName = (TextView) findViewById(R.id.item_name2);
		itemStatusText = (TextView) findViewById(R.id.item_status_text2);
		butAddToBasket = (Button) findViewById(R.id.button_add_to_basket);
		butChoosePrice = (RelativeLayout) findViewById(R.id.item_button2);
		itemPrice = (TextView) findViewById(R.id.item_price2);
		itemYears = (TextView) findViewById(R.id.item_years2);
		
		butWhoisAddToBasket = (Button) findViewById(R.id.button_add_whois_to_basket);
		butWhoisChoosePrice = (RelativeLayout) findViewById(R.id.button_config_whois);
		butWhoisPrice = (TextView) findViewById(R.id.button_config_whois_price);
		butWhoisYears = (TextView) findViewById(R.id.button_config_whois_years);
		butCancel = (ImageButton) findViewById(R.id.config_close_button);
		
		// a copy, so the changes made here never reach the app-wide default
		addonWHOIS = new Whois(Util.DEFAULT_ADDON_WHOIS.toBundle());
		
		domainName = (EditText) findViewById(R.id.domain_name);
		butContinue = (Button) findViewById(R.id.button_continue_to_basket);
		logo =(ImageView) findViewById(R.id.logo);
		butAddToFav=(Button) findViewById(R.id.button_add_to_fav);
		
		favMan=new FavManager(this);
		
		basket = new Basket(this);																// get the instance of product basket
		
		currentDomain = new Domain(this.getIntent().getBundleExtra("bundle_domain"));			// get transported domain bundle
		tracker = GoogleAnalyticsTracker.getInstance();   
	    // The interval is the tracker's dispatch period in seconds. onPause forces a dispatch and
	    // onDestroy stops the tracker.
	    tracker.start("UA-XXXXXXX-X", MainScreen.TRACKER_UPDATE_INTERVAL, this);
	    tracker.trackPageView("/ConfigureDomainScreen");
		if (currentDomain ==null){
			setResult( resultCode );
			finish();
		}
	
		basket.setOnBasketChangeListener( this );												// listen for basket changes
		
		butContinue.setOnClickListener( this );
		domainName.setOnKeyListener(this);
		logo.setOnClickListener(this);
		butAddToFav.setOnClickListener( this );
		favMan.setFavListener(this);
		if(favMan.isFavorite(currentDomain)){
			butAddToFav.setText(getString(R.string.removeFromFav));
		}
	
		
		// before anything else we need to figure out the status of adding to basket for this product and it's WHOIS
		if ( basket.getTotalProducts( true ) > 0 ) {											// if basket is not empty
			if ( basket.isInBasket( currentDomain ) ) {											// if we have it in device basket
				butAddToBasket.setText( getString(R.string.config_screen_remove_from_basket) ); // Change text
				// From here on currentDomain is the basket's copy, so its years, price and
				// attached WHOIS are what the basket holds rather than what the caller sent.
				currentDomain = (Domain) basket.getProductByID( currentDomain.getId(), true );	// now sync our own with basket loaded from storage if needed
				butAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           // Change icon
				        getResources().getDrawable( R.drawable.basket_small_full ),
				        null, null, null);
				addonWHOIS = currentDomain.getAddonWHOIS();										// now get WHOIS for our parent domain
				
				// and for WHOIS
				if ( addonWHOIS != null ) {														// if it's not null
					butWhoisAddToBasket.setText( getText( R.string.config_screen_remove_whois_from_basket ) ); // sync UI
					butWhoisAddToBasket.setCompoundDrawablesWithIntrinsicBounds(				// sync UI
					        getResources().getDrawable( R.drawable.basket_small_full ),
					        null, null, null);
					
				} else {																		// if WHOIS is not in the basket we should still have our addon object not null with a default price to display
					butWhoisAddToBasket.setText( getText( R.string.config_screen_add_whois_to_basket ) ); // change text
					// Placeholder so price and years can still be shown. Parent ID -1 is the same
					// "not attached" value used on detach and on product removal.
					addonWHOIS = new Whois( 
							-1, 
							currentDomain.getExtension().getMinYears(),
							currentDomain.getExtension().getMaxYears(),
							Util.DEFAULT_ADDON_WHOIS.getPrice()
					);
				}
			} else {																			// if we haven't got it in device basket 
				butAddToBasket.setText( getString(R.string.config_screen_add_to_basket) );		// sync UI
				butWhoisAddToBasket.setText( getText( R.string.config_screen_add_whois_to_basket ) ); 
			}
		}
		
		// now to WHOIS settings
		if ( !currentDomain.getExtension().isAvailableWithWhois() ) {							// if our domain extension does not support WHOIS
			disableWhois();																		// we disabled WHOIS controls
		} else {
			// WHOIS years follow the domain, and the label below shows price times years. For
			// example, 2.50 for 3 years shows as £7.50.
			addonWHOIS.setYears( currentDomain.getYears() );										// otherwise set num of years for it from parent domain
		}
		
		// now populate our UI with data
		butWhoisPrice.setText( "£" +
				Util.roundTwoDecimals(addonWHOIS.getPrice() *
				addonWHOIS.getYears()));
		butWhoisYears.setText(
				Integer.toString( addonWHOIS.getYears() ) +
				( (addonWHOIS.getYears() == 1) ? " year" : " years") );
		
		// first plug recived bundle data into view
		if ( currentDomain.isAvailable() )
			imgStatus.setImageResource( R.drawable.status_available );
		else imgStatus.setImageResource( R.drawable.status_taken );
		
		// Full name is name followed by extension name. The favourites calls build the same string
		// as their key.
		itemName.setText( currentDomain.getName() +
						currentDomain.getExtension().getName() );
		itemStatusText.setText( "Status: " + 
								currentDomain.getDomainStatus() );
		itemPrice.setText( "£" + 
				Util.roundTwoDecimals(currentDomain.getPrice()) );
		itemYears.setText(
				Integer.toString(
						currentDomain.getYears())
				+ " " + ( (currentDomain.getYears()==1) ? "Year" : "Years" )
		);
		
		butAddToBasket.setOnClickListener( this );
		butChoosePrice.setOnClickListener( this );
		butWhoisAddToBasket.setOnClickListener( this );
		butWhoisChoosePrice.setOnClickListener( this );
		butCancel.setOnClickListener( this );
	}

	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {									// handle hardware key events
		// Back always returns the current domain with resultCode, so changes made here reach the
		// caller. All other keys get default handling.
		boolean result = true;
		
		switch( keyCode ) {
			case KeyEvent.KEYCODE_BACK:															// handle back key press
				Intent data = new Intent();														// get intent for result
				data.putExtra( KEY_CURRENT_DOMAIN, currentDomain.toBundle() );					// set result bundle to end previous activity with
				setResult( resultCode, data );													// transport updated domain object back to the caller
				finish();																		// end activity and return to the caller
                break;
            default:
                result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onClick( View v ) {
		
		switch( v.getId() ) {
			case R.id.logo:
				Intent toHome=new Intent(this,MainScreen.class);
				startActivity(toHome);
				finish();
				break;
			case R.id.config_close_button:
				Intent data = new Intent();														// get intent for result
				data.putExtra( KEY_CURRENT_DOMAIN, currentDomain.toBundle() );					// set result bundle to end previous activity with
				setResult( resultCode, data );													// transport updated domain object back to the caller
				finish();																		// end activity and return to the caller
				break;
			case R.id.item_button2:
				Intent toConfigPrice = new Intent(this, ConfigPriceActivity.class);
				toConfigPrice.putExtra("bundle_domain", currentDomain.toBundle());
				// Both the domain and WHOIS pickers use one request code. onActivityResult tells them
				// apart by "product_type" in the returned bundle.
				startActivityForResult(toConfigPrice, ConfigPriceActivity.REQUEST_CODE);
				break;
			case R.id.button_add_whois_to_basket:

				// Basket state is read from button labels, not from the basket. WHOIS can be
				// toggled only while the domain button does not offer "add to basket", so every
				// listener below must keep the labels in step with the basket.
				if ( !butAddToBasket.getText().toString().equals( getString( R.string.config_screen_add_to_basket ) ) ) {
					final boolean shouldRemove;													// shouldRemove will be true if we should remove item
					
					if ( !butWhoisAddToBasket.getText().toString().equals( getString( R.string.config_screen_add_whois_to_basket ) ) ) {
						shouldRemove = true;
					} else {
						shouldRemove = false;
					}
				
					// The basket call runs off the click handler. Its outcome arrives through
					// onAddonAttached or onAddonDetached, which update the labels and
					// currentDomain.
					Thread whoisThread = new Thread( new Runnable() {				// start basket update in separate thread
						
						@Override
						public void run() {
							if ( !shouldRemove ) {	// attach or detach WHOIS
								basket.attachAddon( currentDomain, addonWHOIS );	
								addonWHOIS.setAsAddonForID( currentDomain.getId() );	// set addon WHOIS to be always for current domain
							} else { 
								basket.detachAddon( currentDomain, addonWHOIS );
								addonWHOIS.setAsAddonForID( -1 );							// if WHOIS is not on basket set it's parent ID to uninitialized state
							}
						}
					} );
					
					whoisThread.start();							// start basket update thread
				}
				
				break;
			case R.id.button_config_whois:

				Intent toConfigWhoisPrice = new Intent(this, ConfigPriceActivity.class);
				// Year bounds come from the domain's extension before the WHOIS is handed to the
				// picker, so its range matches the domain.
				addonWHOIS.setMaxYears( currentDomain.getExtension().getMaxYears() );
				addonWHOIS.setMinYears( currentDomain.getExtension().getMinYears() );
				toConfigWhoisPrice.putExtra("bundle_domain", addonWHOIS.toBundle());
				startActivityForResult(toConfigWhoisPrice, ConfigPriceActivity.REQUEST_CODE);
				
				break;
			case R.id.button_add_to_basket:
				// Marked as changed even if the click ends up doing nothing, for example when the
				// domain is taken.
				resultCode = SearchActivity.RESULT_CODE_BASKET_CHANGED;
				final boolean shouldRemove;														// shouldRemove will be true if we should remove item
				
				if ( !butAddToBasket.getText().toString().equals( getString( R.string.config_screen_add_to_basket ) ) ) {
					shouldRemove = true;
				} else {
					shouldRemove = false;
				}
				
				// Removal is always allowed. Adding is allowed only for an available domain.
				if ( shouldRemove || currentDomain.isAvailable() ) {
					if ( !shouldRemove ) {	// add or remove product
						basket.addToBasket( currentDomain );	
					} else { 
						basket.remove( currentDomain );
					}
				}
				break;
			case R.id.button_add_to_fav:
				if( butAddToFav.getText().equals( getString(R.string.addToFav) )){
					favMan.addToFav(currentDomain.getName()+currentDomain.getExtension().getName());
				}else{
					favMan.removeFav(currentDomain.getName()+currentDomain.getExtension().getName());
				}
			
				break;
			case R.id.button_continue_to_basket:

				Intent toBasket = new Intent(this, BasketActivity.class);
				startActivityForResult(toBasket, BasketActivity.REQUEST_CODE);
				break;
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	public void onBasketChange(int dom_basket_count) {
	}													// Implementation for BasketChangeListener
	
	@Override
	protected void onActivityResult( int requestCode, int pResultCode, Intent data ) {			// Handle data received when returning from other activities
		
		switch( requestCode ) {
			case ConfigPriceActivity.REQUEST_CODE:												// this is ConfigPriceActivity
				// With no data or no "bundle_domain", for example when the picker is left with
				// back, nothing changes. pResultCode is not checked.
				if(   ( data != null )															// check if data passed to us is not null
				   && ( data.getBundleExtra( "bundle_domain" )
						!= null ) ) {
					Bundle bReturned = data.getBundleExtra( "bundle_domain" );
					
					switch ( bReturned.getInt( "product_type" ) ) {								// handle product types that can be retrieved
						case Product.TYPE_DOMAIN:												// domain name
							currentDomain = new Domain(data.getBundleExtra("bundle_domain"));	// get current from intent 
							itemPrice.setText( "£" + Util.roundTwoDecimals(
									currentDomain.getPrice()) );
							itemYears.setText(
									Integer.toString(currentDomain.getYears())
									+ " " + ( (currentDomain.getYears()==1) ? "Year" : "Years"));
							
							resultCode = SearchActivity.RESULT_CODE_BASKET_CHANGED;// make sure we transport modified domain instance to the caller
							
							// A WHOIS not yet in the basket follows the domain's new years. One
							// already in the basket keeps its own years.
							if ( butWhoisAddToBasket	// if whois is not in basket
								 .getText().toString()
								 .equals( getText( R.string.config_screen_add_whois_to_basket ) ) ) {
								addonWHOIS.setYears( currentDomain.getYears() ); 
								butWhoisPrice.setText( "£" +
										Util.roundTwoDecimals(addonWHOIS.getPrice() *
										addonWHOIS.getYears()));
								butWhoisYears.setText(
										Integer.toString( addonWHOIS.getYears() ) +
										( (addonWHOIS.getYears() == 1) ? " year" : " years") );
							}
							
							// now set new price and years to our UI
							butWhoisPrice.setText( "£" +
									Util.roundTwoDecimals(addonWHOIS.getPrice() *
									addonWHOIS.getYears()));
							butWhoisYears.setText(
									Integer.toString( addonWHOIS.getYears() ) +
									( (addonWHOIS.getYears() == 1) ? " year" : " years") );
							
							// Sends the new price and years to the stored basket entry.
							basket.updateProduct( currentDomain );								
							
							break;
						case Product.TYPE_WHOIS:												// WHOIS
							addonWHOIS = new Whois( bReturned );								// parse our addon WHOIS from intent
							
							// we need to check for one thing, if the id of addon is the same as id of previously assigned addon
							// it means addon in basket has been applied and we need to update
							if ( currentDomain.getAddonWHOIS() != null ) { // if there is already an addon assigned to domain
								// A matching ID means the returned WHOIS is the one already
								// attached, so both the domain and the basket are updated.
								// Otherwise only the local addonWHOIS and its labels change.
								if ( currentDomain.getAddonWHOIS().getId() == addonWHOIS.getId() ) {
									
									currentDomain.updateAddon( addonWHOIS );
									basket.updateAddon( currentDomain, addonWHOIS );

									butWhoisPrice.setText( "£" +
											Util.roundTwoDecimals(addonWHOIS.getPrice() *
											addonWHOIS.getYears() ));
									butWhoisYears.setText(
											Integer.toString( addonWHOIS.getYears() ) +
											( (addonWHOIS.getYears() == 1) ? " year" : " years") );

								} else {
									butWhoisPrice.setText( "£" +
											Util.roundTwoDecimals(addonWHOIS.getPrice() *
											addonWHOIS.getYears() ));
									butWhoisYears.setText(
											Integer.toString( addonWHOIS.getYears() ) +
											( (addonWHOIS.getYears() == 1) ? " year" : " years") );

								}
							} else {
								butWhoisPrice.setText( "£" +
										Util.roundTwoDecimals(addonWHOIS.getPrice() *
										addonWHOIS.getYears() ));
								butWhoisYears.setText(
										Integer.toString( addonWHOIS.getYears() ) +
										( (addonWHOIS.getYears() == 1) ? " year" : " years") );

							}
							
							break;
						}
					}
					
				
				break;
			case BasketActivity.REQUEST_CODE:												// on return from basket activity
				// The basket screen may have changed anything, so the domain is always sent back
				// as modified.
				resultCode = SearchActivity.RESULT_CODE_BASKET_CHANGED;// make sure we transport modified domain instance to the caller
				
				// After the basket screen, the basket decides the button state, not the labels set
				// before leaving.
				if ( !basket.isInBasket( currentDomain ) ) {									// if domain was removed on basket
					butAddToBasket.setText( getString( R.string.config_screen_add_to_basket ) );// change button label and icon accordingly
					butWhoisAddToBasket.setText( getText( R.string.config_screen_add_whois_to_basket ) );
					butAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
					        getResources().getDrawable( R.drawable.basket_small_empty ), null, null, null);
					butWhoisAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
					        getResources().getDrawable( R.drawable.basket_small_empty ), null, null, null);
					currentDomain.detachAllAddons();											// clear all addons attached
				} else { 																		// if domain is now in basket
					currentDomain = (Domain) basket.getProductByID( currentDomain.getId(), true );// now sync our own with basket loaded from storage if needed

					// No addons left means the WHOIS was removed on the basket screen.
					if ( currentDomain.getAddons().size() == 0 ) { 								// check if our addon has been removed
						butWhoisAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
						        getResources().getDrawable( R.drawable.basket_small_empty ), null, null, null);
						butWhoisAddToBasket.setText( getString( R.string.config_screen_add_whois_to_basket ) );
					} else {
						butWhoisAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
						        getResources().getDrawable( R.drawable.basket_small_full ), null, null, null);
						butWhoisAddToBasket.setText( getString(  R.string.config_screen_remove_whois_from_basket ) );
					}
				}

				break;
		}
	}

	@Override
	public void onBasketSyncronized( Basket basket ) {}										// this handler is not needed here

	@Override
	public void onBasketProductUpdated( Bundle productBundle, boolean status ) { }

	@Override
	public void onAddonAttached( Bundle parentBundle, Bundle addonBundle, boolean status ) {
		
		if ( status ) {																			// if addon was attached to basket
			currentDomain.attachAddon( addonWHOIS );											// attach it to current domain
			butWhoisAddToBasket.setText(														// now sync UI
					getText( R.string.config_screen_remove_whois_from_basket ) );				// change button label and icon accordingly
			butWhoisAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
			        getResources().getDrawable( R.drawable.basket_small_full ), null, null, null);
		} else {	// if this addon was not attached to product in basket
			butAddToBasket.setText( getString( R.string.config_screen_add_to_basket ) );		// revert button state to default
			currentDomain.setInBasketValue( false );											// we are not on basket
		}
	}

	@Override
	public void onAddonDetached( Bundle parentBundle, Bundle addonBundle, boolean status ) {
		if ( status ) {																			// add WHOIS has been removed
			butWhoisAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
			        getResources().getDrawable( R.drawable.basket_small_empty ), null, null, null);
			currentDomain.dettachAddon( addonWHOIS );											// detach WHOIS from view's domain
			butWhoisAddToBasket.setText(														// now sync UI
					getText( R.string.config_screen_add_whois_to_basket ) );					// change button label and icon accordingly

			Toast.makeText( this, "WHOIS removed", Toast.LENGTH_LONG).show();					// inform user
		}
	}

	@Override
	public void onBasketProductAdded( Bundle productBundle, boolean status ) {	// handler for product addition event
		
		if ( status ) {													// if product was added to basket
			butAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
			        getResources().getDrawable( R.drawable.basket_small_full ), null, null, null);
			butAddToBasket.setText(								// handle button
					getString( R.string.config_screen_remove_from_basket ) );
			
			resultCode = SearchActivity.RESULT_CODE_BASKET_CHANGED;	// make sure we transport modified domain instance to the caller
			currentDomain.setInBasketValue( true );
		}
	}

	@Override
	public void onBasketProductRemoved( Bundle productBundle, boolean status ) {
		if ( status ) {													// if product was removed from basket
			butAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
			        getResources().getDrawable( R.drawable.basket_small_empty ), null, null, null);
			butWhoisAddToBasket.setCompoundDrawablesWithIntrinsicBounds(                           
			        getResources().getDrawable( R.drawable.basket_small_empty ), null, null, null);
			// -1 marks the WHOIS as having no parent once its domain leaves the basket.
			addonWHOIS.setAsAddonForID( -1 );
			butAddToBasket.setText(								// handle button
					getText( R.string.config_screen_add_to_basket ) );
			butWhoisAddToBasket.setText(														// now sync UI
					getText( R.string.config_screen_add_whois_to_basket ) );					// change button label and icon accordingly

			resultCode = SearchActivity.RESULT_CODE_BASKET_CHANGED;	// make sure we transport modified domain instance to the caller
		}
	}
	
	// HELPERS
	
	private void disableWhois() {					// Hides the WHOIS controls
		butWhoisAddToBasket.setVisibility( View.GONE );
		butWhoisChoosePrice.setVisibility( View.GONE );
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		
		// Only the key-up of Enter starts a search. The extra under "bundle_domain" here holds the
		// raw typed text, not a Bundle.
		if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_ENTER==keyCode){
			Intent toSearch = new Intent(this, SearchActivity.class);
			if (domainName.getText().toString().length()>0){
				toSearch.putExtra("bundle_domain", domainName.getText().toString());
				startActivity(toSearch);
			}else{
				Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
			}
			
		}
		// Returning false leaves every key, Enter included, to the EditText's own handling.
		return false;
	}



	@Override
	public void onFavAdded(Fav addedFav) {
		if(addedFav!=null){
			butAddToFav.setText( getString( R.string.removeFromFav ) );
		}
		
	}

	@Override
	public void onAllFavsLoaded(ArrayList<Fav> allFav) {
		
	}

	@Override
	public void onAllFavsRemoved() {
		
	}

	@Override
	public void onFavRemoved(boolean isSuccess) {
		if(isSuccess){
			butAddToFav.setText(getString(R.string.addToFav));
		}
		
	}
	@Override
	protected void onPause() {
		  // Sends queued page views before the activity can be killed in the background.
		  tracker.dispatch();
	    super.onPause();
	  }

	  @Override
	  protected void onDestroy() {
	    // Stop the tracker when it is no longer needed.
	    tracker.stop();
	    super.onDestroy();
	  }
}
