/*
 * Reports an AdError by collecting its code and message, the configured properties and a pt string
 * of app and device fields into a k, then passing that with LOG_URL to a.b. setParams must run
 * before log, since log reads params.properties with no null check. A failure in the final call is
 * only written out as a warning.
 */
package com.misavo.library.log;

import com.a.a.a.a;
import com.a.a.a.k;
import com.misavo.library.core.AdConfig;
import com.misavo.library.core.AdError;
import com.misavo.library.dev.Debug;

import java.util.HashMap;

public class EventLogger {

	private static AdConfig params;	
	private static final String LOG_URL = "http://log.example/mobile/";
	
	public static final void setParams(AdConfig params) {
		EventLogger.params = params;
	}
	
	public static final void log(AdError event) {
		// Any key missing from the properties still yields its pt field with an empty value, so
		// with no LR_OS the string holds "&os=".
		HashMap<String,String> p = params.properties;
		k data = new k(p);
		data.a("code", String.valueOf(event.getCode()));
		data.a("msg", event.getMessage());
		if (p.containsKey("LR_INTEGRATION")) {
			data.a("i", p.get("LR_INTEGRATION"));
		}
		String pt = "";
		pt += "version=" + "2.2.2";
		pt += "&os=" + (p.containsKey("LR_OS")? p.get("LR_OS") : "");
		pt += "&osVer=" + (p.containsKey("LR_OSVERS")? p.get("LR_OSVERS") : "");
		pt += "&make=" + (p.containsKey("LR_MAKE")? p.get("LR_MAKE") : "");
		pt += "&model=" + (p.containsKey("LR_MODEL")? p.get("LR_MODEL") : "");
		pt += "&bundle=" + (p.containsKey("LR_BUNDLE")? p.get("LR_BUNDLE") : "");
		pt += "&appName=" + (p.containsKey("LR_APPNAME")? p.get("LR_APPNAME") : "");
		pt += "&appVer=" + (p.containsKey("LR_APPVERS")? p.get("LR_APPVERS") : "");
		pt += "&carrier=" + (p.containsKey("LR_CARRIER")? p.get("LR_CARRIER") : "");
		data.a("pt", pt);
		a c = new a();
		Debug.v("(log) " + event);
		// Exceptions from the call are caught here so that logging never throws back to its
		// caller.
		try {
			c.b(LOG_URL, data, null);
		} catch (Exception e) {
			Debug.w("Log failed: " + e.getMessage());
		}
	}
	
}
