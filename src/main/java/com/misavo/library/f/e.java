/*
 * Holds an int c fixed at construction, with an empty list and map; the class constants a and b
 * are 1 and 2, but any int is accepted.
 */
package com.misavo.library.f;

import java.util.ArrayList;
import java.util.HashMap;

public class e {
	
	public static final int a = 1;
	public static final int b = 2;
	
	public final int c;
	
	public ArrayList d;
	
	public HashMap e;
	
	public e(int type) {
		d = new ArrayList();
		e = new HashMap();
		c = type;
	}

}
