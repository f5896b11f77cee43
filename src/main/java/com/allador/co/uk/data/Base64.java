/*
 * Encodes bytes as Base64 on a single line through the platform encoder, with no line breaks.
 */
package com.allador.co.uk.data;

/**
 * Base64 for the Basic auth header, handed on to the platform's encoder.
 */
public class Base64 {

	/**
	 * Encodes the bytes on one line, with no line breaks.
	 */
	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}
}
