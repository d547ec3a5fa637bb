/*
 * Declares a row cursor over query results: position it with moveToFirst or moveToNext, read typed
 * values by column index, find an index by name with getColumnIndex, and close it when done.
 */
package com.obrenor.app.db;

import java.sql.SQLException;

/**
 * Interface for an iterator of db cursor
 */
public interface CursorInterface {
	
	public boolean isResultEmpty() throws SQLException;
	
	public boolean moveToNext() throws SQLException;
	
	public boolean moveToFirst() throws SQLException; 
	
	public int getInt(int index) throws SQLException;
	
	public long getLong(int index) throws SQLException;
	
	public double getDouble(int index) throws SQLException;
	
	public String getString(int index) throws SQLException;
	
	public int getColumnIndex(String index) throws SQLException;
	
	public void close() throws SQLException;
	
	public String[] getColumnNames() throws SQLException;

}
