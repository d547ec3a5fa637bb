/*
 * Turns a seconds string that has a fractional part into zero-padded hours:minutes:seconds.
 */
package com.bridalio;

public class LSTimeConverter
{	
	public String convertTime(String t1)
	{
		int pos = t1.indexOf(".");
		// The input needs a "."; for example, "3725.5" gives 1 h, 2 min and 5 s, returned as
		// "01:02:05".
		int sec =  Integer.parseInt(t1.substring(0, pos));
	 	int h = sec / 3600;
	 	int m = (sec % 3600)/60;
	 	int s = (sec  % 3600)%60;
	 	
	 	
	 	String disH = (h < 10 ? "0" : "") + h;
	 	String disM = (m < 10 ? "0" : "") + m;
	 	String disS = (s < 10 ? "0" : "") + s;
	 	
	 	return disH+":"+disM+":"+disS;
	}
	
	
}
