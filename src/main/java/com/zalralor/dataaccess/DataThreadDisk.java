/*
 * Reads one cached feed on a background thread from the app's files directory, in a file named by
 * the decimal key, and reports the loaded object or an error to an OnDiskCacheListener.
 */
package com.zalralor.dataaccess;

import android.util.Log;

import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Strings;

import java.io.File;

public class DataThreadDisk extends Thread {

	public static final String TAG = DataThreadDisk.class.getName();

	private OnDiskCacheListener listener;
	private Integer key;
	private String url;
	private String type;
	private Object arg;

	public DataThreadDisk( String url, String type, OnDiskCacheListener listener, Integer key, Object arg ) {
		super( Strings.build( TAG, "->", type ) );
		this.key = key;
		this.listener = listener;
		this.url = url;
		this.type = type;
		this.arg = arg;
	}

	@Override
	public void run() {
		// The key is the URL hash supplied by DataAccess, matching the file name that isOnDisk
		// checks.
		String filename = String.valueOf( key );
		String tempDir = App.get().getFilesDir().toString();
		File feed = new File( tempDir + "/" + filename );
		if ( feed.exists() ) {
			try {
				Object readData = FileSystemAccessor.get().getReadFileToObject( filename );
				// A null read result is reported as an error rather than delivered as data.
				if ( readData == null ) {
					listener.onCacheError( new Exception( "Could not read cached feed" ), url, type, key, arg );
				}
				else {
					listener.onCacheReady( readData, url, type, key, arg );
				}
			}
			catch ( Exception e ) {
				Log.e( TAG, "Exception reading from disk", e );
				if ( listener != null )
					listener.onCacheError( e, url, type, key, arg );
			}
		}
		else {
			// A missing file is reported as an error, which DataAccess answers with a network
			// fetch when the network is up.
			if ( listener != null )
				listener.onCacheError( new Exception( "Feed does not exist on disk" ), url, type, key, arg );
		}
	}
}
