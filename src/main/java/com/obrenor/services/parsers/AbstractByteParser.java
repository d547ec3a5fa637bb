/*
 * Fits a stream source onto the byte-array DataParser contract. The stream overload reads the
 * whole response into memory, logs it, and delegates to the subclass's parse(byte[]).
 */
package com.obrenor.services.parsers;

import com.obrenor.services.requests.AbstractHttpRequest;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractByteParser<O> implements DataParser<byte[], O> 
{	
	@Override
	public O parse(InputStream in, int contentLength, String url, int responseCode, String characterSet) throws ParseException 
	{
		
        try
		{
			byte[] temp = AbstractHttpRequest.readBytes(in, contentLength);
			// Logging comes after the full read because it needs the complete body, response code
			// and charset.
			AbstractHttpRequest.logResponse(temp, responseCode, characterSet, url);
			
	        return parse(temp);        
		} 
        catch (IOException e) 
		{
			// Only read failures land here; the subclass class is named in the message and the
			// cause is kept.
			throw new ParseException("Unable to convert input stream to byte[] in " + this.getClass(), e);
		}
	}
	
}
