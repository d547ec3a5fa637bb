/*
 * Callback for parser results tagged by request, or for a failure exception.
 */
package com.bridalio;

public interface LSXmlParserDelegate 
{
	public void parsingDone(Object data, Object additionlInfo);
	public void parsingFailed(Exception ex);
}
