/*
 * Lets an element report its id and a category name for any criteria string.
 */
package com.obrenor.app.model;

public interface Categorized
{

    public abstract String getCategoryName(String criteria);

    public abstract String getId();

}
