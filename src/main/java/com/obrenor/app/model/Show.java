/*
 * Pairs a show's name with its tap ID as a plain mutable holder with no behaviour beyond its
 * accessors.
 */
package com.obrenor.app.model;

public class Show {
    String name;
    String tapId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTapId() {
        return tapId;
    }

    public void setTapId(String tapId) {
        this.tapId = tapId;
    }
}
