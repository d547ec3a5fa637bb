/*
 * Downloads a user's user.json over https from the configured user bucket and parses it into a
 * Market with FavoriteParser. The market id is captured from the parameters at construction.
 * getParser then hands that market id to the parser before it is used, which is why getParser is
 * overridden instead of returning a parser class.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.Market;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.FavoriteParser;
import com.obrenor.services.parsers.ParseException;
import com.obrenor.services.parsers.Parsers;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FavoritesRequest extends AbstractS3Request<Market> {
    private static Logger logger = LoggerFactory.getLogger(FavoritesRequest.class);
    /**
     * "-1" is only the field's starting value; the constructor always replaces it or throws.
     */
    private String marketId = "-1";

    public FavoritesRequest(Map<ParameterKey, Object> parameters, DataCallback<Market> cb, S3ConfigParams configParams)
            throws DataOperationException {
        super(parameters, cb, configParams);
        // Throws NullPointerException when MARKET_ID is missing. Any object type is accepted,
        // because only its toString() is kept.
        marketId = parameters.get(ParameterKey.MARKET_ID).toString();
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException {
        ParameterKey[] keysToValidate = new ParameterKey[]{
                ParameterKey.IAS_USER_ID, ParameterKey.MARKET_ID
        };
        validateParameters(parameters, keysToValidate);
    }

    @Override
    protected String getURIPath() {
        return s3ConfigParams.getUserBucket();
    }

    @Override
    protected String getURIPathExtensions(Map parameters) {
        Object id = parameters.get(ParameterKey.IAS_USER_ID);
        // The user id becomes a folder in the user bucket. For example, "u1" gives "u1/user.json",
        // and a missing id would give "null/user.json".
        return id + "/user.json";
    }

    @Override
    protected String getURIScheme() {
        // Forces https for this request.
        return "https";
    }

    @Override
    protected FavoriteParser getParser() throws ParseException {
        // Throws ClassCastException if the registry returns a parser of another type. A null
        // lookup becomes a ParseException.
        final FavoriteParser parser = (FavoriteParser) Parsers.getDataParser(FavoriteParser.class);
        if (parser == null) {
            throw new ParseException("No parser found for " + getClass().getSimpleName());
        }
        // The marketId captured in the constructor is passed to the parser here, before the parser
        // is returned.
        parser.setMarketId(marketId);
        return parser;
    }

}
