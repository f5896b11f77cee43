/*
 * Global mutable flags: a payment-restart switch and an extension load state that holds one of the
 * three constants and starts as not loaded.
 */
package com.allador.co.uk.util;

public class Flags {
	
	public static boolean SHOULD_RESTART_PAYMENT_PROCCESS = false;

	public final static int EXTENSIONS_LOADING = 0;
	public final static int EXTENSIONS_LOADED = 1;
	public final static int EXTENSIONS_NOT_LOADED = 2;
	public static int EXTENSIONS_LOAD_STATE = EXTENSIONS_NOT_LOADED;

}
