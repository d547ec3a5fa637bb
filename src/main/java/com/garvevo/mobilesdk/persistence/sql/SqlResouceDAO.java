/*
 * Stores and looks up rows of the resource table, each linking an ad id and an original URL to a
 * local file path, through the given SQLiteOpenHelper. Any failure in a query, insert or delete is
 * rethrown as a DAOException that keeps the original cause.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.Resource;
import com.garvevo.mobilesdk.persistence.DAOException;
import com.garvevo.mobilesdk.persistence.ResourceDAO;

public class SqlResouceDAO implements ResourceDAO
{
	private static LogUtil LOGGER = LogUtil.getInstance(SqlResouceDAO.class);

	private SQLiteOpenHelper sqLiteOpenHelper;

	public SqlResouceDAO(SQLiteOpenHelper sqLiteOpenHelper)
	{
		this.sqLiteOpenHelper = sqLiteOpenHelper;
	}

	@Override
	public Resource geResourceForURL(Ad ad, String url) throws DAOException
	{
		Cursor cursor = null;
		Resource resource = null;

		try
		{

			// The ad id is written into the SQL text, while the URL is bound as the single ?
			// argument; String.valueOf turns a null url into the text "null".
			String where = "adid=" + ad.getId() + " AND orginal_url = ?";

			// A distinct query over all columns, ordered by _id, so when several rows match, the
			// one with the lowest _id is the one mapped.
			cursor = sqLiteOpenHelper.getReadableDatabase().query(true, "resource", null, where,
			        new String[] { String.valueOf(url) }, null, null, "_id", null);

			if (cursor.moveToFirst())
			{
				resource = ObjectMapper.mapResource(cursor);
			}

		} catch (Exception exc)
		{
			throw new DAOException("Failed to get Resource.", exc);
		} finally
		{
			// Runs on both the found and the failing path; a null cursor means the query itself
			// threw.
			if (cursor != null)
			{
				cursor.close();
			}
		}

		LOGGER.d("Found resource " + (resource != null) + " for: " + ad.getId() + ", url: " + url);
		return resource;
	}

	@Override
	public void add(Resource resource) throws DAOException
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("adid", resource.getAdId());
			values.put("orginal_url", resource.getOrginalUrl());
			values.put("local_file", resource.getLocalPath());
			// insertOrThrow raises on a failed insert, so the failure surfaces as a DAOException
			// instead of a -1 return value.
			sqLiteOpenHelper.getWritableDatabase().insertOrThrow("resource", null, values);

			LOGGER.d("Saving resource for ad: " + resource.getAdId() + ", orginal: " + resource.getOrginalUrl());

		} catch (Exception exc)
		{
			throw new DAOException("Failed to create resource.", exc);
		}
	}

	@Override
	public void deleteResourcesForAd(Ad ad) throws DAOException
	{
		try
		{
			int n = sqLiteOpenHelper.getWritableDatabase().delete("resource",
			        "adid=" + ad.getId(), null);

			LOGGER.d(n + " resources for ad [id: " + ad.getId() + "] have been deleted");

		} catch (Exception exc)
		{
			throw new DAOException("Failed to delete resource.", exc);
		}
	}
}
