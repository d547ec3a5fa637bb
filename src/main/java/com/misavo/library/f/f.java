/*
 * Keeps string values in map d under the keys "rtt" and "erc" and a url in e. a() reports whether
 * e starts with "http", and b() returns the "erc" value, or the constant a when it is unset or
 * empty.
 */
package com.misavo.library.f;

import java.util.HashMap;
import java.util.Map;

public class f {
	
	// Returned by b() when no error code is stored
	public static final String a = "0";
	
	public static final String b = "300";
	
	public static final String c = "1";
	
	public Map d;

	public String e;
	
	public f() {
		this.d = new HashMap();

	}
	
	public void a(String value) {
		this.d.put("rtt", value);
	}
	
	public boolean a() {
		// A null e gives false, so callers need not check it first.
		boolean result = this.e != null && this.e.startsWith("http");
		return result;
	}
	
	public String b() {
		String result;
		result = (String) this.d.get("erc");
		if(result == null || result.length() <= 0) {
			result = a;
		}
		return result;
	}
	
	public void b(String code) {
		this.d.put("erc", code);
	}
	
	@Override
	public String toString() {
		return "[AdSource " + this.d + " url=" + this.e +  "]";
	}

}
