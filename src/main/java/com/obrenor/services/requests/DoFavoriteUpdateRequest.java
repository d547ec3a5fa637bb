/*
 * Sends a POST that adds to or changes a user's favorites of one kind, chosen by
 * FAVORITE_REQUEST_TYPE, and returns a Boolean result. The type chooses the setfavorite/ path
 * segment, the JSON array name, and also the parser. Type 4 uses DoFavoriteScrapedArtistParser,
 * and every other type uses DoFavoriteParser. The favType field, set in the constructor and
 * refreshed by getURIPathExtensions and getListTypeFieldName, is what getParserClass reads.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.DoFavoriteParser;
import com.obrenor.services.parsers.DoFavoriteScrapedArtistParser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DoFavoriteUpdateRequest extends AbstractIASRequest<Boolean> {
    private static Logger logger = LoggerFactory.getLogger(DoFavoriteUpdateRequest.class);
    
    /**
     * Array names sent in the body for favTypes 1 show, 2 artist, 3 venue and 4 artist names.
     */
    private final String FIELD_NAME_SHOW = "show_tap_ids";
    private final String FIELD_NAME_VENUE = "venue_tap_ids";
    private final String FIELD_NAME_ARTIST = "artist_tap_ids";
    private final String FIELD_NAME_ARTIST_NAMES = "artist_names";
    
    /**
     * URI segments for the same favTypes. Type 2 maps to "artistbytapid", and type 4 maps to the
     * plain "artist".
     */
    private final String PATH_SHOW = "show";
    private final String PATH_VENUE = "venue";
    private final String PATH_ARTIST = "artistbytapid";
    private final String PATH_ARTIST_NAMES = "artist";
    
    /**
     * Read by getParserClass. The constructor replaces -1 before any other method can run.
     */
    int favType = -1;

    public DoFavoriteUpdateRequest(Map<ParameterKey, Object> parameters, DataCallback<Boolean> cb)
            throws DataOperationException {
        super(parameters, cb);
        // Throws NullPointerException when FAVORITE_REQUEST_TYPE is absent, because the null
        // Integer is unboxed into an int.
        this.favType = (Integer) parameters.get(ParameterKey.FAVORITE_REQUEST_TYPE);
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.POST;
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException {
        // The base checks come first, then ACTION, LIST_TAP_IDS and FAVORITE_REQUEST_TYPE must be
        // present.
        super.validateParameters(parameters);
        ParameterKey[] keysToValidate = new ParameterKey[]{
                ParameterKey.ACTION, ParameterKey.LIST_TAP_IDS, ParameterKey.FAVORITE_REQUEST_TYPE
        };

        validateParameters(parameters, keysToValidate);
    }

    @Override
    protected String getURIPath() {
        return "users";
    }

    // favType: 1 = show, 2 = artist by TAP id, 3 = venue, 4 = artist names
    @Override
    protected String getURIPathExtensions(Map parameters) {
        // For example, type 1 gives "setfavorite/show". A value outside 1 to 4 gives the bare
        // "setfavorite/".
        this.favType = (Integer) parameters.get(ParameterKey.FAVORITE_REQUEST_TYPE);
        String path = "";
        if (this.favType == 1) {
            path = PATH_SHOW;
        } else if (this.favType == 2) {
            path = PATH_ARTIST;
        } else if (this.favType == 3) {
            path = PATH_VENUE;
        }else if (this.favType == 4) {
            path = PATH_ARTIST_NAMES;
        }
        return "setfavorite/" + path;
    }
    
    private String getListTypeFieldName(Map<ParameterKey, Object> parameters) {
        // Re-reading the type here keeps the field equal to the map value that the body is built
        // from.
        this.favType = (Integer)parameters.get(ParameterKey.FAVORITE_REQUEST_TYPE);
        String fieldName = "";
        if (this.favType == 1) {
            fieldName = FIELD_NAME_SHOW;
        } else if (this.favType == 2) {
            fieldName = FIELD_NAME_ARTIST;
        } else if (this.favType == 3) {
            fieldName = FIELD_NAME_VENUE;
        }else if (this.favType == 4) {
            fieldName = FIELD_NAME_ARTIST_NAMES;
        }
        return fieldName;
    }

    /*
     * JSON
     * ----
     *
     *      {"user_id": "keyijhyoftheuser",
     *       "action":"add",
     *		"show_tap_ids":["12356","21356","23456","34567","45678","56789"]
     *      }
     */

    @Override
    protected String buildPostData(Map<ParameterKey, Object> parameters) throws DataOperationException {
        String fieldname = getListTypeFieldName(parameters);
        String userId = String.valueOf(parameters.get(ParameterKey.IAS_USER_ID));
        String action = String.valueOf(parameters.get(ParameterKey.ACTION));
        // Worked example: user "u1", action "remove", type 1 and ids ["9"] give {"user_id":
        // "u1","action":"remove","show_tap_ids":["9"]}.
        String fieldPrefix = ",\"" + fieldname + "\":[";

        return "{\"user_id\": \"" + userId + "\","
                + "\"action\":\"" + action + "\""
                + fieldPrefix + getIdList(parameters) + "]}";
    }

    private String getIdList(Map<ParameterKey, Object> parameters) {

        @SuppressWarnings("unchecked")
        List<String> list = (List<String>)parameters.get(ParameterKey.LIST_TAP_IDS);
        int favType = (Integer)parameters.get(ParameterKey.FAVORITE_REQUEST_TYPE);
        String result = "";
        String id;
        // Commas go before every id except the first. Quoting and escaping apply only to types 1
        // and 4, while types 2 and 3 stay unquoted numbers. A null list throws
        // NullPointerException.
        for (int i = 0; i<list.size(); i++) {
            id = list.get(i);
            if (i != 0) {
                result += ",";
            }
            if (favType == 1 || favType == 4) {
                result += "\"";
            }
            result += (favType == 1 || favType == 4) ? escapeJson(id) : id;
            if (favType == 1 || favType == 4) {
                result += "\"";
            }
        }

        return result;
    }

    private static String escapeJson(String value) {
        if (value == null) {
            return null;
        }
        // Doubles backslashes first and then escapes quotes, so that quote escapes are not
        // themselves doubled. For example, x\y"z becomes x\\y\"z. Null passes through as null.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    @Override
    protected Class getParserClass() {
        // Only type 4 switches to DoFavoriteScrapedArtistParser.
        return (this.favType == 4) ?
                DoFavoriteScrapedArtistParser.class : DoFavoriteParser.class;
    }

}
