/*
 * Fetches bounding boxes with a GET from the preferences bucket. The object key comes straight
 * from the BOUNDING_BOXES_URL parameter, and BoundingBoxesParser turns the response into a List of
 * BoundingBox.
 */
package com.obrenor.services.requests;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.model.BoundingBox;
import com.obrenor.app.model.S3ConfigParams;
import com.obrenor.app.ws.ParameterKey;
import com.obrenor.services.RequestMethod;
import com.obrenor.services.parsers.BoundingBoxesParser;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BoundingBoxesRequest extends AbstractS3Request<List<BoundingBox>> {
    private static Logger logger = LoggerFactory.getLogger(BoundingBoxesRequest.class);

    public BoundingBoxesRequest(Map<ParameterKey, Object> parameters, DataCallback<List<BoundingBox>> cb, S3ConfigParams s3ConfigParams)
            throws DataOperationException {
        super(parameters, cb, s3ConfigParams);
    }

    @Override
    protected RequestMethod getMethod() {
        return RequestMethod.GET;
    }

    @Override
    protected void validateParameters(Map parameters) throws DataOperationException {
        ParameterKey[] keysToValidate = new ParameterKey[]{
            ParameterKey.BOUNDING_BOXES_URL
        };

        // Delegates to the inherited overload, which checks every listed key. Only
        // BOUNDING_BOXES_URL is required, and no S3 bucket check happens here.
        validateParameters(parameters, keysToValidate);
    }

    @Override
    protected String getURIPath() {
        return s3ConfigParams.getPrefBucket();
    }

    @Override
    protected String getURIPathExtensions(Map parameters) {
        // The parameter is used verbatim as the path under the preferences bucket, with no prefix
        // or suffix added. A non-String value would fail the cast.
        return (String) parameters.get(ParameterKey.BOUNDING_BOXES_URL);
    }

    @Override
    protected Class getParserClass() {
        return BoundingBoxesParser.class;
    }

}
