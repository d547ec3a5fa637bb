/*
 * Holds the settings for a mediated Millennial request: an apid, an ad type, a fail-load switch
 * and a string map of audience and location values. Each named getter and setter reads or writes
 * one fixed key in that map, so the map from getMetaValues reflects those setters. The views pass
 * the map to the MMAdView constructor and read isFailLoad to decide whether a load is reported as
 * failed.
 */
package com.garvevo.mobilesdk.mediation.millennial;

import java.util.Hashtable;

public class MillennialConfiguration {

    /**
     * When true, both views report a load failure to their callback instead of a loaded ad;
     * defaults to false.
     */
    private boolean failLoad = false;
    private String apid;
    private String adType;
    /**
     * The setters below write fixed string keys. Hashtable rejects null values, so passing null to
     * any setter throws NullPointerException rather than clearing the entry.
     */
    private Hashtable<String, String> metaValues = new Hashtable<>();

    public boolean isFailLoad() {
        return failLoad;
    }

    public void setFailLoad(boolean failLoad) {
        this.failLoad = failLoad;
    }

    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAge() {
        return metaValues.get("age");
    }

    public void setAge(String age) {
        metaValues.put("age", age);
    }

    public String getChildren() {
        return metaValues.get("children");
    }

    public void setChildren(String children) {
        metaValues.put("children", children);
    }

    public String getEducation() {
        return metaValues.get("education");
    }

    public void setEducation(String education) {
        metaValues.put("education", education);
    }

    public String getEthnicity() {
        return metaValues.get("ethnicity");
    }

    public void setEthnicity(String ethnicity) {
        metaValues.put("ethnicity", ethnicity);
    }

    public String getGender() {
        return metaValues.get("gender");
    }

    public void setGender(String gender) {
        metaValues.put("gender", gender);
    }

    public String getHeight() {
        return metaValues.get("height");
    }

    public void setHeight(String height) {
        metaValues.put("height", height);
    }

    public String getIncome() {
        return metaValues.get("income");
    }

    public void setIncome(String income) {
        metaValues.put("income", income);
    }

    public String getKeywords() {
        return metaValues.get("keywords");
    }

    public void setKeywords(String keywords) {
        metaValues.put("keywords", keywords);
    }

    public String getLatitude() {
        return metaValues.get("latitude");
    }

    public void setLatitude(String latitude) {
        metaValues.put("latitude", latitude);
    }

    public String getLongitude() {
        return metaValues.get("longitude");
    }

    public void setLongitude(String longitude) {
        metaValues.put("longitude", longitude);
    }

    public String getMarital() {
        return metaValues.get("marital");
    }

    public void setMarital(String marital) {
        metaValues.put("marital", marital);
    }

    public String getOrientation() {
        return metaValues.get("orientation");
    }

    public void setOrientation(String orientation) {
        metaValues.put("orientation", orientation);
    }

    public String getPolitics() {
        return metaValues.get("politics");
    }

    public void setPolitics(String politics) {
        metaValues.put("politics", politics);
    }

    public String getWidth() {
        return metaValues.get("width");
    }

    public void setWidth(String width) {
        metaValues.put("width", width);
    }

    public String getZipCode() {
        return metaValues.get("zip");
    }

    /**
     * Stored under the key "zip", not "zipCode", so code reading the map directly must use that
     * key.
     */
    public void setZipCode(String zipCode) {
        metaValues.put("zip", zipCode);
    }

    /**
     * Returns the map held in the field, so changes made through it and through the setters are
     * visible to each other.
     */
    public Hashtable<String, String> getMetaValues() {
        return metaValues;
    }

    /**
     * Replaces the whole map and drops every value set before. Later setters write into the new
     * map, and a null map makes them and the getters throw.
     */
    public void setMetaValues(Hashtable<String, String> metaValues) {
        this.metaValues = metaValues;
    }
}
