/*
 * Holds a support ticket: a numeric id, a support ticket id string, title, message, domain, user
 * name and resolved flag, plus an isLoading flag. toBundle writes the stored fields under the keys
 * declared here, and the Bundle constructor reads them back. isLoading is never written and always
 * comes back false. A null bundle gives the same defaults as the no-argument constructor.
 */
package com.allador.co.uk.data;

import android.os.Bundle;

public class Ticket {
	public static final String ID = "ticket_id";
	public static final String SUP_ID = "ticket_support_id";
	/**
	 * The stored key text differs from the constant's name. toBundle and Ticket(Bundle) both go
	 * through this constant, so changing it here keeps them in step.
	 */
	public static final String IS_RESOLVED = "ticket_status";
	public static final String DOMAIN = "ticket_domain";
	public static final String MSG = "ticket_message";
	public static final String TITLE = "ticket_title";
	public static final String USER = "ticket_user";
	
	private final String TAG = Ticket.class.getSimpleName();
	
	private String supportTicketId;
	private boolean isResolved;
	private String domain;
	private String message;
	private String title;
	private int id;
	/**
	 * Not part of the bundle, so a bundle round trip loses it.
	 */
	private boolean isLoading;
	private String userName;
	
	public Ticket(){
		supportTicketId = "-1";
		isResolved = false;
		domain = "";
		message = "";
		title = "";
		id = -1;
		isLoading = false;
		userName = "";
	}
	
	/**
	 * Missing keys read as Bundle defaults: 0 for id, false for resolved and null for the strings.
	 * These differ from the empty strings and -1 set in the null-bundle branch.
	 */
	public Ticket(Bundle b){
		if(b != null){
			id = b.getInt(ID);
			supportTicketId = b.getString(SUP_ID);
			isResolved = b.getBoolean(IS_RESOLVED);
			domain = b.getString(DOMAIN);
			message = b.getString(MSG);
			title = b.getString(TITLE);
			isLoading = false;
			userName = b.getString(USER);
		}else{
			supportTicketId = "-1";
			isResolved = false;
			domain = "";
			message = "";
			title = "";
			id = -1;
			isLoading = false;
			userName = "";
		}
	}
	public Ticket(String pSupportTicketId, boolean pIsResolved, String pDomain, String pMessage, String pTitle){
		
	}
	
	public String getDomain() {
		return domain;
	}

	public int getId() {
		return id;
	}

	public String getMessage() {
		return message;
	}

	public String getSupportId() {
		return supportTicketId;
	}

	public String getTitle() {
		return title;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResolved(boolean isResolved) {
		this.isResolved = isResolved;
	}

	public void setSupportTicketId(String supportTicketId) {
		this.supportTicketId = supportTicketId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isResolved() {
		return isResolved;
	}

	@Override
	public String toString() {
		String tempStr = "id: " + id +
						" supID: " + supportTicketId +
						" title: " + title +
						" domain: " + domain +
						" message: " + message +
						" isResolved: " + isResolved +
						" username: "+userName;
		return tempStr;
	}

	public void setLoading(boolean status) {
		isLoading = status;
		
	}

	public boolean isLoading() {
		return isLoading;
	}
	
	/**
	 * Keys match those read in Ticket(Bundle), so adding a field means changing both sides.
	 */
	public Bundle toBundle(){
		Bundle b = new Bundle();
		
		b.putInt(ID, id);
		b.putString(SUP_ID, supportTicketId);
		b.putBoolean(IS_RESOLVED, isResolved);
		b.putString(DOMAIN, domain);
		b.putString(MSG, message);
		b.putString(TITLE, title);
		b.putString(USER, userName);
		
		return b;
	}
	
	public String getUsename(){
		return userName;
	}
	public void setUsername(String userName_){
		userName = userName_;
	}
}
