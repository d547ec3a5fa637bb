/*
 * Declares a factory that returns a WSInterface for an Action and URL string, with initTap taking
 * a member, certificates, keys and locale, and a boolean shutDown.
 */
package com.obrenor.app;

import com.obrenor.app.model.Member;
import com.obrenor.app.ws.WSInterface;

public interface WebServiceFactory 
{
	public abstract WSInterface getWebService(Action action, String urlString);
	public abstract void initTap(Member member, String serverCert, String popCert, String libVersion, 
			String publicKey, String privateKey, String appIdent, String locale);
	public abstract boolean shutDown();
}
