// Stand-in for outside code: the obfuscated (ProGuard-renamed) asynchronous HTTP client that
// com.misavo.library.log.EventLogger calls; no registry serves it. Only the member called: b() posts the
// parameters as a form on a background thread; the answer goes to the handler, which the one caller leaves null.
package com.a.a.a;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class a {

	public void b(final String url, final k params, final Object handler) {
		Thread post = new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(params.encoded().getBytes("UTF-8"));
					out.close();
					Log.v("a", "POST " + url + ": " + connection.getResponseCode());
					connection.disconnect();
				} catch (Exception e) {
					Log.w("a", "POST " + url + " failed: " + e);
				}
			}
		}, "POST " + url);
		post.setDaemon(true);
		post.start();
	}
}
