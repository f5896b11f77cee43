/*
 * Callbacks for user actions: the login result, the user's domains as string pairs, received whois
 * text, and integer error codes.
 */
package com.allador.co.uk.interfaces;

import android.util.Pair;

import java.util.ArrayList;

public interface UserActionsListener {

	public void onUserLogIn(boolean result);
	
    public void onUserDomainsLoaded(ArrayList<Pair<String, String>> domains);
        
    public void onWhoisReceived(String whois);
    
    public void onError(int errorCode);
    
}
