/*
 * Resource holding one text value in its cdata field, stored and returned unchanged.
 */
package com.garvevo.mobilesdk.vast.model.creatives.resources;

public class HTMLResource implements Resource {
    private String cdata;

    public String getCdata() {
        return cdata;
    }

    public void setCdata(String cdata) {
        this.cdata = cdata;
    }
}
