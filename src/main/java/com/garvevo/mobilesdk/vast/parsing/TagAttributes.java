/*
 * Ordered name-value store for one element's attributes, kept as two parallel lists whose indexes
 * always line up. ContentHandler fills a fresh instance for each registered start tag, and
 * handlers look values up by name, getting null when the name is absent.
 */
package com.garvevo.mobilesdk.vast.parsing;

import java.util.ArrayList;
import java.util.List;

public class TagAttributes {

    private List<String> values = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();

    public void setAttribute(String name, String value) {
        /* if the attribute name exist already, remove it and add it again */
        if (this.names.contains(name)) {
            // Re-setting a name moves it to the end: setting a=1, b=2, then a=3 gives names [b, a]
            // and values [2, 3].
            int index = this.names.indexOf(name);
            this.names.remove(index);
            this.values.remove(index);
        }
        this.names.add(name);
        this.values.add(value);
    }

    public String getValue(String name) {
        String result = null;
        for (int i = 0; i < this.names.size(); i++) {
            if (this.names.get(i).equals(name)) {
                result = this.values.get(i);
                break;
            }
        }
        return result;
    }

    public int count() {
        return this.values.size();
    }

    @SuppressWarnings("unused")
    public String getName(int index) {
        return this.names.get(index);
    }


}
