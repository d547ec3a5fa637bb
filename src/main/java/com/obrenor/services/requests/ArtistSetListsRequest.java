/*
 * Fetches an artist's set lists with a GET against the configured set-list bucket. The artist is
 * keyed by ARTIST_ID or, when that is absent, by MUSICBRAINZ_ID. validateParameters rejects a null
 * map and a missing or empty id. getURIPathExtensions picks the index folder from whichever id it
 * finds, and ArtistSetListsParser turns the response into a List of SetList.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.model.SetList;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ArtistSetListsParser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtistSetListsRequest extends AbstractS3Request<List<SetList>> {
	private static Logger logger = LoggerFactory.getLogger(ArtistSetListsRequest.class);
	
	public ArtistSetListsRequest(Map<ParameterKey, Object> parameters, DataCallback<List<SetList>> cb,
			S3ConfigParams configParams)
			throws DataOperationException {
		super(parameters, cb, configParams);
	}

	@Override
	protected RequestMethod getMethod() {
		return RequestMethod.GET;
	}

	@Override
	protected void validateParameters(Map parameters) throws DataOperationException {
		if(parameters == null) {
			throw new IllegalArgumentException(getClass().getSimpleName() + ".validateParameters(): parameters map is null.");
		}
		// ARTIST_ID wins whenever it is present; MUSICBRAINZ_ID is looked at only when ARTIST_ID
		// is null. A value that is present but not a String passes without the emptiness check.
		Object value = parameters.get(ParameterKey.ARTIST_ID);
        if(value == null) {
            value = parameters.get(ParameterKey.MUSICBRAINZ_ID);
            if (value == null) {
                throw new IllegalArgumentException(getClass().getSimpleName()
                        + " .validateParameters(): no " + ParameterKey.ARTIST_ID + "or "
                        + ParameterKey.MUSICBRAINZ_ID + " exists in the parameter map.");
            } else if (value instanceof String) {
                if (Utils.isEmpty((String) value)) {
                    throw new IllegalArgumentException(getClass().getSimpleName()
                            + " .validateParameters(): parameter "
                            + ParameterKey.MUSICBRAINZ_ID + " is empty.");
                }
            }
        } else if(value instanceof String) {
			if(Utils.isEmpty((String)value)) {
				throw new IllegalArgumentException(getClass().getSimpleName() + " .validateParameters(): parameter " +
						ParameterKey.ARTIST_ID + " is empty.");
			}
		}
	}

	@Override
	protected String getURIPath() {
		return s3ConfigParams.getSetlistBucket();
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		// The cast throws ClassCastException if ARTIST_ID holds a non-String value.
		String id = (String) parameters.get(ParameterKey.ARTIST_ID);
        // An ARTIST_ID that Utils.isEmpty rejects falls back to MUSICBRAINZ_ID. For example,
        // ARTIST_ID "42" gives tapindex/42.json, while an empty ARTIST_ID with MUSICBRAINZ_ID
        // "abc" gives mbindex/abc.json.
        boolean hasTAPid = !Utils.isEmpty(id);
        if (!hasTAPid)
        	id = (String) parameters.get(ParameterKey.MUSICBRAINZ_ID);
		return (hasTAPid ? "tapindex/" : "mbindex/") + id + ".json";
	}

	@Override
	protected Class getParserClass() {
		return ArtistSetListsParser.class;
	}

}
