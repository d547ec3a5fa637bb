/*
 * Fetches an artist's biography with a GET on "artist/{id}?section=biography", parsed by
 * ArtistBioParser. The artist id must be present and non-empty.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Artist;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.ArtistBioParser;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public class ArtistBioRequest extends AbstractTAPRequest<Artist> {
	
	private static Logger logger = LoggerFactory.getLogger(ArtistBioRequest.class);
	    
    public ArtistBioRequest(Map<ParameterKey, Object> parameters, DataCallback<Artist> cb) throws DataOperationException {
        super(parameters, cb);
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException{
		ParameterKey[] keysToValidate = { ParameterKey.ARTIST_ID };
		validateParameters(parameters, keysToValidate);
		// The cast assumes the id is a String. An empty id gets past the presence check and is
		// rejected here with IllegalArgumentException, not DataOperationException, so callers
		// catching only the checked exception will not see it.
		String id = (String)parameters.get(ParameterKey.ARTIST_ID);
		if (id.length() == 0) {
			throw new IllegalArgumentException(this.getClass().getSimpleName()+" .validateParameters(): " + "no artist id exists in the parameter map.");
		}
	}

    @Override
    protected String getURIPathExtensions(Map parameters) {
    	logger.info("http:artist/" + (String)parameters.get(ParameterKey.ARTIST_ID)+"?section=biography");
        // For example, id "abc" gives "artist/abc?section=biography", which is appended to the
        // base TAP path.
        return "artist/" + (String)parameters.get(ParameterKey.ARTIST_ID) + "?section=biography";
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.GET;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class getParserClass() {
    	logger.info("getParse");
        return ArtistBioParser.class;
    }
}
