/*
 * Runs the domain search screen: startSearchProcess turns typed text into a bare name plus a
 * remembered extension, and a background thread asks the API client for that name's status across
 * the cached extensions. The worker thread touches no views; it only sends message codes to the
 * handler built in onCreate, which reads the shared Cache.domainsList and switches the UI between
 * the search form, the progress indicator and the results list. Results from the configure screen,
 * the basket screen and basket sync callbacks update the in-basket flag and years of the adapter's
 * items. mainResultCode records a basket change so the back key can report it to the caller.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.adapters.DomainsListAdapter;
import com.allador.co.uk.api.APIClient;
import com.allador.co.uk.data.Cache;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Extension;
import com.allador.co.uk.interfaces.BasketChangeListener;
import com.allador.co.uk.managers.Basket;
import com.allador.co.uk.managers.HistoryManager;
import com.allador.co.uk.managers.SyncManager;
import com.allador.co.uk.util.Flags;
import com.allador.co.uk.util.Util;

import java.util.ArrayList;

public class SearchActivity extends Activity implements AdapterView.OnItemClickListener, View.OnKeyListener, View.OnClickListener, BasketChangeListener
{
	/**
	 * Intent extra key used both for incoming search text (a String, as sent by the ticket screen)
	 * and for the domain Bundle sent to the configure screen.
	 */
	public static final String BUNDLE_ITEM = "bundle_domain";
	public static final int REQUEST_CODE_CONFIG_ACTIVITY = 1;
	public static final String DOMAIN_NAME = "domain_name";
	/**
	 * The configure screen is started with REQUEST_CODE+1, which is 102.
	 */
	public static final int REQUEST_CODE = 101;
	private final String TAG = "SearchActivity";
	/**
	 * Result code the configure screen returns when the basket changed; it is also copied into
	 * mainResultCode so it can be passed back to this screen's caller.
	 */
	public static final int RESULT_CODE_BASKET_CHANGED = 3;
	
	public static final int REQUEST_CODE_CONFIG_WHOIS_ACTIVITY = 4;
	
	private DomainsListAdapter adapter;
	private APIClient api;
	private ListView domainsList;
	private ProgressBar pBar;
	private TextView pText; 
	private RelativeLayout listHolder;
	private EditText domainName, mainDomainName;
	private SyncManager syncMan;
	private ScrollView searchLayout;
	private Button butMainSearch,butToFavs, butToHistory, butBasket;
	/**
	 * -1 means there is nothing to report; it becomes RESULT_CODE_BASKET_CHANGED after the
	 * configure screen reports a change, and onKeyDown then sends it through setResult.
	 */
	private int mainResultCode;
	private InputMethodManager imm;
	private ImageView logo;
	/**
	 * Built on the UI thread in onCreate, so messages sent from the search thread are handled on
	 * the UI thread, where views may be changed.
	 */
	private Handler handler;
	private final int MSG_EXTENSION_NOT_LOADED_YET = 1;
	public static final int MSG_DOMAIN_SEARCH_ERROR = 2;
	public static final int MSG_DOMAIN_SEARCH_SUCCESS = 3;
	private HistoryManager histMan;
	private Typeface typeface;
	/**
	 * Extension split off the last searched text, empty until a search runs; the success case
	 * passes it to the adapter.
	 */
	private String extension;
	private Basket basket;
	private GoogleAnalyticsTracker tracker;
	
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Window w = getWindow(); 

        w.setFormat(PixelFormat.RGBA_8888);
        // Android requires window features to be requested before setContentView, so this must
        // stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.search_layout);
   
        api =APIClient.getInstance();
       adapter = new DomainsListAdapter(this);
       syncMan = new SyncManager(this);
      
       domainsList = (ListView) findViewById(R.id.domainsList);
       pBar = (ProgressBar) findViewById(R.id.loading_progress);
       pText = (TextView) findViewById(R.id.loading_text);
       listHolder = (RelativeLayout) findViewById(R.id.domain_list_holder);
       mainResultCode = -1;
       domainName = (EditText) findViewById(R.id.domain_name);
       searchLayout = (ScrollView) findViewById(R.id.search_layout);
       
       mainDomainName = (EditText) findViewById(R.id.main_domain_name);
       butMainSearch = (Button) findViewById(R.id.search_button);
       imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
       
       logo = (ImageView) findViewById(R.id.logo);
       butToFavs = (Button) findViewById(R.id.search_favs);
       butToHistory = (Button) findViewById(R.id.search_history);
       
       histMan = new HistoryManager(this);
       typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
       
       basket = new Basket(this);
       butBasket = (Button) findViewById(R.id.but_to_basket);
       extension = "";
       
       tracker = GoogleAnalyticsTracker.getInstance();
       // The shared analytics tracker is started here, flushed in onPause and stopped in
       // onDestroy.
       tracker.start("UA-000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);
       tracker.trackPageView("/DomainSearchScreen");

       domainsList.setOnItemClickListener(this);
       logo.setOnClickListener(this);
       butToFavs.setOnClickListener(this);
       butToHistory.setOnClickListener(this);
       domainName.setOnKeyListener(this);
       butMainSearch.setOnClickListener(this);
       mainDomainName.setOnKeyListener(this);
       
       butMainSearch.setTypeface(typeface);
       butToFavs.setTypeface(typeface);
       butToHistory.setTypeface(typeface);
       basket.setOnBasketChangeListener(this);
       butBasket.setOnClickListener(this);
       butBasket.setTypeface(typeface);
      
       handler = new Handler()
       {
    	   public void handleMessage(Message msg)
    	   {
    		   switch(msg.what)
    		   {
    		   // Extensions are not ready, so the screen is closed after the toast, leaving the
    		   // progress view it had just shown.
    		   case MSG_EXTENSION_NOT_LOADED_YET:
    			   
    			   Toast.makeText(SearchActivity.this, getString(R.string.extensions_load_in_progress), Toast.LENGTH_SHORT).show();
    			   finish();
    			   
    			   break;
    			   
    		   // Any failure, including a null hostname, puts the search form back and hides the
    		   // list and progress views.
    		   case MSG_DOMAIN_SEARCH_ERROR:
    			   
    			   Toast.makeText(SearchActivity.this, getString(R.string.domain_search_error), Toast.LENGTH_LONG).show();
    			   pBar.setVisibility(View.GONE);
    			   pText.setVisibility(View.GONE);
    			   listHolder.setVisibility(View.GONE);
    			   searchLayout.setVisibility(View.VISIBLE);
    			   
    			   break;
    			   
    		   case MSG_DOMAIN_SEARCH_SUCCESS:
    			   
    			   // The basket is refreshed from the database before the adapter is rebuilt from
    			   // Cache.domainsList, not from the list returned to the worker thread, ordered
    			   // by the sync manager's extension order.
    			   basket.syncWithDb();
    			   adapter.clear();
    			   
    			   adapter.setItems(Cache.domainsList,syncMan.getExtensionsOrder(), extension);
    			   domainsList.setAdapter(adapter);
    			   pBar.setVisibility(View.GONE);
    			   pText.setVisibility(View.GONE);
    			   searchLayout.setVisibility(View.GONE);
    			   listHolder.setVisibility(View.VISIBLE);

    			   break;
    			   
    		   }
    		   
    		   
    	   }
       };
       
       // With search text in the intent the lookup starts at once; otherwise only the search form
       // is shown.
       if(getIntent().getStringExtra(BUNDLE_ITEM) != null)
       {
    	   // Shows the raw text first; startSearchProcess then overwrites the field with the
    	   // cleaned name.
    	   domainName.setText(getIntent().getStringExtra(BUNDLE_ITEM));
    	   startSearchProcess(getIntent().getStringExtra(BUNDLE_ITEM));
    	  
       }
       else
       {

    	   pBar.setVisibility(View.GONE);
		   pText.setVisibility(View.GONE);
		   listHolder.setVisibility(View.GONE);
		   searchLayout.setVisibility(View.VISIBLE);
       }
       
    }
    
    /**
     * Called on the UI thread from onCreate, the Enter key and the search button; it changes views
     * and posts to handler, so it must run after onCreate has built both.
     */
    private void startSearchProcess(String hostname)
    {
    	if(hostname == null)
    	{
    		handler.sendEmptyMessage(MSG_DOMAIN_SEARCH_ERROR);
    	}
    	else
    	{
    		// replace removes every occurrence of the pattern, not only a prefix or suffix; the
    		// same holds for the extension below.
    		hostname = hostname.replace("www.", "");
	    	extension = Util.extractExtension(hostname);
	    	
	    	hostname = hostname.replace(extension, "");		    	
	    	// In Java \w is letters, digits and underscore, so anything other than those and
	    	// hyphens is dropped, e.g. "my site!" becomes "mysite".
	    	hostname = hostname.replaceAll("[^\\w-]", "");
	    	domainName.setText(hostname);
	    	
	    	// Hides the keyboard using the main field's window token before the progress view is
	    	// shown.
	    	imm.hideSoftInputFromWindow(mainDomainName.getWindowToken(), 0);
			pBar.setVisibility(View.VISIBLE);
			pText.setText("Loading...");
			pText.setVisibility(View.VISIBLE);
			listHolder.setVisibility(View.GONE);
			searchLayout.setVisibility(View.GONE);
	    	// Loading and not loaded both count as not ready.
	    	if((Flags.EXTENSIONS_LOAD_STATE == Flags.EXTENSIONS_NOT_LOADED) || Flags.EXTENSIONS_LOAD_STATE == Flags.EXTENSIONS_LOADING)
	    	{
	    		handler.sendEmptyMessage(MSG_EXTENSION_NOT_LOADED_YET);
	    	}
	    	else
	    	{
	    		
	    		// The anonymous Runnable can only read a final local, so the cleaned name is
	    		// copied here.
	    		final String domainInputText = hostname;
	    		
	    		// The network lookup runs off the UI thread; the thread reports back only through
	    		// handler messages, never by changing views.
	    		Thread searchThread = new Thread(new Runnable()
	    		{
					@Override
					public void run() 
					{
						ArrayList<Domain> result;
						
						// two-letter names are only searched under .uk.net
						if(domainInputText.length() == 2)
						{
							ArrayList<Extension> uk;
							uk = new ArrayList<Extension>();
							// Only the ".uk.net" extension from the sync manager is queried for
							// two-letter names.
							uk.add(syncMan.getExtensionByName(".uk.net"));
							result = api.getDomainsStatus(domainInputText, uk);
						}
						else
						{
							result = api.getDomainsStatus(domainInputText, Cache.extensions);							
						}
						
						// A null result is the only failure signal; on success the handler reads
						// the data from Cache.domainsList.
						if(result == null)
						{
							handler.sendEmptyMessage(MSG_DOMAIN_SEARCH_ERROR);
						}
						else
						{
							handler.sendEmptyMessage(MSG_DOMAIN_SEARCH_SUCCESS);							
						}
						
					}
	    		});
					
	    		searchThread.start();
	    		
	    		// The name is added to history as soon as the thread starts, before its result is
	    		// known, so failed searches are recorded too.
	    		histMan.addToHistory(hostname);
	    	}
    	}
   
	}
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// Only available domains open the configure screen. The request code REQUEST_CODE+1
		// must match the first case in onActivityResult.
		final Domain d = adapter.getItem(position); 
		if(d.isAvailable())
		{

			final Intent toConfigScreen = new Intent(this, ConfigureActivity.class);
			// The chosen domain travels as a Bundle under BUNDLE_ITEM.
			toConfigScreen.putExtra(BUNDLE_ITEM, d.toBundle());
			
			startActivityForResult(toConfigScreen, SearchActivity.REQUEST_CODE+1);
		}
		else
		{
			Toast.makeText(this, getString(R.string.domain_unavailable_error), Toast.LENGTH_LONG).show();
		}
	}

   @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	   
	   
		// The first case returns from the configure screen, and the second from the basket.
		switch(requestCode)
		{
		case SearchActivity.REQUEST_CODE+1:
			
			switch(resultCode)
			{
			// Any other result code from the configure screen leaves the list unchanged.
			case RESULT_CODE_BASKET_CHANGED:
				
				  mainResultCode = RESULT_CODE_BASKET_CHANGED;
				  // The returned domain is re-checked against the basket. The first adapter item
				  // with the same extension name gets its flag; if it is in the basket it takes
				  // the returned years, otherwise years reset to the extension's preselected year.
				  if(data.getBundleExtra("key_current_domain") != null)
				  {
					  Domain currentDomain = new Domain(data.getBundleExtra("key_current_domain"));
					  if(basket.isInBasket(currentDomain))
					  {
						  currentDomain.setInBasketValue(true);  
					  }
					  else
					  {
						  currentDomain.setInBasketValue(false);
					  }
					  for(int i = 0; i < adapter.getCount(); i ++)
					  {
						  if(adapter.getItem(i).getExtension().getName().equals(currentDomain.getExtension().getName()))
						  {
							  if(currentDomain.isInBasket())
							  {
								  adapter.getItem(i).setInBasketValue(true);
								  adapter.getItem(i).setYears(currentDomain.getYears());
							  }
							  else
							  {
								  adapter.getItem(i).setYears(currentDomain.getExtension().getPreselectedYear());
								  adapter.getItem(i).setInBasketValue(false);
							  }
							  break;
						  }
					  }
					  adapter.notifyDataSetChanged();
				  }
				
				break;
			}
			
			break;
			
		// data is null when the basket screen closes without setting a result, so nothing is
		// updated then.
		case BasketActivity.REQUEST_CODE:
			
			if(data != null)
			{
				ArrayList<String> names = data.getStringArrayListExtra("key_removed_products_name");
				String name = "";
				
				for(int i = 0; i < adapter.getCount(); i ++)
				{
					for(int j = 0; j< names.size(); j ++)
					{
						// Removed products are matched by name plus extension name, e.g. "example"
						// + ".co.uk" gives "example.co.uk".
						name = adapter.getItem(i).getName()+adapter.getItem(i).getExtension().getName();
						if(name.equals(names.get(j)))
						{
							adapter.getItem(i).setInBasketValue(false);
						}
					}			
				}
				adapter.notifyDataSetChanged();
		 }

			break;
		}
	   
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// With no basket change recorded, back behaves as usual; otherwise the result code is set
		// before finishing so the caller learns of the change.
		if((KeyEvent.KEYCODE_BACK == keyCode))
		{
			if(mainResultCode == -1)
			{
				return super.onKeyDown(keyCode, event);
			}
			else
			{
				setResult(mainResultCode);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		// Only the Enter key-up starts a search, and the field the key came from supplies the
		// text; returning false lets the field handle the key as usual.
		if((KeyEvent.ACTION_UP == event.getAction()) && (KeyEvent.KEYCODE_ENTER == keyCode))
		{
			if(v.getId() == R.id.main_domain_name)
			{
				if(mainDomainName.getText().toString().length() > 0)
				{
					startSearchProcess(mainDomainName.getText().toString());
				}
				else
				{
					Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				if(domainName.getText().toString().length() > 0)
				{
					startSearchProcess(domainName.getText().toString());
				}
				else
				{
					Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
				}
			}
		}
		return false;
		
	}

	@Override
	public void onClick(View v) 
	{
		final Intent toFavs, toHistory;
		
		switch(v.getId())
		{	
		// Goes to the home screen and closes this one.
		case R.id.logo:
			
			Intent toHome = new Intent(this, MainScreen.class);
	        startActivity(toHome);
	        finish();
			
			break;
		case R.id.search_button:
			
			// Same empty-text check as the Enter key on the main field.
			if(mainDomainName.getText().toString().length() > 0)
				{
					startSearchProcess(mainDomainName.getText().toString());
				}
				else
				{
					Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
				}
			
			break;
		case R.id.search_favs:
			
			toFavs = new Intent(this, FavouritesActivity.class);
			startActivity(toFavs);
			
			break;
			
		case R.id.search_history:
			
			toHistory = new Intent(this, HistoryActivity.class);
			startActivity(toHistory);
			break;
			
		case R.id.but_to_basket:
			
			Intent toBasket =new Intent(this,BasketActivity.class);
			// This request code must match the basket case in onActivityResult.
			startActivityForResult(toBasket, BasketActivity.REQUEST_CODE);
		}
		
	}	

	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Basket size changes are ignored here.
	 */
	@Override
	public void onBasketChange(int basketSize) 
	{

		
	}

	/**
	 * For each result, the matching basket product, looked up by name and extension name, sets the
	 * in-basket flag and years; results not in the basket are cleared.
	 */
	@Override
	public void onBasketSyncronized(Basket basket) 
	{
		for(int i = 0; i < adapter.getCount(); i ++)
		 {
			 Domain d = (Domain) basket.getProductByName(adapter.getItem(i).getName(), adapter.getItem(i).getExtension().getName());
			 if(d!=null)
			 {
				 adapter.getItem(i).setInBasketValue(true);
				 adapter.getItem(i).setYears(d.getYears());
			 }
			 else
			 {
				 adapter.getItem(i).setInBasketValue(false);
			 }
			 
		 }
		 adapter.notifyDataSetChanged();

		
	}

	@Override
	public void onBasketProductAdded(Bundle productBundle, boolean success) 
	{
	}

	@Override
	public void onBasketProductRemoved(Bundle removedItem, boolean success) 
	{
		
	}

	@Override
	public void onBasketProductUpdated(Bundle updatedItem, boolean success) 
	{
		
	}

	@Override
	public void onAddonAttached(Bundle parentBundle, Bundle addonBundle, boolean status)
	{
		
	}

	@Override
	public void onAddonDetached(Bundle parentBundle, Bundle addonBundle, boolean status)
	{
		
	}
	
	@Override
	protected void onPause()
	{
		// Sends queued analytics events whenever the screen leaves the foreground.
		tracker.dispatch();
		
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Stop the tracker when it is no longer needed.
	    tracker.stop();

		super.onDestroy();
	}


}
