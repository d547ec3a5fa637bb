/*
 * Four string fields and a list, all null until assigned.
 */
package com.misavo.library.f;

import java.util.ArrayList;

public class h {
	
	public String a;
	
	public String b;
	
	public String c;
	
	public String d;
	
	public ArrayList e;

}
