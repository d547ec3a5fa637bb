/*
 * Startup task that, on a background thread, sends an HTTP GET to the band URL from ConfigManager.
 * ConfigManager must already hold a configuration, which is true when setupClientTasks starts this
 * task.
 */
package com.zalralor.app_1588.startup;

import android.os.AsyncTask;
import android.os.Handler;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.HttpClient;

class RecordLoginTask extends StartupTaskAbstract {

	static final String TAG = RecordLoginTask.class.getName();

	RecordLoginTask (Handler target) {
		super(target);
	}

	@Override
	public void execute() {
		new RecordLogin().execute();
	}

	private class RecordLogin extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = ConfigManager.get().getBandUrl();
			return HttpClient.get().makeHttpGetRequestGetString(url);
		}

	}

}
