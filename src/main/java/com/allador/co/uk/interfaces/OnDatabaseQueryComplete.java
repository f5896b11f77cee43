/*
 * Receives a finished database query's result, tagged with an integer query ID.
 */
package com.allador.co.uk.interfaces;

public interface OnDatabaseQueryComplete {
	public void onDatabaseQueryComplete(int queryID, Object result);
}
