/*
 * Shows one support ticket passed in as a Bundle under TICKET_TRANSPORT: its title, message,
 * domain and a status word coloured by whether it is resolved. Without that extra it shows a toast
 * and closes at once. A search box hands typed text to SearchActivity through its BUNDLE_ITEM
 * extra, the back button closes the screen and the logo opens MainScreen. The analytics tracker is
 * started in onCreate, flushed in onPause and stopped in onDestroy.
 */
package com.allador.co.uk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.data.Ticket;

public class TicketActivity extends Activity implements View.OnClickListener, View.OnKeyListener
{

	private final String TAG = "TicketActivity";
	/**
	 * Intent extra key for the ticket Bundle, which is passed to the Ticket constructor.
	 */
	public static final String TICKET_TRANSPORT = "current_ticket_transport";
	
	private TextView txtContent, txtTitle, txtStatus,txtDomain;
	private Button butBack;
	private EditText search;
	private ImageView logo;
	private Typeface typeface;
	private Ticket currentTicket;
	private GoogleAnalyticsTracker tracker;
	
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        Window w = getWindow(); 

        w.setFormat(PixelFormat.RGBA_8888);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_ticket_layout);
        
        txtTitle = (TextView) findViewById(R.id.ticket_name);
        txtStatus = (TextView) findViewById(R.id.ticket_status);
        txtContent = (TextView) findViewById(R.id.ticket_content_text);
        txtDomain = (TextView) findViewById(R.id.ticket_domain);
        logo = (ImageView) findViewById(R.id.logo);
        search = (EditText) findViewById(R.id.domain_name);
        butBack = (Button) findViewById(R.id.ticket_back);
        typeface = Typeface.createFromAsset(getAssets(), "fonts/VAGROUN.TTF");
        
        tracker = GoogleAnalyticsTracker.getInstance();
		// Started before the ticket check, so the tracker is set up even when the screen closes at
		// once and onDestroy still calls stop.
		tracker.start("UA-000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/DisplayTicketScreen");
        
		// Listeners and text are set only when a ticket was passed; otherwise the screen finishes
		// straight away.
		if(getIntent().getBundleExtra(TICKET_TRANSPORT) != null)
		{
			
			currentTicket = new Ticket(getIntent().getBundleExtra(TICKET_TRANSPORT));
			
			txtTitle.setTypeface(typeface);
			txtContent.setTypeface(typeface);
			txtStatus.setTypeface(typeface);
	        txtDomain.setTypeface(typeface);
			butBack.setTypeface(typeface);
			
			txtTitle.setText(currentTicket.getTitle());
			txtContent.setText(currentTicket.getMessage());
			
			txtDomain.setText("Domain: "+currentTicket.getDomain());
			
			// Text and colour both follow isResolved: green for resolved, dark red otherwise.
			txtStatus.setText(currentTicket.isResolved() ? "Resolved" : "Unresolved");
			txtStatus.setTextColor(currentTicket.isResolved() ? Color.parseColor("#67932a") : Color.parseColor("#990000"));
			
			butBack.setOnClickListener(this);
			logo.setOnClickListener(this);
			search.setOnKeyListener(this);
		}
		else
		{
			Toast.makeText(this, "No ticket selected.", Toast.LENGTH_SHORT).show();
			finish();
		}
        
    }
    
   
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) 
	{
		boolean result = false;
		
		// Enter key-up is consumed (true) whether or not a search starts; every other key returns
		// false and is handled as usual.
		if(KeyEvent.ACTION_UP == event.getAction())
		{
			if((KeyEvent.KEYCODE_ENTER == keyCode))
			{
					
					final Intent toSearch = new Intent(this, SearchActivity.class);
					
					if(search.getText().toString().length() > 0)
					{
					   toSearch.putExtra(SearchActivity.BUNDLE_ITEM, search.getText().toString());
		   			   startActivity(toSearch);
					}
					else
					{
						Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
					}
			   
				result = true;
		
			}
		}
		return result;
	}

	

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
		case R.id.ticket_back:
			
			// Closes the ticket view and returns to the previous screen.
			finish();
			break;
			
		case R.id.logo:
			
			Intent toHome = new Intent(this, MainScreen.class);
	        startActivity(toHome);
	        finish();
			
			break;
			
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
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
