/*
 * Static helpers that turn raw strings and streams into values with fallbacks instead of thrown
 * errors: the number parsers return 0 for text they cannot read, and the text helpers return an
 * empty string or null.
 */
package com.misavo.library.timer;

import com.misavo.library.dev.Debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;

public class ParseUtils {

	/**
	 * Joins the lines with no separator, so "a\nb" gives "ab"; any read error is reported and
	 * yields "".
	 */
	public static String readStream(InputStream stream) {
		try {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		    StringBuilder buffer = new StringBuilder(stream.available());
		    String line = null;
		    while ((line = reader.readLine()) != null) {
		        buffer.append(line);
		    }
		    return buffer.toString();
		}
		catch (Exception e) {
			Debug.e(e.getMessage());
		}
		return "";
	}

	/**
	 * Returns 40 uppercase hex digits, two per digest byte, or null if hashing or UTF-8 encoding
	 * fails.
	 */
	public static String sha1Hex(String text) {
		String result = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			byte[] bytes = text.getBytes("UTF-8");
		    digest.update(bytes, 0, bytes.length);
		    bytes = digest.digest();
		    StringBuilder sb = new StringBuilder();
		    for (byte b : bytes) {
		        sb.append(String.format("%02X", b));
		    }
		    result = sb.toString();
		}
		catch (Exception e) {
			Debug.w("Failed to convert to SHA-1 string=" + text + "\n" + e);
		}
		return result;
	}
	
	/**
	 * Only "true", "1" and "yes", in any case, count as true; "on" gives false.
	 */
	public static boolean parseBoolean(String value) {
		return (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("yes"));
	}

	/**
	 * Text that is not an integer, including null, gives 0, so "abc" and "0" cannot be told apart.
	 */
	public static int parseInt(String value) {
		int r = 0; 
		try 
		{ 
			r = Integer.parseInt(value); 
		} catch (NumberFormatException e) {}
		return r;
	}
	
	/**
	 * Negative and unparsable input both clamp to 0, so "-5" gives 0.
	 */
	public static int parseNonNegativeInt(String value) { 
		int r = 0; 
		try 
		{ 
			r = Integer.parseInt(value); 
		} catch (NumberFormatException nfe) {}
		return (r < 0)? 0 : r;
	} 

	public static float parseFloat(String value) {
		float r = 0.0f;
		try {
			r = Float.parseFloat(value);
		} catch (NumberFormatException e) {}
		return r;
	}
	
	/**
	 * NaN fails the >= test, so "NaN" gives 0 just like "-2.5".
	 */
	public static float parseNonNegativeFloat(String value) {
		float r = 0.0f;
		try {
			r = Float.parseFloat(value);
		} catch (NumberFormatException e) {}
		return (r >= 0.0f)? r : 0.0f;
	}
	
	public static String nullToEmpty(String value) {
		return (value != null)? value : "";
	}
	
}
