/*
 * Pins the results of Util's extension extraction and its two-place number formatting, including a
 * name with no dot.
 */
package com.allador.co.uk.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class UtilTest {

	@Test
	public void extractExtensionTakesOneOrTwoLabels() {
		assertEquals(".com", Util.extractExtension("www.example.com"));
		assertEquals(".co.uk", Util.extractExtension("shop.example.co.uk"));
		assertEquals(".net", Util.extractExtension("mail.example.net"));
		// a label that merely holds one of the pairs is no second level
		assertEquals(".com", Util.extractExtension("pages.github.com"));
		assertEquals("", Util.extractExtension("example"));
	}

	@Test
	public void roundTwoDecimalsAlwaysShowsTwoPlaces() {
		Locale.setDefault(Locale.UK);
		assertEquals("4.50", Util.roundTwoDecimals(4.5));
		// 9.99 × 1.2 is 11.988, so the expected "11.99" is a rounding up and not a cut to two
		// places.
		assertEquals("11.99", Util.roundTwoDecimals(9.99 * 1.2));
		assertEquals("0.00", Util.roundTwoDecimals(0));
	}
}
