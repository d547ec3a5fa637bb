/*
 * Resource described by two plain string properties, a creative type and a URI, each with a getter
 * and setter and no validation.
 */
package com.garvevo.mobilesdk.vast.model.creatives.resources;

public class StaticResource implements Resource {
    private String creativeType;
    private String uri;

    public String getCreativeType() {
        return creativeType;
    }

    public void setCreativeType(String creativeType) {
        this.creativeType = creativeType;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
