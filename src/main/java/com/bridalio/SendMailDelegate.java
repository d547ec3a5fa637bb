/*
 * Declares a single callback that asks its implementor to send a mail.
 */
package com.bridalio;

public interface SendMailDelegate {
	public void sendMail();
}
