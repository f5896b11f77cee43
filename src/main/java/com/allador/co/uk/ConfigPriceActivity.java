/*
 * Lets the user choose a registration term for a domain or a whois product passed in through the
 * intent, then returns the updated product to the calling activity. onCreate rebuilds the product
 * from the received bundle, fills the PriceAdapter with the allowed terms and finds the row to
 * preselect. Row taps move adapter_position, and Continue copies that row back into the product
 * before finishing with a result. A search box, a home logo and an analytics tracker are also
 * handled; the tracker is started in onCreate, dispatched in onPause and stopped in onDestroy.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.adapters.PriceAdapter;
import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Price;
import com.allador.co.uk.data.Product;
import com.allador.co.uk.data.Whois;

public class ConfigPriceActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, View.OnKeyListener{

	private final String TAG = "ConfigPrice";
	public static final int REQUEST_CODE = 103;
	
	private ListView priceList;
	private TextView extName;
	private PriceAdapter priceAdapter;

	private Whois currentWhois;
	private Domain currentDomain;
	private Button but_continue, but_back;
	private Bundle receivedBundle;
	/**
	 * adapter_position is the adapter row Continue reads; it starts at the preselected row, or 0,
	 * and then follows the last tapped row.
	 */
	private int adapter_position = 0, preselectedYear = 0;
	private EditText domainName;
	private ImageView logo;
	private Typeface typeface;
	private GoogleAnalyticsTracker tracker;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = getWindow();
	    win.setFormat(PixelFormat.RGBA_8888);
	    // requestWindowFeature has to run before setContentView, which Android requires for window
	    // features.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);

	    
		setContentView(R.layout.config_price_layout);

		extName = (TextView)findViewById(R.id.price_extension_name);
		but_continue = (Button)findViewById(R.id.cp_but_continue);
		but_back = (Button)findViewById(R.id.cp_but_back);
		priceAdapter = new PriceAdapter(this);
		priceList = (ListView)findViewById(R.id.price_list);
		receivedBundle = this.getIntent().getBundleExtra("bundle_domain");
		
		domainName = (EditText)findViewById(R.id.domain_name);
		logo = (ImageView)findViewById(R.id.logo);
		
		typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");	
		//google analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXX-X", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/BasketScreen");
		
		priceList.setOnItemClickListener(this);
		but_continue.setOnClickListener(this);
		but_back.setOnClickListener(this);
		domainName.setOnKeyListener(this);
		logo.setOnClickListener(this);
		
		but_back.setTypeface(typeface);
		but_continue.setTypeface(typeface);
		
		priceAdapter.clear();
		
		// TYPE_DOMAIN builds a Domain and TYPE_WHOIS a Whois. Any other value leaves both null, so
		// Continue does nothing. A missing "bundle_domain" extra fails here.
		switch(receivedBundle.getInt("product_type")){
			case Product.TYPE_DOMAIN:
				currentDomain = new Domain(receivedBundle);
				// Only terms of 1, 2, 3, 5 or 10 years are listed; an extension priced for 1, 4
				// and 5 years shows two rows, 1 and 5.
				for(int i = 0; i < currentDomain.getExtension().getPrices().size(); i++){
					Price p = currentDomain.getExtension().getPrices().get(i);
					if(p.getYears() == 1 || p.getYears() == 2 || p.getYears() == 3 || p.getYears() == 5 || p.getYears() == 10)
						priceAdapter.add(p);
				}
							
				// A name with no dot gets the extension name appended with no separator added; a
				// name that already contains a dot is shown unchanged.
				if(currentDomain.getName().indexOf(".") == -1)	
					extName.setText(currentDomain.getName()+currentDomain.getExtension().getName());
				else
					extName.setText(currentDomain.getName());
				
				//pre-select the year for the selected domain
				preselectedYear = currentDomain.getYears() == 0 ? currentDomain.getExtension().getPreselectedYear() : currentDomain.getYears();
				
				break;
			case Product.TYPE_WHOIS:
				currentWhois = new Whois(receivedBundle);
				extName.setText(currentWhois.getName());
				// Whois rows are built from minYears to maxYears with the same term filter, each
				// priced as years times the unit price; min 1, max 4 and unit 2.50 give rows 1 at
				// 2.50, 2 at 5.00 and 3 at 7.50.
				for(int i = currentWhois.getMinYears(); i <= currentWhois.getMaxYears(); i++){
					if(i == 1 || i==2 || i == 3 || i == 5 || i == 10)
						priceAdapter.add(new Price(i, (i*currentWhois.getPrice())));
				}
				//pre-select the year for the selected whois
				preselectedYear = currentWhois.getYears();
				break;
		}
		
		// The adapter is attached once; later passes only refresh the list.
		if(priceList.getAdapter() == null)
			priceList.setAdapter(priceAdapter);
		else
			priceAdapter.notifyDataSetChanged();
		
		adapter_position = priceAdapter.setPreselectedYear(preselectedYear) ;
		
		// A result of -1 from setPreselectedYear falls back to row 0, so Continue then uses the
		// first listed term.
		if(adapter_position == -1)
		{
			adapter_position = 0;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long itemid) {
		priceAdapter.toggleSelection(position);
		// adapter_position follows the last tap whatever toggleSelection does to the highlight.
		adapter_position = position;
	}

	@Override
	public void onClick(View view) {
		Intent toPrevActivity = null;
		switch(view.getId()){
			case R.id.logo:
				Intent toHome = new Intent(this, MainScreen.class);
		        startActivity(toHome);
		        // Finishing keeps this screen off the back stack under the home screen.
		        finish();
				break;
			case R.id.cp_but_back: finish(); break;
			case R.id.cp_but_continue: 
				if(currentDomain != null){
					// For a domain both the years and the price come from the chosen row.
					Price p = priceAdapter.getItem(adapter_position);
					currentDomain.setYears(p.getYears());
					currentDomain.setPrice(p.getPrice());
					
					toPrevActivity = new Intent();
					toPrevActivity.putExtra("bundle_domain", currentDomain.toBundle());

					// The result code is the product type, so the caller knows whether the
					// "bundle_domain" extra holds a Domain or a Whois.
					setResult(Product.TYPE_DOMAIN, toPrevActivity);
					finish();
				}else{
					if(currentWhois != null){
						Price pWhois = priceAdapter.getItem(adapter_position);
						// Only the years are copied here; the whois keeps the price it arrived
						// with.
						currentWhois.setYears(pWhois.getYears());
						
						toPrevActivity = new Intent();
						toPrevActivity.putExtra("bundle_domain", currentWhois.toBundle());
						setResult(Product.TYPE_WHOIS, toPrevActivity);
						finish();
					}
				}
				break;
		}
	}

	@Override
	public boolean onKey(View view, int keyCode, KeyEvent event) {
		// Reacts only when Enter is released; returning false still lets the EditText handle the
		// key itself.
		if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_ENTER == keyCode) {
			Intent toSearch = new Intent(this, SearchActivity.class);
			if(domainName.getText().toString().length() > 0){
				// The typed text goes under "bundle_domain" as a plain String, unlike the Bundle
				// this activity reads under the same key.
				toSearch.putExtra("bundle_domain", domainName.getText().toString());
				startActivity(toSearch);
			}else
				Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
		}
		return false;		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onPause() {
		// Queued analytics hits are sent each time the screen pauses.
		tracker.dispatch();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Stops the tracker session that onCreate started.
		tracker.stop();
		super.onDestroy();
	}
}
