/*
 * Builds a multipart/form-data POST by hand over HttpURLConnection. Each name/value pair becomes a
 * text part, then the file, read through the app's content resolver, is streamed as one binary
 * part, and a closing boundary ends the body. upload() maps the response status to a ReturnCode.
 * Any IOException, including one from opening the file, becomes ioError, and the connection is
 * disconnected in every case.
 */
package com.zalralor.helpers;

import android.net.Uri;
import android.util.Log;

import org.apache.http.NameValuePair;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** Posts form fields and one file (read from its Uri) as multipart/form-data. */
public class MultipartPostRequest {
	public static final String TAG = MultipartPostRequest.class.getName();

	/**
	 * Each part opens with "--" plus this boundary, and the body ends with "--", the boundary and
	 * "--", so the boundary must not occur inside any part's content.
	 */
	private static final String BOUNDARY = "----MoroMultipartBoundary";
	private static final String CRLF = "\r\n";

	/** The outcome of an upload: the server's answer, or an error before it. */
	public enum ReturnCode { http200, http201, httpError, ioError }

	private final String url;
	private final ArrayList<NameValuePair> params;
	private final Uri file;
	private final String field;

	public MultipartPostRequest(String url, ArrayList<NameValuePair> params, Uri file, String field) {
		this.url = url;
		this.params = params;
		this.file = file;
		this.field = field;
	}

	public ReturnCode upload() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (NameValuePair param : params) {
				out.writeBytes("--" + BOUNDARY + CRLF);
				out.writeBytes("Content-Disposition: form-data; name=\"" + param.getName() + "\"" + CRLF);
				out.writeBytes("Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF);
				// A null value sends an empty part instead of failing. The value goes through
				// getBytes("UTF-8") because writeBytes keeps only the low byte of each char.
				out.write(param.getValue() == null ? new byte[0] : param.getValue().getBytes("UTF-8"));
				out.writeBytes(CRLF);
			}
			out.writeBytes("--" + BOUNDARY + CRLF);
			out.writeBytes("Content-Disposition: form-data; name=\"" + field + "\"; filename=\""
					+ file.getLastPathSegment() + "\"" + CRLF);
			out.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);
			InputStream in = App.get().getContentResolver().openInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file data before the closing boundary.
			out.writeBytes(CRLF + "--" + BOUNDARY + "--" + CRLF);
			out.close();

			int status = conn.getResponseCode();
			Log.d(TAG, "Upload to " + url + " answered " + status);
			// 201 and 200 each get their own code; any other status, such as 404, becomes
			// httpError.
			return status == 201 ? ReturnCode.http201 : status == 200 ? ReturnCode.http200 : ReturnCode.httpError;
		} catch (IOException e) {
			Log.e(TAG, "Upload failed: " + url, e);
			return ReturnCode.ioError;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
