package com.zalralor.framework;

import android.graphics.Point;

import com.dd.plist.NSDictionary;
import com.zalralor.helpers.NSUtils;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.models.DataRow;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Base of the feed models: a list of DataRows parsed from a plist. Models are written to disk,
 * and two models are equal when their rows are (DataAccess and ConfigHelper detect changes so).
 */
public abstract class AbstractDataRowModel implements Serializable {

	private static final long serialVersionUID = 1L;

	protected List<DataRow> dataRows = new ArrayList<DataRow>();
	protected boolean forceIsDataReady;

	public List<DataRow> getData() {
		return dataRows;
	}

	public DataRow getFirst() {
		return dataRows.isEmpty() ? null : dataRows.get(0);
	}

	public int getCount() {
		return dataRows.size();
	}

	/** True when the model counts as ready though it holds no rows. */
	public boolean isDataReadyForced() {
		return forceIsDataReady;
	}

	/** @return the index of the first row whose value for the key is the given value, or -1 */
	public int getItemIndex(int key, String value) {
		for (int i = 0; i < dataRows.size(); i++) {
			if (dataRows.get(i).getValue(key).equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** Groups the rows by their value for the key, in the order the values first appear. */
	public LinkedHashMap<String, List<DataRow>> buildGroupedData(int key) {
		LinkedHashMap<String, List<DataRow>> groups = new LinkedHashMap<String, List<DataRow>>();
		for (DataRow row : dataRows) {
			String group = row.getValue(key);
			List<DataRow> rows = groups.get(group);
			if (rows == null) {
				rows = new ArrayList<DataRow>();
				groups.put(group, rows);
			}
			rows.add(row);
		}
		return groups;
	}

	/** Caps the image URL held under the key in every row to the given size. */
	protected void ensureMaxImageSize(int key, Point max) {
		for (DataRow row : dataRows) {
			String url = row.getValue(key);
			if (url.length() > 0) {
				row.updateValue(key, UrlUtils.capSize(url, max.x, max.y));
			}
		}
	}

	/** Adds one row for each dictionary found under the key. */
	protected void parseSimpleList(NSDictionary dict, String key, List<String> omittedKeys) {
		dataRows.addAll(NSUtils.parseList(dict, key, omittedKeys));
	}

	@Override
	public boolean equals(Object o) {
		return o != null && o.getClass() == getClass() && dataRows.equals(((AbstractDataRowModel) o).dataRows);
	}

	@Override
	public int hashCode() {
		return dataRows.hashCode();
	}
}
