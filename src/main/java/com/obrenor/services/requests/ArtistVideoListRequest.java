/*
 * Fetches an artist's featured videos with a GET from the configured artist bucket, keyed only by
 * ARTIST_ID. ArtistVideoListParser turns the JSON into a List of Video. validateParameters rejects
 * a null map and a missing or empty ARTIST_ID before that id is used in the path.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Utils;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.model.Video;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.ArtistVideoListParser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArtistVideoListRequest extends AbstractS3Request<List<Video>> {
    private static Logger logger = LoggerFactory.getLogger(ArtistVideoListRequest.class);

	public ArtistVideoListRequest(Map<ParameterKey, Object> parameters, DataCallback<List<Video>> cb,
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

		// Only ARTIST_ID is read here. A present value that is not a String skips the emptiness
		// check.
		Object value = parameters.get(ParameterKey.ARTIST_ID);
        if(value == null) {
             throw new IllegalArgumentException(getClass().getSimpleName()
                     + " .validateParameters(): no " + ParameterKey.ARTIST_ID + "or "
                     + ParameterKey.MUSICBRAINZ_ID + " exists in the parameter map.");
        } else if(value instanceof String) {
                if (Utils.isEmpty((String) value)) {
                    throw new IllegalArgumentException(getClass().getSimpleName()
                            + " .validateParameters(): parameter "
                            + ParameterKey.ARTIST_ID + " is empty.");
                }
        }


	}

	@Override
	protected String getURIPath() {
		return s3ConfigParams.getArtistBucket();
	}

	@Override
	protected String getURIPathExtensions(Map parameters) {
		// The id becomes a folder in the artist bucket. For example, "42" gives
		// "42/featuredvideos.json". The cast fails with ClassCastException on a non-String id.
		String id = (String) parameters.get(ParameterKey.ARTIST_ID);
        return id + "/featuredvideos.json";
	}

	@Override
	protected Class getParserClass() {
		return ArtistVideoListParser.class;
	}

}
