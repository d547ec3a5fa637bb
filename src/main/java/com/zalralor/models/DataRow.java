/*
 * Holds one record as parallel key and value arrays plus optional child rows grouped by key, with
 * typed lookups that return defaults instead of throwing. Every lookup finds a key's position
 * through getIndex and reads the value at that same position, so the two arrays must stay aligned;
 * addValue grows both together. Overloads taking an int first turn it into a string key through
 * Keys.get. equals, hashCode and compareTo let rows be compared, hashed and sorted by a chosen
 * key.
 */
package com.zalralor.models;

import android.util.Log;

import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataRow implements Serializable, Comparable<DataRow>{

	private static final long serialVersionUID = 1L;
	public static final String TAG = DataRow.class.getName();
		
	public String[] keys;
	public String[] values;
	
	private String compareKey = "";
	/**
	 * Created lazily by addChild, so it stays null for rows with no children, and every reader
	 * checks for null first.
	 */
	private Map<String, List<DataRow>> children;
	
	public DataRow(int size) {
		keys = new String[size];
		values = new String[size];
	}
	
	/**
	 * Each array takes its own list's size, so equal-length lists are needed for every key to pair
	 * with a value at the same index.
	 */
	public DataRow(List<String> keyList, List<String> valList) {
		keys = new String[keyList.size()];
		values = new String[valList.size()];
		int counter = 0;
		for ( String key : keyList ) {
			keys[counter] = key;
			counter++;
		}
		counter = 0;
		for ( String val : valList ) {
			values[counter] = val;
			counter++;
		}
	}
		
	/**
	 * Adds child key/vals to this DataRow, allowing for multiple with key collision
	 */
	public void addChild(String key, DataRow pChild) {
		if (children == null ) children = new HashMap<String, List<DataRow>>();
		// Children under the same key go into one list, so adding two rows under "a" keeps both,
		// in insertion order.
		List<DataRow> childSet = children.get(key);
		if (childSet == null ) {
			childSet = new ArrayList<DataRow>();
			children.put(key, childSet);
		}
		childSet.add(pChild);
	}
	
	public DataRow getChild(String key) {
		if (children != null) {
			List<DataRow> childSet = children.get(key);
			// Returns only the first child added under the key; getChildren returns the whole
			// list.
			if ( childSet != null ) return childSet.get(0);
		}
		return null;
	}
	
	public DataRow getChild(int resID) {
		return getChild(Keys.get(resID));
	}
	
	public boolean hasChild(String key) {
		return children != null && children.get(key) != null;
	}
	
	public boolean hasChild(int resID) {
		return hasChild(Keys.get(resID));
	}
	
	/**
	 * 
	 * @param resID
	 * @return list of children for the key, or an empty list
	 */
	public List<DataRow> getChildren(int resID) {
		if (children != null) {
			List<DataRow> childSet = children.get(Keys.get(resID));
			if ( childSet != null ) return childSet;
		}
		// This empty list is immutable, and a non-empty result is the live list held in the map,
		// so callers should not modify either.
		return Collections.emptyList();
	}
	
	public int getChildCount() {
		// Counts distinct child keys, not child rows: three children under one key give 1.
		return this.children == null ? 0 : children.size();
	}
	
	public String getValue (String key) {
		String val = "";
		try {
			// A missing key gives index -1, so values[-1] throws and the catch keeps the
			// empty-string default; a null stored value also ends there through trim.
			int i = getIndex(key);
			val = values[i].trim();
		} catch (Exception e) {}
		return val;
	}
	
	public String getValue (int resID) {
		String val = "";
		try {
			int i = getIndex(Keys.get(resID));
			val = values[i].trim();
		} catch (Exception e) {}
		return val;
	}

	public int getInt (String key) {
		int val = -1;
		try {
			int i = getIndex(key);
			// Parses the trimmed value, so " 42 " gives 42; a missing key or text such as "abc"
			// returns -1, which looks the same as a stored "-1".
			val = Integer.valueOf(values[i].trim());
		} catch (Exception e) {

		}
		return val;
	}
	
	public int getInt (int resID) {
		int val = -1;
		try {
			int i = getIndex(Keys.get(resID));
			val = Integer.valueOf(values[i].trim());
		} catch (Exception e) {

		}
		return val;
	}
	
	public long getLong (String key) {
		long val = -1;
		try {
			int i = getIndex(key);
			val = Long.valueOf(values[i].trim());
		} catch (Exception e) {

		}
		return val;
	}
	
	public long getLong (int resID) {
		long val = -1;
		try {
			int i = getIndex(Keys.get(resID));
			val = Long.valueOf(values[i].trim());
		} catch (Exception e) {

		}
		return val;
	}
	
	public int getIndex(String key) {
		int i = 0;
		int index = -1;
		// Scans every key without stopping and skips null keys, so when a key appears twice the
		// last position wins.
		for ( String s : keys ) {
			if ( ( s != null ) && ( s.equals(key) ) ) {
				index = i;
			}
			i++;
		}
		return index;
	}
	
	public void addValue(String key, String val) {
		int length = keys.length;
		// Each call copies both arrays one slot longer; adding a key that already exists appends a
		// duplicate, which getIndex prefers, so the new value shadows the old.
		keys = Arrays.copyOf(keys, length + 1);
		keys[length] = key;
		length = values.length;
		values = Arrays.copyOf(values, length + 1);
		values[length] = val;
		Log.d(TAG, Strings.build("DataRow value added: key=",key," value=",val));
	}
	
	public void updateValue(int key, String newVal) {
		updateValue(Keys.get(key), newVal);
	}
	
	public void updateValue(String key, String newVal) {
		try {
			int index = getIndex(key);
			// An unknown key gives index -1 and this access throws, so the catch logs it and the
			// row stays unchanged.
			String oldVal = values[index];
			if (! Utils.isEqual(newVal, oldVal)) {
				values[index] = newVal;
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not update DataRow value", e);
		}
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		
		for ( int i = 0; i < keys.length; i++ ) {
			result.append(keys[i]).append(": ").append(values[i]).append("\n");
		}

		if ( children != null ) {
			for ( Map.Entry<String, List<DataRow>> entry : children.entrySet() ) {
				result.append("Child Key: ").append(entry.getKey()).append(" (").append(String.valueOf(entry.getValue().size())).append(")").append("\n");
			}
		}
		return result.toString();
	}
	
	@Override
	public boolean equals(Object o) {
		if (( o == null) || !(o instanceof DataRow) ) return false;
		
		DataRow d = (DataRow) o;
		// When both rows lack a key array, or both lack a value array, falls back to Object's
		// identity comparison.
		if (( keys == null && d.keys == null) || ( values == null && d.values == null ) )
			return super.equals(o);
		
		boolean result = keys.length == d.keys.length && values.length == d.values.length;
		
		if ( result ) {
			for ( int i = 0; i < keys.length; i++) {
				final String key1 = keys[i];
				final String key2 = d.keys[i];
				
				// A position where either side holds null is skipped, so null matches any string
				// there.
				if ( ( key1 != null) && ( key2 != null) ) {
					if ( !key1.equals(key2)) return false;	
				} 
			}
			for ( int i = 0; i < values.length; i++) {
				
				final String val1 = values[i];
				final String val2 = d.values[i];
				
				if ( ( val1 != null) && ( val2 != null) ) {
					if ( !val1.equals(val2)) return false;	
				} 
			}		
		}
		
		if ( result ) {
			result = getChildCount() == d.getChildCount();
			if ( result && getChildCount() > 0 ) {
				// Compares child lists key by key with List.equals, which calls this method on
				// each pair of child rows.
				for ( final String key : children.keySet() ) {
					final List<DataRow> myChildren = children.get(key);
					final List<DataRow> dChildren = d.children.get(key);
					if ( ! myChildren.equals(dChildren) ) return false;
				}
			}
		}
		
		return result;
	}

	@Override
	public int hashCode() {
		// Hashes only the value array, in order; keys and children are not included.
		return values == null ? super.hashCode() : Arrays.asList(values).hashCode();
	}
	
	public void setCompareKey(String key) {
		if (key != null) compareKey = key;
	}
	
	@Override
	public int compareTo(DataRow d) {
		// Orders rows by their trimmed values under the key set with setCompareKey, using
		// String.compareTo, so "10" sorts before "9".
		return getValue(compareKey).compareTo(d.getValue(compareKey));
	}
	
	public List<String> getArrayListValues() {
		List<String> valueList = new ArrayList<String>();
		for ( String val : values ) {
			valueList.add(val);
		}
		return valueList;
	}
	
	public List<String> getArrayListKeys() {
		List<String> keyList = new ArrayList<String>();
		for ( String key : keys ) {
			keyList.add(key);
		}
		return keyList;
	}
	
}
