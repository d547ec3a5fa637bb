package com.zalralor.helpers;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Validator {

	public final static String TAG = Validator.class.getName();
	
	public static boolean validateEmailAddress(String email) {
		boolean valid = false;		
		if (!Utils.isEmpty(email)) {
			String emailPattern = ".+@.+\\.[a-z]+";
			Pattern p = Pattern.compile(emailPattern);
			Matcher m = p.matcher(email);		
			boolean matchFound = m.matches();
			
			// all this just to verify the TLD...
			StringTokenizer st = new StringTokenizer(email, ".");
			String lastToken = null;
			while (st.hasMoreTokens()) {	
			    // keep only the last token
			    lastToken = st.nextToken();		    
			}
			
			if (matchFound && lastToken != null && lastToken.length() >= 2 
					&& email.length() - 1 != lastToken.length()) {		 	
				valid = true;
			}
			else {
				valid = false;
			}
		}
		
		return valid;	
	}
	
	/**
	 * Checks whether the given birthday (month is zero-based) is at least ageRequirement years ago.
	 */
	public static boolean validateAge(int ageRequirement, int birthdayDay, int birthdayMonth, int birthdayYear) {
		boolean valid = true;
		
		// make sure each of the necessary values have been set
		if ( ! (birthdayDay > 0 && birthdayMonth >= 0 && birthdayYear > 0)) {
			valid = false;	
		}
		else {
			Calendar c = Calendar.getInstance();
			int thisYear = c.get(Calendar.YEAR);
			int thisMonth = c.get(Calendar.MONTH);
			int thisDay = c.get(Calendar.DATE);  
			// Someone born exactly ageRequirement years ago today passes; a birthday one day later
			// fails.
			thisYear -= ageRequirement;
			
			if ( ! (birthdayYear < thisYear 
					|| (birthdayYear == thisYear && (birthdayMonth < thisMonth || (thisMonth == birthdayMonth && birthdayDay <= thisDay) ) ) ) ) {
				
				valid = false;
			}		
		}
	
		return valid;	
	}
}
