/*
 * Two string fields and two flags, both flags starting false.
 */
package com.misavo.library.f;

public class g {
	
	public String b;
	
	public String c;
	
	public boolean a;
	
	public boolean d;
	
	public g() {
		a = false;
		d = false;
	}

}
