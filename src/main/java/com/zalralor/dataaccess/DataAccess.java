/*
 * Fetches a feed by URL for a caller's listener. It serves the feed from a file in the app's files
 * directory when one exists, and from the network when no file exists or after the cached copy has
 * been delivered. getData starts a disk thread whose callback delivers the cached data and may
 * then start a network thread. A network result equal to the cached model is not delivered again.
 * A low-priority monitor thread polls while a request runs and reports a timeout as an error.
 * Listeners, running threads and the current url, type, key and argument belong to one instance,
 * while last network-call times are static and shared by all instances.
 */
package com.zalralor.dataaccess;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.events.OnDiskCacheListener;
import com.zalralor.events.OnNetworkDataListener;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DataAccess {
	
	public static final String TAG 						= DataAccess.class.getName();
	public static final String DATAMODEL_NULL 			= "DataModel is Null";
	public final static String ZERO_RECORDS				= "Zero Records";
	/**
	 * Milliseconds the monitor lets a request run before it reports a timeout; extendTImeout
	 * replaces it for one instance.
	 */
	private static final int DEFAULT_TIMEOUT 			= 60000;
	/**
	 * Milliseconds within which a repeat restricted network call for the same URL is skipped by
	 * passesRestriction.
	 */
	private static final int DEFAULT_RESTRICTION 		= 60000;
	/**
	 * Bound to the main looper, so toasts and the retry posted on a disk error run on the UI
	 * thread.
	 */
	private static Handler handler 						= new Handler(Looper.getMainLooper());
	/**
	 * Maps each URL to when a network result was last handed to a listener; static, so the
	 * restriction spans every DataAccess instance.
	 */
	private static Map<String, Long> networkDataTimestamps = new HashMap<String, Long>();
	private static List<String> noRestrictions			= new ArrayList<String>();
	
	static {
		// Types listed here bypass passesRestriction and reach the network on each request.
		noRestrictions.add("UserAccount");
		noRestrictions.add("Favorites");
		noRestrictions.add("MessagesReplies");
		noRestrictions.add("Messages");
	}
	
	/**
	 * Written from network callback threads; it only changes the label that getCallTypeString puts
	 * in log text.
	 */
	private volatile boolean isFresh;
	private boolean isNetworkCall;
	private boolean suspendTimeoutNotifications;
	private boolean skipNetworkCallbackAfterDisk;
	/**
	 * Keyed by URL hash; while a key is present, a second thread for that key is not started, and
	 * the thread's callback removes it.
	 */
	private Hashtable<Integer,Thread> runningNetworkThreads;
	private Hashtable<Integer,Thread> runningDiskThreads;
	private HashMap<Integer, OnDataReadyListener> listeners;
	private Thread monitorThread;
	
	private Object diskData;
	private Object marg;
	/**
	 * Hash of murl, used as the listener key and, as a decimal string, as the cache file name.
	 */
	private Integer mkey;
	private boolean shouldMonitor;
	private int timeout = DEFAULT_TIMEOUT;
	private long start;
	private long duration;
	private String mtype;
	private String murl;

	/**
	 * Wakes every 5 seconds and compares the elapsed time with timeout, so with the default 60000
	 * ms a stalled request is reported between 60 and 65 seconds after startMonitoring. It stops
	 * once the listener for mkey is gone, which happens after a delivery or error.
	 */
	private Runnable monitor = new Runnable() {
		@Override
		public void run() {
			while ( shouldMonitor && !monitorThread.isInterrupted() ) {
				Utils.sleep( 5000 );
				duration = System.currentTimeMillis() - start;
				if ( duration > timeout && listeners.containsKey( mkey ) ) {
					Log.e( TAG,  Strings.build( "TIMEOUT: occurred for url -> ", buildLog() ) );
					// Reporting the error removes the listener, so a network result arriving later
					// for this key finds no listener and is not delivered.
					callListenerOnDataError( new Exception( "Network Timeout in DataAccess" ), true );
					shouldMonitor = false;
					if ( !suspendTimeoutNotifications )
						handler.post( networkTimeout );
					monitorThread.interrupt();
					// Dropping the entry lets a new request start a fresh thread for this key; the
					// stalled thread itself is not stopped.
					Thread thread = runningNetworkThreads.get( mkey );
					if ( thread != null )
						runningNetworkThreads.remove( mkey );
				}
				else if ( !listeners.containsKey( mkey ) ) {
					monitorThread.interrupt();
				}
			}
		}
	};

	private Runnable networkTimeout = new Runnable() {
		@Override
		public void run() {
			// The message depends on whether a disk or a network thread was started last.
			int msgId = R.string.disk_timeout;
			if ( isNetworkCall )
				msgId = R.string.network_timeout;
			MoroToast.makeText( msgId, 0 );
		}
	};
	
	public static DataAccess newInstance() {
		return new DataAccess();
	}

	private DataAccess() {
		init();
	}

	private void init() {
		runningNetworkThreads = new Hashtable<Integer,Thread>();
		runningDiskThreads = new Hashtable<Integer,Thread>();
		this.listeners = new HashMap<Integer, OnDataReadyListener>();
		if ( handler == null )
			handler = new Handler();
	}
	
	/**
	 * The cache file name is the decimal hashCode of the URL, the same name DataThreadDisk builds
	 * from its key.
	 */
	public static boolean isOnDisk( String url ) {
		String fileName = String.valueOf( url.hashCode() );
		String dir = App.get().getFilesDir().getAbsolutePath();
		String loc = Strings.build( dir, "/", fileName );
		File f = new File( loc );
		
		return f.exists();
	}
	
	/**
	 * Deletes each entry directly under the files directory, then the directory; File.delete does
	 * not remove a non-empty subdirectory.
	 */
	public static void clearCache() {
		String sdCardRoot = App.get().getFilesDir().getAbsolutePath();
		File dir = new File( sdCardRoot );
		if ( dir.isDirectory() ) {
			String[] children = dir.list();
			if ( children != null && children.length > 0 ) {
				for ( String element : children ) {
					File f = new File( sdCardRoot + "/" + element );
					f.delete();
				}
			}
			dir.delete();
		}
	}
	
	public synchronized void getData( String url, String type, OnDataReadyListener listener ) {
		getData( url, type, listener, null );
	}

	/**
	 * Stores the request in the instance fields that all later callbacks read and registers the
	 * listener under the URL hash. It then reads from disk if a cache file exists; otherwise it
	 * goes to the network, subject to the restriction.
	 */
	public synchronized void getData( String url, String type, OnDataReadyListener listener, Object arg ) {
		murl = url;
		mtype = type;
		mkey = murl.hashCode();
		marg= arg;
		listeners.put( mkey, listener );
		if ( isOnDisk( murl ) ) {
			startMonitoring();
			startDiskThread();
		}
		else {
			getRemoteDataAndMonitor( true );
		}
	}

	public synchronized void getFreshData( String url, String type, OnDataReadyListener listener ) {
		getFreshData( url, type, listener, null );
	}

	/**
	 * Always goes to the network and skips the restriction; isFresh only affects log labels.
	 */
	public synchronized void getFreshData( String url, String type, OnDataReadyListener listener, Object arg ) {
		murl = url;
		mtype = type;
		mkey = murl.hashCode();
		marg= arg;
		listeners.put( mkey, listener );
		isFresh = true;
		getRemoteDataAndMonitor( false ); //skip restriction
	}
	
	/**
	 * Without connectivity the error is sent at once and no monitor thread is started.
	 */
	private void getRemoteDataAndMonitor( boolean applyCallRestriction ) {
		if ( applyCallRestriction && !passesRestriction() )
			return;
		
		if ( !Utils.isNetworkUp() ) {
			showNoNetworkMessage();
			callListenerOnDataError( new Exception( "No network connectivity for -> getRemoteDataAndMonitor()" ), true );
			shouldMonitor = false;
		}
		else {
			startMonitoring();
			startNetworkThread();
		}
	}
	
	/**
	 * For a type not in noRestrictions, a URL delivered 45000 ms ago gives timeSince 45000 <
	 * 60000: the listener is removed without any callback and false is returned. At 60000 or more,
	 * or with no stored time, the call passes.
	 */
	private boolean passesRestriction() {
		boolean passes = true;
		if ( !noRestrictions.contains( mtype ) ) {
			Long lastExecuted = networkDataTimestamps.get( murl );
			if ( lastExecuted != null ) {
				Date now = new Date();
				long timeSince = now.getTime() - lastExecuted;
				if ( timeSince < DEFAULT_RESTRICTION ) {
					removeListener();
					StringBuilder sb = new StringBuilder();
					DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
					sb.append("Skipping unnecessary network call [last executed: ")
						.append( dateFormat.format( new Date( lastExecuted ) ) )
						.append("; now: ").append( dateFormat.format(now) )
						.append( "] " ).append( buildLog() );
					Log.w( TAG, sb.toString() );
					passes = false;
				}
			}
		}
		return passes;
	}
	
	private void startMonitoring() {
		shouldMonitor = true;
		start = System.currentTimeMillis();
		// A new monitor thread is created for each request and reads the shared start and timeout
		// fields.
		monitorThread = ThreadFactory.newLowPriorityThread( monitor, Strings.build( TAG , ".getFeed(): monitor->", mtype ) );
		monitorThread.start();
	}
	
	public void setSkipNetworkCallbackAfterDisk( boolean skipNetworkCallbackAfterDisk ) {
		this.skipNetworkCallbackAfterDisk = skipNetworkCallbackAfterDisk;
	}
	
	public void extendTImeout( int pTimeout ) {
		this.timeout = pTimeout;
	}

	public void setSuspendTimeoutNotifications( boolean suspendTimeoutNotifications ) {
		this.suspendTimeoutNotifications = suspendTimeoutNotifications;
	}
	
	private void showNoNetworkMessage() {
		handler.post( new Runnable() {
			@Override
			public void run() {
				MoroToast.makeText( R.string.no_network_connectivity, 0  );
			}
		});
	}
	
	private void startDiskThread() {
		// Callbacks read this flag to decide whether to compare against disk data and record a
		// network timestamp.
		isNetworkCall = false;
		if ( !runningDiskThreads.containsKey( mkey ) ) {
			DataThreadDisk thread = ThreadFactory.newThreadDisk( murl, mtype, new DiskCacheListener(), mkey, marg );
			runningDiskThreads.put( mkey, thread );
			thread.start();
			Log.d( TAG, Strings.build( "Starting thread " , buildLog() ) );
		}
		else {
			Log.d( TAG, Strings.build( "Thread already running " , buildLog() ) );
		}
	}

	private void startNetworkThread() {
		isNetworkCall = true;
		if ( !runningNetworkThreads.containsKey( mkey ) ) {
			DataThreadNetwork thread = ThreadFactory.newThreadNetwork( murl, mtype, new NetworkDataListener(), mkey, marg );
			runningNetworkThreads.put( mkey, thread );
			thread.start();
			Log.d( TAG, Strings.build( "Starting thread " , buildLog() ) );
		}
		else {
			Log.d( TAG, Strings.build( "Thread already running " , buildLog() ) );
		}
	}

	private class DiskCacheListener implements OnDiskCacheListener {
		@Override
		public void onCacheReady(Object data, String url, String type, Integer key, Object arg) {
			diskData = data;
			boolean removeListener = skipNetworkCallbackAfterDisk;
			callListenerOnDataReady( data, removeListener );
			runningDiskThreads.remove( key );
			Log.i( TAG,  Strings.build( "Transaction Duration (Disk-Data): ", String.valueOf( duration ), "ms -> ", buildLog() ) );
			if ( arg == null && Utils.isNetworkUp() )
				getRemoteDataAndMonitor( true );
		}

		@Override
		public void onCacheError(Exception e, String url, String type, Integer key, Object arg ) {
			runningDiskThreads.remove( key );
			if ( Utils.isNetworkUp() ) {
				// Posted to the main thread, and run without the restriction, since no cached data
				// was delivered.
				handler.post( new Runnable() {
					@Override
					public void run() {
						getRemoteDataAndMonitor( false );
					}
				});
			}
		}
	}

	private class NetworkDataListener implements OnNetworkDataListener {
		@Override
		public void onCacheReady( Object data, Integer key, String url, String type, Object arg  ) {
			isFresh = false;
			// The listener is always removed after a network delivery, ending the request.
			callListenerOnDataReady( data, true );
			Log.i( TAG,  Strings.build( "Transaction Duration (Network-Data): ", String.valueOf( duration ), "ms -> ", buildLog() ) );
			runningNetworkThreads.remove( key );
		}

		@Override
		public void onCacheError(Exception e, Integer key, String url, String type, Object arg  ) {
			isFresh = false;
			// A ZERO_RECORDS error is logged as a warning and any other as an error; both reach
			// the listener.
			if ( e != null && Utils.isEqual( e.getMessage(), ZERO_RECORDS ) )
				Log.w( TAG, "", e );
			else 
				Log.e( TAG, "", e );
			callListenerOnDataError( e, true );
			runningNetworkThreads.remove( key );
		}
	}

	/**
	 * Calls each onDataError overload in turn; the three-argument form only when an argument was
	 * supplied. The monitor is stopped even when no listener remains.
	 */
	private void callListenerOnDataError( Exception e, boolean removeListener ) {
		OnDataReadyListener listener = listeners.get( mkey );
		if ( listener != null ) {
			Log.d( TAG, Strings.build( "Submitting data error callback", buildLog() ) );
			listener.onDataError(e);
			listener.onDataError( e, mtype );
			if ( marg != null )
				listener.onDataError( e, mtype, marg );
			if ( removeListener )
				removeListener();
		}
		shouldMonitor = false;
		if ( monitorThread != null )
			monitorThread.interrupt();
	}

	private void callListenerOnDataReady( Object data, boolean removeListener ) {
		OnDataReadyListener listener = listeners.get( mkey );

		if ( listener != null ) {
			boolean submitCallback = true;
			
			// The comparison applies only when cached data was delivered earlier in this request;
			// diskData is cleared so it is not reused.
			if ( isNetworkCall && diskData != null ) {
				submitCallback = modelsChanged( data );
				diskData = null;
			}
			
			// The time is recorded only when a listener exists and the data came from the network,
			// whether or not the callback is skipped.
			if ( isNetworkCall )
				networkDataTimestamps.put( murl, System.currentTimeMillis() );
			
			if ( isNetworkCall ) {
				networkDataTimestamps.put( murl, System.currentTimeMillis() );
			}
			
			if ( submitCallback ) {
				Log.d( TAG, Strings.build( "Submitting data callback ", buildLog() ) );
				listener.onDataReady(data);
				listener.onDataReady( data, mtype );
				if ( marg != null )
					listener.onDataReady( data, mtype, marg );
			}
			else {
				Log.w( TAG, Strings.build( "Skipping data callback (new model same as disk model) ", buildLog() ) );
			}
			
			if ( removeListener )
				removeListener();
		}
		else {
			Log.w( TAG, Strings.build("Skipping data callback (listener null)", buildLog()) );
		}
		shouldMonitor = false;
		// Interrupting wakes the monitor from its sleep so it exits instead of waiting out the
		// poll.
		monitorThread.interrupt();
	}
	
	/**
	 * Only two AbstractDataRowModel instances can compare as unchanged; any other pair counts as
	 * changed, so the callback is sent.
	 */
	private boolean modelsChanged( Object newModel ) {
		boolean changed = true;
		if ( diskData != null && diskData instanceof AbstractDataRowModel && newModel instanceof AbstractDataRowModel ) {
			AbstractDataRowModel newRow = (AbstractDataRowModel)newModel;
			AbstractDataRowModel diskRow = (AbstractDataRowModel)diskData;
			
			if ( newRow.equals( diskRow ) )
				changed = false;
		}
		return changed;
	}

	private void removeListener() {
		Log.d( TAG, Strings.build( "Removing listener ", buildLog()) );
		listeners.remove( mkey );
	}

	/**
	 * For example, a network call with isFresh set gives "[network fresh]"; any disk call gives
	 * "[disk]".
	 */
	private String getCallTypeString() {
		String callType;
		if ( isNetworkCall ) {
			if ( isFresh )
				callType = "[network fresh]";
			else
				callType = "[network]";
		}
		else
			callType = "[disk]";
		return callType;
	}
	
	/**
	 * Outside debug builds the URL is masked as xxx in logs.
	 */
	private String buildLog() {
		if ( Debug.DEBUG )
			return Strings.build( getCallTypeString(), ": type=", mtype, "; url=", murl );
		else
			return Strings.build( getCallTypeString(), ": type=", mtype, "; url=xxx" );
	}
	
}
