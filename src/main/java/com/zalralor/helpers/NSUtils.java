package com.zalralor.helpers;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns plist dictionaries into DataRows. Scalar entries become key/values of the row; with
 * parseDictComplete, nested dictionaries (and the dictionaries of nested arrays) become child rows
 * under their key, while parseDictFlatten writes the nested entries into the same row, from the
 * position that resetIndex() sets back to 0.
 */
public class NSUtils {

	private static int index = 0;

	private NSUtils() {
	}

	public static void resetIndex() {
		index = 0;
	}

	public static DataRow parseDictComplete(NSDictionary dict, List<String> omittedKeys) {
		List<String> keys = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		List<String> childKeys = new ArrayList<String>();
		List<DataRow> children = new ArrayList<DataRow>();
		for (String key : dict.allKeys()) {
			if (omittedKeys.contains(key)) {
				continue;
			}
			NSObject obj = dict.objectForKey(key);
			if (obj instanceof NSDictionary) {
				childKeys.add(key);
				children.add(parseDictComplete((NSDictionary) obj, omittedKeys));
			} else if (obj instanceof NSArray) {
				for (NSObject item : ((NSArray) obj).getArray()) {
					if (item instanceof NSDictionary) {
						childKeys.add(key);
						children.add(parseDictComplete((NSDictionary) item, omittedKeys));
					}
				}
			} else if (obj != null) {
				keys.add(key);
				values.add(obj.toString());
			}
		}
		DataRow row = new DataRow(keys, values);
		for (int i = 0; i < children.size(); i++) {
			row.addChild(childKeys.get(i), children.get(i));
		}
		return row;
	}

	public static void parseDictFlatten(NSDictionary dict, DataRow row, List<String> omittedKeys) {
		for (String key : dict.allKeys()) {
			if (omittedKeys.contains(key)) {
				continue;
			}
			NSObject obj = dict.objectForKey(key);
			if (obj instanceof NSDictionary) {
				parseDictFlatten((NSDictionary) obj, row, omittedKeys);
			} else if (obj != null && !(obj instanceof NSArray)) {
				if (index < row.keys.length) {
					row.keys[index] = key;
					row.values[index] = obj.toString();
				} else {
					row.addValue(key, obj.toString());
				}
				index++;
			}
		}
	}

	/** @return a row for each dictionary under the key (an array of them, or one) */
	public static List<DataRow> parseList(NSDictionary dict, String key, List<String> omittedKeys) {
		List<DataRow> rows = new ArrayList<DataRow>();
		NSObject obj = dict.objectForKey(key);
		if (obj instanceof NSDictionary) {
			rows.add(parseDictComplete((NSDictionary) obj, omittedKeys));
		} else if (obj instanceof NSArray) {
			for (NSObject item : ((NSArray) obj).getArray()) {
				if (item instanceof NSDictionary) {
					rows.add(parseDictComplete((NSDictionary) item, omittedKeys));
				}
			}
		}
		return rows;
	}

	/** @return the value under the key as a string, or "" */
	public static String parseString(NSDictionary dict, String key) {
		NSObject obj = dict.objectForKey(key);
		return obj == null ? "" : obj.toString();
	}

	public static int parseInt(NSDictionary dict, String key, int defaultValue) {
		try {
			return Integer.parseInt(parseString(dict, key).trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** @return the strings of the array under the key (a list that may be added to) */
	public static List<String> parseStringList(NSDictionary dict, String key) {
		List<String> list = new ArrayList<String>();
		NSObject obj = dict.objectForKey(key);
		if (obj instanceof NSArray) {
			for (NSObject item : ((NSArray) obj).getArray()) {
				list.add(item.toString());
			}
		}
		return list;
	}

	public static boolean hasChildDict(NSDictionary dict, String key) {
		NSObject obj = dict.objectForKey(key);
		return obj instanceof NSDictionary || obj instanceof NSArray;
	}

	/** Drops the references of a parsed array so its objects can be collected. */
	public static void nullArray(NSObject[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				array[i] = null;
			}
		}
	}
}
