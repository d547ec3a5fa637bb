/*
 * Checks the result code MultipartPostRequest.upload reports for a small cached file posted to the
 * local backend. It covers a created answer, a plain OK, an unknown route, an absent file and a
 * port with no server, with every upload sharing the same form fields and part name.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.net.Uri;

import standin.backend.BackendServer;

/** The upload's outcome, which the social picture share goes by. */
@RunWith(RobolectricTestRunner.class)
public class MultipartPostRequestTest {

	private Uri photo;
	private final ArrayList<NameValuePair> fields = new ArrayList<NameValuePair>();

	@Before
	public void setUp() throws Exception {
		// Called only for its effect here; the returned server is not kept.
		BackendServer.running();
		File file = new File(App.get().getCacheDir(), "up.png");
		FileOutputStream out = new FileOutputStream(file);
		// The bytes need only exist and be readable, since the absent-file case below is what
		// turns into ioError.
		out.write(new byte[] { 1, 2, 3 });
		out.close();
		photo = Uri.fromFile(file);
		fields.add(new BasicNameValuePair("body", ""));
	}

	private MultipartPostRequest.ReturnCode upload(String url, Uri file) {
		return new MultipartPostRequest(url, fields, file, "image").upload();
	}

	@Test
	public void outcomeFollowsTheServersAnswer() {
		assertEquals(MultipartPostRequest.ReturnCode.http201, upload(BackendServer.BASE + "/share_picture/1588/d1", photo));
		assertEquals(MultipartPostRequest.ReturnCode.http200, upload(BackendServer.BASE + "/track/1588/d1/Upload/1", photo));
		// A route the server doesn't know gives httpError rather than ioError, because an answer
		// did come back.
		assertEquals(MultipartPostRequest.ReturnCode.httpError, upload(BackendServer.BASE + "/no_such_route", photo));
	}

	@Test
	public void aMissingFileOrServerIsAnIoError() {
		assertEquals(MultipartPostRequest.ReturnCode.ioError,
				upload(BackendServer.BASE + "/share_picture/1588/d1", Uri.fromFile(new File(App.get().getCacheDir(), "gone.png"))));
		// Port 1 on the loopback address, where nothing is expected to listen, makes the
		// connection itself fail.
		assertEquals(MultipartPostRequest.ReturnCode.ioError, upload("http://127.0.0.1:1/share_picture", photo));
	}
}
