/*
 * Static helpers for extension lists, timestamps, price text and extracting a domain's extension.
 */
package com.allador.co.uk.util;

import com.allador.co.uk.data.Extension;
import com.allador.co.uk.data.Whois;
import com.allador.co.uk.interfaces.ExtensionFilter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;

public class Util {
	public final static String SUPPORT_LINK = "http://www.helpdesk.example/";
	private static final String TAG = "Util";
	public static final Whois DEFAULT_ADDON_WHOIS = new Whois(-1, 1, 2, 4.99);

	/**
	 * Names are added in list order, only for extensions the filter accepts; an empty list gives
	 * an empty array.
	 */
	public static JSONArray arrayTOJSONArray(ArrayList<Extension> array, ExtensionFilter filter){
		JSONArray jsonArray = new JSONArray();
		if (array.size() != 0)
			for (int i = 0; i < array.size(); i++) {
				if (filter.filter(array.get(i)))
					jsonArray.put(array.get(i).getName());
			}
		
		return jsonArray;
	}

	/**
	 * Epoch milliseconds as a decimal string; nowInSeconds truncates the same value by integer
	 * division.
	 */
	public static String now() {
		Date d = new Date();
		String time =  Long.toString(d.getTime());
		return time;
	}
	
	public static String nowInSeconds() {
		Date d = new Date();
		String time =  Long.toString(d.getTime()/1000);
		return time;
	}

	/**
	 * Keys are extension names; if two entries share a name, the later one wins.
	 */
	public static HashMap<String, Extension> convertExtentionsListToHashMap(ArrayList<Extension> array) {
		HashMap<String, Extension> hash = new HashMap<String, Extension>();
		for (int i = 0; i < array.size(); i++) {
			hash.put(array.get(i).getName(), array.get(i));
		}
		return hash;
	}
	
	/**
	 * For example, 4.5 gives "4.50" and 4.999 gives "5.00"; the decimal separator follows the
	 * default locale.
	 */
	public static String roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("0.00");
		return twoDForm.format(d);
	}

	public static String extractExtension(String domainName) {
		String domain = domainName.replaceAll("www.", "");
		String currentExt = "";
		String[] comps = domain.split("\\.");

		// For "shop.example.co.uk", comps has four parts and comps[2] is "co", so the result is
		// ".co.uk"; "example.com" takes the two-part branch and gives ".com"; a name with one
		// label gives "".
		if (comps.length >= 3) {
			// a known second-level label (e.g. "co") makes the extension two parts long
			if (comps[comps.length - 2].matches("co|org|me|ru|br|uk|gr|eu|cn|us|ae|gb|kr|qc|sa|za|se|uy|no|hu"))
				currentExt = "." + comps[comps.length - 2] + "." + comps[comps.length - 1];
			else
				currentExt = "." + comps[comps.length - 1];

		} else if (comps.length == 2) {
			currentExt = "." + comps[comps.length - 1];
		}

		currentExt = currentExt.replace(" ", "");
		return currentExt;
	}

}
