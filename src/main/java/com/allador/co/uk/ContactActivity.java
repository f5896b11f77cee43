/*
 * Shows the contact screen and sends the user on from it: the support button opens a web page in
 * the browser, the logo returns to the main screen, and pressing Enter in the domain field starts
 * a search for the typed text. An analytics tracker is started in onCreate, records one page view,
 * is dispatched on every pause and stopped in onDestroy, so those calls follow the activity
 * lifecycle.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.api.User;

/**
 * Contact activity
 * @uses com.allador.co.uk.api.User
 */
public class ContactActivity extends Activity implements OnKeyListener , OnClickListener{
	public static final int REQUEST_CODE 				= 105;
	public static final int RESULT_CODE_TICKET_ADDED 	= 1;		// this code shows us that support ticket was added so we can transport result back
	public static final String KEY_TICKET_TRANSPORT 	= "ticket_created_bundle";	// key for transport
	
	private EditText domainName;
	private TextView txtDetails;
	private Typeface typeface;
	private ImageView logo;
	private Button  butSupport;
	
	private GoogleAnalyticsTracker tracker;
	private User user;

	private final String TAG = "ContactActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Window win = getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);			// hide the title bar
		setContentView(R.layout.contact_layout);
		logo=(ImageView) findViewById(R.id.logo);
		typeface=Typeface.createFromAsset(getAssets(), "fonts/VAGRON.TTF");
		tracker = GoogleAnalyticsTracker.getInstance();
		   
		
		
		domainName = (EditText) findViewById(R.id.domain_name);
		txtDetails=(TextView) findViewById(R.id.contact_message);
		butSupport=(Button) findViewById(R.id.open_browser);
		
		tracker.start("UA-XXXXXXX-X", MainScreen.TRACKER_UPDATE_INTERVAL, this);
	    tracker.trackPageView("/ContactScreen");
	  
	    butSupport.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hands the page to whichever app handles ACTION_VIEW for that address, usually
				// the browser.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.support-site.example/"));
				startActivity(browserIntent);
				
			}
		});
		
		domainName.setOnKeyListener(this);
		logo.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent toHome;
		// Only the logo id is handled, since the logo is the one view registered with this
		// listener; the support button has its own anonymous listener.
		switch(v.getId()){
		case R.id.logo:
			toHome=new Intent(this,MainScreen.class);
			startActivity(toHome);
			finish();
			break;	
		}
	}
	
	@Override
	protected void onPause() {
		  tracker.dispatch();
	    super.onPause();
	  }

	  @Override
	  protected void onDestroy() {
	    // Stop the tracker when it is no longer needed.
	    tracker.stop();
	    super.onDestroy();
	  }

	/**
	 * Called for both key-down and key-up, so only the Enter key-up starts a search and is
	 * consumed; every other event returns false so the field still receives typed characters.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// If the event is a key-up event on the "enter" button
        if ((event.getAction() == KeyEvent.ACTION_UP) &&
            (KeyEvent.KEYCODE_ENTER == keyCode)) {
           Intent toSearch = new Intent(this, SearchActivity.class);
           // For example, typing "shop" and pressing Enter sends "shop" under "bundle_domain"; an
           // empty field only shows a toast, yet the key is still consumed.
           if (domainName.getText().toString().length()>0){
        	   toSearch.putExtra("bundle_domain", domainName.getText().toString());
               startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
           }else{
               Toast.makeText(this, "Please enter a domain name", Toast.LENGTH_SHORT).show();
           }
          
           return true;
        }
		return false;
	}
}
