package com.zalralor.app_1588.qrcodes;

import android.app.Activity;
import android.os.AsyncTask;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;

/**
 * The Class QRActivityStarter.
 */
public class QRActivityStarter implements Runnable {
	
	public static final String TAG = QRActivityStarter.class.getName();
	
	/** The activity. */
	private Activity activity;
	
	/** The url. */
	private String url;
	
	

	/**
	 * Instantiates a new QR activity starter.
	 *
	 * @param activity the activity
	 * @param url the url
	 */
	public QRActivityStarter( Activity activity, String url ) {
		this.activity = activity;
		this.url = url;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
        // Only starts the task, so the HTTP call stays off the calling thread. run() must be
        // invoked on the UI thread, as AsyncTask requires for execute.
        new StarterTask().execute(); 
	}
	
	
	/**
	 * The Class StarterTask.
	 */
	private class StarterTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... param) {
        	HttpClient client = HttpClient.get();
        	// The value returned here is launched, not the scanned URL itself. It is passed on
        	// unchanged, even if null.
        	String finalUrl = client.executeHttpMethod( url );
        	return finalUrl;
        }

        @Override
        protected void onPostExecute(String url) {
        	// Runs on the UI thread. This url parameter shadows the field and holds the resolved
        	// address.
        	new LaunchActionHelper( activity,  url, "unlock" ).run();
        }
	}

}
