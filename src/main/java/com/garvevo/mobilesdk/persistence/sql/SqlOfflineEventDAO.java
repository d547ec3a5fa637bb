/*
 * Persists offline events, each a URL, a timestamp and a type, in the offline_events table and
 * reads them back through ObjectMapper.mapOfflineEvent. save assigns the generated row id to the
 * event, and delete and getOfflineEvent find rows by that id. All methods are synchronized on the
 * instance and wrap any exception in DAOException.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.model.internal.OfflineEvent;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.OfflineEventDAO;

import java.util.ArrayList;
import java.util.List;

public class SqlOfflineEventDAO implements OfflineEventDAO {

	private SQLiteOpenHelper sqLiteOpenHelper;

	/**
	 * Create a new instance.
	 */
	public SqlOfflineEventDAO(SQLiteOpenHelper sqLiteOpenHelper) {
		this.sqLiteOpenHelper = sqLiteOpenHelper;
	}

	@Override
	public synchronized void delete(OfflineEvent offlineEvent) throws DAOException {
		try {
			// Deleting an id that has no row is not an error; nothing is removed.
			sqLiteOpenHelper.getWritableDatabase().delete("offline_events", "_id=" + offlineEvent.getId(), null);
		} catch (Exception e) {
			throw new DAOException("Failed to delete event.", e);
		}
	}

	@Override
	public synchronized OfflineEvent getOfflineEvent(long id) throws DAOException {
		Cursor eventCursor = null;
		try {
			// Returns null when no row has this id.
			eventCursor = sqLiteOpenHelper.getReadableDatabase().query(true, "offline_events", null, "_id=" + id, null, null, null, "_id", null);
			if (eventCursor.moveToFirst()) {
				return ObjectMapper.mapOfflineEvent(eventCursor);
			} else {
				return null;
			}
		} catch (Exception e) {
			throw new DAOException("Failed to retrieve offline event.", e);
		} finally {
			if (eventCursor != null) {
				eventCursor.close();
			}
		}
	}

	@Override
	public synchronized List<OfflineEvent> getOfflineEvents() throws DAOException {
		List<OfflineEvent> events = new ArrayList<OfflineEvent>();
		Cursor eventCursor = null;
		try {
			// Events come back in _id order, which is insertion order; an empty table gives an
			// empty list.
			eventCursor = sqLiteOpenHelper.getReadableDatabase().query(true, "offline_events", null, null, null, null, null, "_id", null);
			if (eventCursor.moveToFirst()) {
				do {
					// add event to list
					events.add(ObjectMapper.mapOfflineEvent(eventCursor));
				} while (eventCursor.moveToNext());
			}
		} catch (Exception e) {
			throw new DAOException("Failed to retrieve offline events.", e);
		} finally {
			if (eventCursor != null) {
				eventCursor.close();
			}
		}
		return events;
	}

	@Override
	public synchronized OfflineEvent save(OfflineEvent offlineEvent) throws DAOException {
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("url", offlineEvent.getUrl());
			contentValues.put("timestamp", offlineEvent.getTimestamp());
			// The type is stored by name() and read back with valueOf, so a null type makes name()
			// throw and the save fails with DAOException.
			contentValues.put("type", offlineEvent.getOfflineEventType().name());

			// The returned row id becomes the event's id, which delete and getOfflineEvent later
			// use to find the row.
			long id = sqLiteOpenHelper.getWritableDatabase().insertOrThrow("offline_events", null, contentValues);
			offlineEvent.setId(id);

			return offlineEvent;
		} catch (Exception e) {
			throw new DAOException("Failed to save offline event.", e);
		}
	}
}
