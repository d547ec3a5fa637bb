/*
 * Serializable entity holding a country abbreviation and a country name through plain getters and
 * setters; any further state comes from AbstractEntity.
 */
package com.obrenor.app.model;

import java.io.Serializable;

public class Country extends AbstractEntity implements Serializable
{
    private String abbrev;

    private String countryName;

    public String getAbbrev()
    {
        return abbrev;
    }

    public void setAbbrev(String abbrev)
    {
        this.abbrev = abbrev;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }
}
