/*
 * Fetches an artist's details with a GET on "artist/{id}", parsed by ArtistDetailParser. The
 * artist id is the only required parameter.
 */
package com.obrenor.tap.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Artist;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.tap.services.parsers.ArtistDetailParser;

import java.util.Map;

public class ArtistDetailRequest extends AbstractTAPRequest<Artist> {

    public ArtistDetailRequest(Map<ParameterKey, Object> parameters, DataCallback<Artist> cb) throws DataOperationException {
        super(parameters, cb);
    }

    @Override
	protected void validateParameters(@SuppressWarnings("rawtypes") Map parameters) throws DataOperationException {
		ParameterKey[] keysToValidate = {ParameterKey.ARTIST_ID};
		validateParameters(parameters, keysToValidate);
	}

    @Override
    protected String getURIPathExtensions(@SuppressWarnings("rawtypes") Map parameters) {
        // The id is concatenated without encoding. For example, "abc" gives "artist/abc". Unlike
        // the biography request, an empty id is not rejected and yields "artist/".
        return "artist/" + (String)parameters.get(ParameterKey.ARTIST_ID);
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.GET;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Class getParserClass() {
        return ArtistDetailParser.class;
    }
}
