/*
 * Keeps one shared account object for the app and runs each server or database request on a new
 * background thread. Each worker parses its reply into this object's fields or a Message, then
 * posts a numbered message to one Handler. The Handler passes it to whichever listener is
 * registered for that kind of result. login stores the credentials that the domain, basket,
 * payment and ticket calls reuse. The first basket add that returns a key opens a session, which
 * later adds and pay reuse until resetSessionKey clears it.
 */
package com.allador.co.uk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.allador.co.uk.data.Domain;
import com.allador.co.uk.data.Ticket;
import com.allador.co.uk.interfaces.PaymentListener;
import com.allador.co.uk.interfaces.RemoteActionsListener;
import com.allador.co.uk.interfaces.TicketListener;
import com.allador.co.uk.interfaces.UserActionsListener;
import com.allador.co.uk.managers.DatabaseManager;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User {
	private String userName; // server credentials
	private String password; // server credentials
	private boolean isLoggedIn;
	private UserActionsListener userActionsListener;
	private Handler handler;
	private final String TAG = "User";
	/**
	 * Built lazily by getInstance. Only the Context given on the first call reaches the database
	 * manager; later contexts are ignored.
	 */
	private static User instance;
	private APIClient api;
	/**
	 * Remote basket session. It stays null until the first basket add returns a key, and pay makes
	 * no request while it is null.
	 */
	private String sessionKey;
	private PaymentListener userPaymentListener;
	private RemoteActionsListener userRemoteActionsListener;
	/**
	 * Card ending read at login, or null when the server reports none.
	 */
	private String last4Digits;
	/**
	 * Values of Message.what. Each worker posts one of these, and the Handler switch maps it to a
	 * listener method; 8 and 13 both reach onDomainAdded, with true and false.
	 */
	private final int MSG_LOG_IN_ERROR = 1, MSG_LOG_IN_SUCCESS = 2, MSG_WHOIS_RECEIVED = 3,
			MSG_GET_DOMAINS_ERROR = 4, MSG_GET_DOMAINS_SUCCESS = 5, MSG_PAYMENT_SUCCEED = 6,
			MSG_PAYMENT_ERROR = 7, MSG_PRODUCT_ADDED_TO_REMOTE_BASKET_SUCCESS = 8,
			MSG_CREATE_TICKET_FAILED = 9, MSG_CREATE_TICKET_SUCCESS = 10,
			MSG_TICKETS_LOADED = 11, MSG_TICKET_CHECKED = 12 , MSG_PRODUCT_ADDED_TO_REMOTE_BASKET_FAILED = 13;
	private TicketListener userTickeListener;
	private DatabaseManager dbMan; 
	/**
	 * Profile fields start empty and credit at 0, so the getters return defined values before a
	 * login fills them in.
	 */
	private User(Context ctx) {
		api = APIClient.getInstance();
		fName = "";
		sName = "";
		email = "";
		credit = 0;
		last4Digits = null;
		dbMan = DatabaseManager.getInstance(ctx);
		// The no-argument Handler binds to the Looper of the thread that first calls getInstance,
		// so every listener callback runs on that thread. Listeners are read when the message is
		// delivered, and a null listener drops the result.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// The stored credentials are wiped even when no listener is set, so later calls
				// don't reuse a rejected pair.
				case MSG_LOG_IN_ERROR:
					if (userActionsListener != null) {
						userActionsListener.onUserLogIn(false);
						isLoggedIn = false;
					}
					userName = "";
					password = "";
					break;
				case MSG_LOG_IN_SUCCESS:

					isLoggedIn = true;
					if (userActionsListener != null) {
						userActionsListener.onUserLogIn(true);
					}
					break;
				case MSG_WHOIS_RECEIVED:
					if (userActionsListener != null) {
						userActionsListener.onWhoisReceived((String) msg.obj);
					}
					break;
				case MSG_GET_DOMAINS_ERROR:
					if (userActionsListener != null) {

						userActionsListener.onUserDomainsLoaded(null);
					}
					break;
				case MSG_GET_DOMAINS_SUCCESS:
					if (userActionsListener != null) {

						userActionsListener.onUserDomainsLoaded((ArrayList<Pair<String, String>>) msg.obj);
					}
					break;
				case MSG_PAYMENT_SUCCEED:
					if (userPaymentListener != null) {

						userPaymentListener.onPaymentComplete(true, (String) msg.obj);
					}
					break;
				case MSG_PAYMENT_ERROR:
					if (userPaymentListener != null) {

						userPaymentListener.onPaymentComplete(false, (String) msg.obj);
					}
					break;
				case MSG_PRODUCT_ADDED_TO_REMOTE_BASKET_SUCCESS:
					if(userRemoteActionsListener != null){
						userRemoteActionsListener.onDomainAdded(true, (Domain) msg.obj);
					}
					break;
				case MSG_CREATE_TICKET_FAILED:
					if(userTickeListener != null){
						userTickeListener.onTicketCreated(false, null);
					}
					break;
				case MSG_CREATE_TICKET_SUCCESS:
					if(userTickeListener != null){
						userTickeListener.onTicketCreated(true, (Ticket) msg.obj);
					}
					break;
				case MSG_TICKETS_LOADED:
					if(userTickeListener != null){
						userTickeListener.onTicketsLoaded((ArrayList<Ticket>) msg.obj);
					}
					break;
				case MSG_TICKET_CHECKED:
					if(userTickeListener != null){
						userTickeListener.onTicketChecked((Ticket) msg.obj);
					}
					break;
				case MSG_PRODUCT_ADDED_TO_REMOTE_BASKET_FAILED:
					if(userRemoteActionsListener != null){
						userRemoteActionsListener.onDomainAdded(false, (Domain) msg.obj);
					}
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * The first call builds the instance along with its Handler; every later call returns that
	 * same object whatever ctx is passed.
	 */
	public static User getInstance(Context ctx) {
		if (instance == null) {
			instance = new User(ctx);
		}
		return instance;
	}
	
	public String getLastFour(){
		
		return last4Digits;
	}

	/**
	 * Credentials are stored before the request starts, so calls made right after see them, and
	 * the error branch clears them again. A null response, or any missing field among fname,
	 * sname, email, creditbalance and lastfour, is reported as a failed login.
	 */
	public void login(String pUserName, String pUserPassword) {
		userName = pUserName;
		password = pUserPassword;
		Thread loginThread = new Thread(new Runnable() {

			@Override
			public void run() {
				String response = api.login(pUserName, pUserPassword);

				if (response == null) {
					handler.sendEmptyMessage(MSG_LOG_IN_ERROR);
				} else {
					try {
						JSONObject jsonObj = new JSONObject(response)
								.getJSONObject("json");
						if (response != null) {
							fName = jsonObj.getString("fname");
							sName = jsonObj.getString("sname");
							email = jsonObj.getString("email");
							credit = jsonObj.getDouble("creditbalance");
							last4Digits = jsonObj.getString("lastfour");
							// The text null means there is no stored card, so getLastFour returns
							// null in that case.
							if(last4Digits.equals("null")){
								last4Digits = null;
							}
							handler.sendEmptyMessage(MSG_LOG_IN_SUCCESS);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_LOG_IN_ERROR);
					}
				}
			}

		});
		loginThread.start();
	}

	public void setActionsListener(UserActionsListener listener) {
		userActionsListener = listener;
	}

	public UserActionsListener getActionsListener() {
		return userActionsListener;
	}

	public String getName() {
		return userName;
	}

	private String fName, sName, email;
	private double credit;

	public String getfName() {
		return fName;
	}

	public String getsName() {
		return sName;
	}

	public double getCredit() {
		return credit;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	/**
	 * Sends the domain as a single name-value pair with empty credentials. Whatever the API
	 * returns, null included, is passed unchanged to onWhoisReceived.
	 */
	public void getWhois(String domainName) {
		Thread getWhoisThread = new Thread(new Runnable() {

			@Override
			public void run() {

				BasicNameValuePair domainPair = new BasicNameValuePair("domain" ,
						domainName);
				String whoisData = api.getWhois("", "",domainPair );
				Message msg = new Message();
				msg.what = MSG_WHOIS_RECEIVED;
				msg.obj = whoisData;
				handler.sendMessage(msg);
			}

		});
		getWhoisThread.start();
	}

	/**
	 * Uses the stored credentials. A null response, an is_success other than 1, or one malformed
	 * entry each end in onUserDomainsLoaded(null), never a partial list.
	 */
	public void getDomains() {

		Thread tGetDomains = new Thread(new Runnable() {
		
			

			@Override
			public void run() {
				String response = api.getUserDomains(userName, password);

				if (response == null) {
					handler.sendEmptyMessage(MSG_GET_DOMAINS_ERROR);
				} else {
					try {
						JSONObject jsonObj = new JSONObject(response)
						.getJSONObject("json");
						int success = jsonObj.getInt("is_success");
						if(success == 1){
							JSONArray domains = jsonObj.getJSONArray("domains");
		
							Pair<String, String> pair;
							// Each pair is (domain, expiry_date), kept in server order; for
							// example, two array entries give a two-item list.
							ArrayList<Pair<String, String>> doms = new ArrayList<>();
							for (int i = 0; i < domains.length(); i++) {
								JSONObject domObj = domains.getJSONObject(i);
								 pair = new Pair<String, String>(domObj.getString("domain"),
										domObj.getString("expiry_date"));
								doms.add(pair);
							}
							Message msg = new Message();
							msg.obj = doms;
							msg.what = MSG_GET_DOMAINS_SUCCESS;
							// Posted at the front of the queue, so the list is delivered ahead of
							// messages that are already waiting.
							handler.sendMessageAtFrontOfQueue(msg);
						}
						else{
							handler.sendEmptyMessage(MSG_GET_DOMAINS_ERROR);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MSG_GET_DOMAINS_ERROR);
					}
				}
			}
		});
		tGetDomains.start();
	}
	/**
	 * Reports success when the API call returned a non-null key. The Domain travels in the
	 * message, so the listener can tell which add finished.
	 */
	public synchronized void addToBasket(Domain domain){
		Thread tAdd = new Thread(new Runnable() {
			Domain domain_;
			@Override
			public void run() {
				String tempSessionKey = null;
				// One add at a time reads and opens the session, so adds started before it exists
				// all go into the one remote basket
				synchronized(api){
					if(sessionKey == null){
						// no session yet: the returned key opens a new one
						tempSessionKey = api.addToBasket(domain_, userName, password, sessionKey);
						sessionKey = tempSessionKey;
					}else{
						// Later adds pass the existing key. Only whether the returned value is
						// non-null decides success; the value itself is not stored.
						tempSessionKey = api.addToBasket(domain_, userName, password, sessionKey);
					}
				}
				Message msg = new Message();
				msg.obj = domain_;
				if(tempSessionKey != null){
					msg.what = MSG_PRODUCT_ADDED_TO_REMOTE_BASKET_SUCCESS;
				}else{
					msg.what = MSG_PRODUCT_ADDED_TO_REMOTE_BASKET_FAILED;
				}
				
				handler.sendMessage(msg);
				
			}
			
			// Copies the argument into the runnable before the thread starts and returns it, so it
			// can be passed straight to the Thread constructor.
			public Runnable init(Domain domain){
				domain_ = domain;
				return this;
			}
		}.init(domain)
				);
		tAdd.start();
	}
	public void setPaymentListener(PaymentListener listener){
		userPaymentListener = listener;
		
	}

	public void setRemoteActionsListener(RemoteActionsListener listener) {
		userRemoteActionsListener = listener;
	}

	public void setTicketListener(TicketListener listener) {
		userTickeListener = listener;
	}
	
	/**
	 * A paymentMethod of 1 pays from account credit, and any other value pays by card. Without a
	 * session key no request is made, and the error listener gets CONTACT_DETAILS_INCORRECT.
	 * Success needs is_success equal to 1, and the server's message goes to the listener either
	 * way.
	 */
	public void pay(final int paymentMethod){
		Thread tPay = new Thread(new Runnable() {
			
			@Override
			public void run() {
				Message msg = new Message();
				String payMethod;
				String payError;
				int payStatus;
				if(sessionKey == null){
					payStatus = 0;
					payError = "CONTACT_DETAILS_INCORRECT";
				}else{
					if(paymentMethod == 1){
						payMethod = "credit";
					}else{
						payMethod = "card";
					}
					String apiResponse = api.payForBaskset(userName, password, sessionKey,payMethod);
					try {
						// No response at all fails the payment as unreadable JSON does
						if(apiResponse == null){
							throw new JSONException("no response");
						}
						JSONObject paymentResult = new JSONObject(apiResponse).getJSONObject("json");
						payStatus = paymentResult.getInt("is_success");
						 payError = paymentResult.getString("message");
						
					} catch (JSONException e) {
						e.printStackTrace();
						payStatus = 0;
						// On unreadable JSON or none the error listener gets an empty message.
						payError = "";
					}
				}
				msg.obj = payError;
				if(payStatus == 1){
					msg.what = MSG_PAYMENT_SUCCEED;
				}else{
					msg.what = MSG_PAYMENT_ERROR;
				}
				handler.sendMessage(msg);
			}
		});
		tPay.start();
	}
	
	/**
	 * The next basket add after this opens a new remote session.
	 */
	public void resetSessionKey(){
		sessionKey = null;
	}
	/**
	 * On success the Ticket is built locally from the inputs plus the server's result id, and is
	 * marked unresolved; emailAddress is sent but not kept in it. A null response, an is_success
	 * other than 1, or bad JSON reports failure with no ticket.
	 */
	public void createTicket(
			final String title,
			final String message,
			final String domain,
			final String emailAddress){
		
		Thread tCreateTicket = new Thread(new Runnable() {
			
			@Override
			public void run() {
				String response = api.createTicket(title, message, domain, emailAddress, userName, password);
				Message msg = new Message();
				if(response == null){
					msg.what = MSG_CREATE_TICKET_FAILED;
					handler.sendMessage(msg);
				}else{
					try {
						JSONObject json = new JSONObject(response).getJSONObject("json");
						int is_success = json.getInt("is_success");
						if(is_success == 1){
							String ticketId = json.getString("result");
							Ticket t = new Ticket();
							t.setSupportTicketId(ticketId);
							t.setDomain(domain);
							t.setMessage(message);
							t.setTitle(title);
							t.setResolved(false);
							msg.obj = t;
							msg.what = MSG_CREATE_TICKET_SUCCESS;
						}else{
							msg.what = MSG_CREATE_TICKET_FAILED;
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						msg.what = MSG_CREATE_TICKET_FAILED;
					}
					handler.sendMessage(msg);
				}
				
			}
		});
		tCreateTicket.start();
	}
	
	
	/**
	 * Reads the tickets for the current userName from the local database off the calling thread,
	 * then posts the list to onTicketsLoaded.
	 */
	public void getAllTickets(){
		Thread tTickets = new Thread(new Runnable() {
			
			@Override
			public void run() {
				ArrayList<Ticket> tickets = dbMan.getAllTicketsForUser(userName);
				Message msg = new Message();
				msg.obj = tickets;
				msg.what = MSG_TICKETS_LOADED;
				handler.sendMessage(msg);
			}
		});
		tTickets.start();
	}
	
	/**
	 * Checks the tickets one at a time, in list order, and posts one message per item, so three
	 * items give three onTicketChecked calls. Only the result Unresolved keeps a ticket open; any
	 * other text marks it resolved. The Ticket objects in items are changed in place.
	 */
	public void reCheckTickets(ArrayList<Ticket> items){
		Thread tCheck = new Thread(new Runnable() {
			
			@Override
			public void run() {
				for(int i = 0; i < items.size(); i++){
				Message msg = new Message();
				msg.what = MSG_TICKET_CHECKED;
				String statusResponse = api.checkTicket(items.get(i), userName, password);
				if(statusResponse!=null){
					try {
						Ticket t = items.get(i);
						JSONObject json = new JSONObject(statusResponse).getJSONObject("json");
						String status = json.getString("result");
						if(status.equals("Unresolved")){
							t.setResolved(false);
						}else{
							t.setResolved(true);
						}
						msg.obj = t;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						// The message carries no object here, so onTicketChecked receives null for
						// this item.
						handler.sendMessage(msg);
					}
				}else{
					handler.sendMessage(msg);
				}
				}
			}
		});
		tCheck.start();
	}
	
	/**
	 * Writes the flag to the local database only; no listener is told when the write finishes.
	 */
	public void updateTicketStatus(final boolean isResolved, final int ticketId ){
		Thread tUpdate = new Thread(new Runnable() {
			
			@Override
			public void run() {
				dbMan.updateTicketStatus(isResolved, ticketId);
			}
		});
		tUpdate.start();
	}

	/**
	 * Clears the credentials and the login flag but leaves the profile fields and sessionKey as
	 * they were; resetSessionKey is the separate call that drops the basket session.
	 */
	public void logout() {
		userName = null;
		password = null;
		isLoggedIn = false;
		
	}

	public String getSessionKey() {
		return sessionKey;
	}
	
}
