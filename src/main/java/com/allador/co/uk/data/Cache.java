/*
 * Keeps static lists of extensions and domains that every caller reaching this class shares.
 */
package com.allador.co.uk.data;

import java.util.ArrayList;

public class Cache {
	
	public static ArrayList<Extension> extensions = new ArrayList<Extension>();
	public static ArrayList<Domain> domainsList = new ArrayList<Domain>();
}
