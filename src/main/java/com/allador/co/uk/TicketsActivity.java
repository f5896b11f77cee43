/*
 * Shows the user's support tickets in a list, requested through the shared User object and
 * reported back through the TicketListener callbacks. onCreate registers this screen as the
 * listener and asks for all tickets. onTicketsLoaded fills the TicketAdapter and swaps the loading
 * views for the list. The recheck button marks every row as loading, and onTicketChecked clears
 * each row as its result comes back. A menu entry opens the ticket creation screen, and the
 * created ticket is appended in onActivityResult; tapping a row opens the ticket detail screen
 * with the ticket packed into a Bundle.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.allador.co.uk.adapters.TicketAdapter;
import com.allador.co.uk.api.User;
import com.allador.co.uk.data.Ticket;
import com.allador.co.uk.interfaces.TicketListener;
import com.allador.co.uk.managers.DatabaseManager;

import java.util.ArrayList;

public class TicketsActivity extends Activity implements TicketListener, View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener{
	
	private final String TAG = "TicketsActivity";
	
	private TextView txtLoading, txtTitle;
	private ProgressBar pBarLoading;
	private ListView ticketsList;
	private TicketAdapter adapter;
	private Button butRecheck, butBack;
	private User user;
	private EditText search;
	private ImageView logo;
	private GoogleAnalyticsTracker tracker;
	private Typeface typeface;
	private DatabaseManager dbMan;
	
	public static final int REQUEST_CODE = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window win = this.getWindow();
		win.setFormat(PixelFormat.RGBA_8888);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// window features requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_tickets_layout);
		
		user = User.getInstance(this);
		adapter = new TicketAdapter(this);
		ticketsList = (ListView)findViewById(R.id.tickets_items_list);
		txtLoading = (TextView)findViewById(R.id.loading_text);
		pBarLoading = (ProgressBar)findViewById(R.id.loading_progress);
		butRecheck = (Button)findViewById(R.id.but_recheck);
		butBack = (Button)findViewById(R.id.but_back);
		search = (EditText)findViewById(R.id.domain_name);
		logo = (ImageView)findViewById(R.id.logo);
		txtTitle = (TextView)findViewById(R.id.tickets_title);
		
		typeface = Typeface.createFromAsset( getAssets(), "fonts/VAGROUN.TTF" );
		tracker = GoogleAnalyticsTracker.getInstance();
		dbMan = DatabaseManager.getInstance(this);
		
		// The tracker started here is flushed in onPause and stopped in onDestroy, so both of
		// those calls depend on this start.
		tracker.start("UA-0000000-0", MainScreen.TRACKER_UPDATE_INTERVAL, this);
		tracker.trackPageView("/ShowAllTicketsScreen");
		
		// The listener is registered before getAllTickets so the loaded list is delivered to this
		// screen's onTicketsLoaded.
		user.setTicketListener(this);
		butBack.setOnClickListener(this);
		butRecheck.setOnClickListener(this);
		logo.setOnClickListener(this);
		// Recheck stays disabled until at least one ticket is shown, either in onTicketsLoaded or
		// in onActivityResult.
		butRecheck.setEnabled(false);
		user.getAllTickets();
		search.setOnKeyListener(this);
		ticketsList.setOnItemClickListener(this);
		butRecheck.setTypeface(typeface);
		butBack.setTypeface(typeface);
		txtTitle.setTypeface(typeface);
		txtLoading.setTypeface(typeface);
		
	}

	@Override
	public void onTicketsLoaded(ArrayList<Ticket> ticketList) {
		// Tickets are appended to whatever the adapter already holds, and the list is attached and
		// shown only when the total is above zero. For example, three loaded tickets give a count
		// of 3, hide the progress bar and text, show the list and enable recheck. An empty list or
		// null leaves the list hidden and the loading text reading "No tickets."
		if(ticketList != null){
			for(int i = 0; i<ticketList.size(); i++){
				adapter.addItem(ticketList.get(i));
			}
			if(adapter.getCount() > 0){
				ticketsList.setAdapter(adapter);
				pBarLoading.setVisibility(View.GONE);
				txtLoading.setVisibility(View.GONE);
				ticketsList.setVisibility(View.VISIBLE);
				butRecheck.setEnabled(true);
			}else{
				pBarLoading.setVisibility(View.GONE);
				txtLoading.setText("No tickets.");
			}
			
		}else{
			pBarLoading.setVisibility(View.GONE);
			txtLoading.setText("No tickets.");
		}
		
	}

	/**
	 * Nothing happens here; this screen adds newly created tickets in onActivityResult.
	 */
	@Override
	public void onTicketCreated(boolean status, Ticket ticket) {
		
	}

	@Override
	public void onClick(View v) {
	    switch(v.getId()){
		    case R.id.but_back:{
				finish();
		    }break;
		    
		    case R.id.but_recheck:{
		    	// Every row is flagged as loading and the list is redrawn after the recheck
		    	// request, so each row shows a busy state until onTicketChecked clears it.
		    	for(int i = 0; i<adapter.getCount(); i++){
		    		adapter.getItem(i).setLoading(true);
		    	}
		    	// The ticket form takes the listener while it is open, so it is taken back here.
		    	user.setTicketListener(this);
		    	user.reCheckTickets(adapter.getItems());
		    	adapter.notifyDataSetChanged();
		    }break;
		    
		    case R.id.logo:{
				Intent toHome = new Intent(this, MainScreen.class);
				startActivity(toHome);
				finish();
		    }break;
	    }
		
	}

	@Override
	public void onTicketChecked(Ticket ticket) {
		// Rows are matched by id, and the first match has its loading flag cleared. Only a
		// resolved result is copied into the row and saved through updateTicketStatus, so an
		// unresolved result never sets a row back to unresolved. The early return leaves every
		// other row loading until its own callback arrives.
		if(ticket != null){
			for(int i = 0; i<adapter.getCount(); i++){
				if(adapter.getItem(i).getId() == ticket.getId()){
					adapter.getItem(i).setLoading(false);
					if(ticket.isResolved()){
						adapter.getItem(i).setResolved(ticket.isResolved());
						user.updateTicketStatus(true, ticket.getId());
					}
					adapter.notifyDataSetChanged();
					return;
				}
			} 
		}else{
			Toast.makeText(this, "Your tickets cannot be verified. Please check your Internet connetion.", Toast.LENGTH_LONG).show();
			for(int i = 0; i<adapter.getCount(); i++){
				adapter.getItem(i).setLoading(false);
			}
			adapter.notifyDataSetChanged();
			return;
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter released in the domain search box does anything: non-empty text opens the
		// search screen with the text as bundle_domain, and empty text shows a length error.
		// Returning false leaves the key event unconsumed so the text field still handles it.
		switch(v.getId()){
			
			case R.id.domain_name: {
				if (event.getAction() == KeyEvent.ACTION_UP && KeyEvent.KEYCODE_ENTER == keyCode) {
					Intent toSearch = new Intent(this, SearchActivity.class);
					if(search.getText().toString().length() > 0){
						toSearch.putExtra("bundle_domain", search.getText().toString());
						startActivityForResult(toSearch, SearchActivity.REQUEST_CODE);
					}else{
						Toast.makeText(this, getString(R.string.domain_length_error), Toast.LENGTH_SHORT).show();
					}
				}
			} break;
		}
	    return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// The parameter named adapter hides the field, so the field is reached through this.
		Ticket t = this.adapter.getItem(position);
	
		Intent toTicketActivity = new Intent(this, TicketActivity.class);
		toTicketActivity.putExtra("current_ticket_transport", t.toBundle());
		startActivity(toTicketActivity);
		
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
	
	/**
	 * Menu ids start at Menu.FIRST; only the add-ticket item is put into the menu.
	 */
	private final int MENU_ITEM_ADD_TICKET = Menu.FIRST,
					  MENU_ITEM_DELETE_ALL_TICKETS = Menu.FIRST+1;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ITEM_ADD_TICKET, Menu.NONE, "Add ticket").setIcon(R.drawable.icon_menu_select_all);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ITEM_ADD_TICKET:
				Intent toCreateTicket = new Intent(this, ContactActivityT.class);
				// This request code is matched in onActivityResult.
				startActivityForResult(toCreateTicket, ContactActivityT.REQUEST_CODE);
				break;
			
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the ticket creation request code is handled, and only with the ticket-added result
		// and non-null data; any other result is ignored.
		switch(requestCode){
			// result of the ticket creation screen
			case ContactActivityT.REQUEST_CODE:{
				if(resultCode == ContactActivityT.RESULT_CODE_TICKET_ADDED && data!= null){
					Ticket t = new Ticket(data.getBundleExtra("ticket_created_bundle"));
					// If the list was still empty, as after "No tickets.", it is attached and
					// shown the same way onTicketsLoaded does it before the first ticket is added.
					if(adapter.getCount() == 0){
						ticketsList.setAdapter(adapter);
						pBarLoading.setVisibility(View.GONE);
						txtLoading.setVisibility(View.GONE);
						ticketsList.setVisibility(View.VISIBLE);
						butRecheck.setEnabled(true);
					}
					adapter.addItem(t);
					adapter.notifyDataSetChanged();
				}
			}break;
		}
	}
}
