/*
 * Defines and migrates the SQLite schema that the SQL DAOs in this package read and write: the
 * cache, ads, offline_events and resource tables plus an index on resource. Android's
 * SQLiteOpenHelper calls onCreate when cache.db has no schema yet. It calls onUpgrade when the
 * stored version is lower than DATABASE_VERSION. The DAOs are handed an open helper and get their
 * database objects from it.
 */
package com.garvevo.mobilesdk.persistence.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.MediationAction;

import java.text.MessageFormat;

public class DatabaseManager extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cache.db";
	/**
	 * Raising this number makes the helper run onUpgrade on existing installs, so the upgrade
	 * branches must cover the new old-version range.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final LogUtil log = LogUtil.getInstance(DatabaseManager.class);
	private static final LogUtil LOGGER = LogUtil.getInstance(LogUtil.class);

	private SQLiteDatabase db;

	public DatabaseManager(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Kept only so close() can close it; it is set only on this first-creation path, not when
		// an existing database is opened.
		this.db = db;
		log.i("onCreate() called.");

		db.execSQL("CREATE TABLE cache (_id INTEGER PRIMARY KEY AUTOINCREMENT, alias TEXT, domain TEXT, network_id INTEGER DEFAULT 0, subnetwork_id INTEGER DEFAULT 0);");

		// The mediation_action default is the same one the version-1 upgrade adds, so fresh and
		// upgraded databases give new ad rows the same value.
		db.execSQL("CREATE TABLE ads (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, status TEXT, animation TEXT, cache_id INTEGER, html_content TEXT, html_uri TEXT, refresh_interval INTEGER, resources_path TEXT, timestamp INTEGER, expiration_date INTEGER, allow_offline_display INTEGER, ad_count_url TEXT DEFAULT NULL, delivery_id TEXT DEFAULT NULL, manifest_url TEXT DEFAULT NULL, mediation_partner TEXT DEFAULT NULL, cache_size INTEGER," +
				"mediation_action TEXT DEFAULT '" + MediationAction.CALL_AGAIN + "', failed_mediation_providers TEXT DEFAULT NULL);");

		db.execSQL("CREATE TABLE offline_events (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, timestamp INTEGER DEFAULT 0, type TEXT);");

		db.execSQL("CREATE TABLE resource (_id INTEGER PRIMARY KEY AUTOINCREMENT, orginal_url TEXT, adid INTEGER DEFAULT 0, local_file TEXT);");
		
		db.execSQL("CREATE INDEX RESOURCE_INDEX ON resource (adid, orginal_url);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LOGGER.d(MessageFormat.format("Updating caching database from version {0} to {1}.", oldVersion, newVersion));

		boolean fail = true;

		// A version-1 database lacks only the two mediation columns, so they are added in place
		// and existing rows keep their data, taking the column defaults.
		if (oldVersion < 2) {
			LOGGER.d("Adding mediation action column to ads table.");

			db.execSQL("ALTER TABLE ads ADD COLUMN mediation_action TEXT DEFAULT '" + MediationAction.CALL_AGAIN + "';");
			db.execSQL("ALTER TABLE ads ADD COLUMN failed_mediation_providers TEXT DEFAULT NULL;");
			fail = false;
		}

		// Reached when oldVersion is 2 or higher, for example 2 to 3: every table and the index
		// are dropped and rebuilt by onCreate, so stored ads, caches, events and resources are
		// lost.
		if (fail) {
			LOGGER.w("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data and recreate the databse.");
			db.execSQL("DROP TABLE IF EXISTS cache;");
			db.execSQL("DROP TABLE IF EXISTS ads;");
			db.execSQL("DROP TABLE IF EXISTS offline_events;");
			db.execSQL("DROP INDEX RESOURCE_INDEX;");
			db.execSQL("DROP TABLE IF EXISTS resource;");

			onCreate(db);
		}
	}

	@Override
	public void close() {
		// db is null unless onCreate ran during this helper's lifetime.
		if (db != null) {
			db.close();
		}
		super.close();
	}

}
