/*
 * Mutable record of public fields. The private reset b() sets e to the constant a and puts fresh
 * empty lists and a map in i, k and m, and a() repeats that reset.
 */
package com.misavo.library.f;

import java.util.ArrayList;
import java.util.HashMap;

public class d {
	
	/**
	 * Constants 0 to 3; the reset puts a in e.
	 */
	public static final int a = 0;
	public static final int b = 1;
	public static final int c = 2;
	public static final int d = 3;
	
	public int e;
	
	// not cleared by a()
	public String j;
	
	public String f;
	
	public String g;
	
	public String h;
	
	public ArrayList i;
	
	public HashMap k;
	
	public String l;

	public ArrayList m;

	
	public d() {
		b();
	}
	
	private void b() {
		e = a;
		f = null;
		g = null;
		h = null;
		i = new ArrayList();
		k = new HashMap();
		l = null;
		m = new ArrayList();
	}
	
	public void a() {
		b();
	}

}
