/*
 * Reports whether adding a domain succeeded, passing the added Domain object.
 */
package com.allador.co.uk.interfaces;

import com.allador.co.uk.data.Domain;

public interface RemoteActionsListener {
	public void onDomainAdded(boolean success, Domain addedDomain);
}
