package com.sellelor.lib;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The light-show engine, as far as this app holds it. The engine proper, which listens to the show's audio and
 * drives the show page from it, is not rebuilt: it makes no sound (getNextOutputBuffer) and the page runs on
 * its own. What it does for real:
 * <ul>
 * <li>checkForUpdates: asks the light-show server (the app's string setting "sellelor_server") for its current
 * show ("score N", then "file NAME" lines); when that is not the score the score folder holds (user property
 * "scoreVersion") it fetches the files into the score folder and then records N. Unless analytics upload is
 * disabled it first posts the device's figures to the server's /analytics.</li>
 * <li>checkForFilesToUpload: posts each file of &lt;score folder&gt;/uploads (the show's photos) to the server's
 * /upload and deletes those the server acknowledges.</li>
 * </ul>
 */
public class FFTEngine {

	private static FFTEngine instance;

	/** The answers of streamed requests (UpdateCheckBridge.streamDataFromUrl), by request id. */
	private static final Map<Long, Stream> streams = new HashMap<Long, Stream>();
	private static long nextStreamId = 1;

	private final Context context;
	private final ShowController showController = new ShowController();
	private volatile boolean useHttps = false;
	private volatile boolean disableAnalyticsUpload = false;

	private static class Stream {
		final File upload;
		final ByteArrayOutputStream answer = new ByteArrayOutputStream();

		Stream(File upload) {
			this.upload = upload;
		}
	}

	private FFTEngine(Context context) {
		this.context = context;
	}

	public static synchronized FFTEngine getInstance(Context context) {
		if (instance == null) {
			instance = new FFTEngine(context.getApplicationContext());
		}
		return instance;
	}

	public void setUseHttps(boolean useHttps) {
		this.useHttps = useHttps;
	}

	public void setDisableAnalyticsUpload(boolean disableUpload) {
		this.disableAnalyticsUpload = disableUpload;
	}

	public ShowController getShowController() {
		return showController;
	}

	public String getScoreFolder() {
		return new File(context.getFilesDir(), "wham").getPath();
	}

	/** Fills the next output samples; false when the show has no sound to play (always, here). */
	public boolean getNextOutputBuffer(short[] buffer, long sampleIndex) {
		return false;
	}

	public void checkForUpdates() {
		new Thread(new Runnable() {
			public void run() {
				updateNow();
			}
		}, "Lightshow update check").start();
	}

	/** The update check of checkForUpdates, on the calling thread. */
	synchronized void updateNow() {
		UpdateCheckBridgeImpl bridge = new UpdateCheckBridgeImpl(context);
		String server = server();
		String query = "bundle=" + encode(bridge.getBundleString()) + "&version=" + encode(bridge.getBundleVersion())
				+ "&device=" + encode(bridge.getDeviceType()) + "&os=" + encode(bridge.getOSVersion());
		if (!disableAnalyticsUpload) {
			stream(bridge, server + "/analytics", query.getBytes(StandardCharsets.US_ASCII), null);
		}

		String score = null;
		List<String> files = new ArrayList<String>();
		for (String line : new String(bridge.loadDataFromUrl(server + "/update?" + query), StandardCharsets.UTF_8).split("\n")) {
			String[] field = line.trim().split(" ", 2);
			if (field.length == 2 && field[0].equals("score")) {
				score = field[1];
			} else if (field.length == 2 && field[0].equals("file")) {
				files.add(field[1]);
			}
		}
		byte[] have = bridge.getUserProperty("scoreVersion");
		if (score == null || (have != null && score.equals(new String(have, StandardCharsets.US_ASCII)))) {
			Log.i("FFTEngine", "Lightshow up to date: " + score);
			return;
		}
		for (String file : files) {
			byte[] data = bridge.loadDataFromUrl(server + "/files/" + file);
			if (data.length == 0 || !bridge.storeFile(new File(getScoreFolder(), file).getPath(), data)) {
				Log.w("FFTEngine", "Could not update lightshow file " + file);
				return;
			}
		}
		bridge.setUserProperty("scoreVersion", score.getBytes(StandardCharsets.US_ASCII));
		Log.i("FFTEngine", "Lightshow updated to score " + score);
	}

	public void checkForFilesToUpload() {
		File[] files = new File(getScoreFolder(), "uploads").listFiles();
		if (files == null) {
			return;
		}
		UpdateCheckBridgeImpl bridge = new UpdateCheckBridgeImpl(context);
		for (File file : files) {
			if (!file.isFile() || isUploading(file)) {
				continue;
			}
			try {
				byte[] data = new byte[(int) file.length()];
				DataInputStream in = new DataInputStream(new FileInputStream(file));
				in.readFully(data);
				in.close();
				stream(bridge, server() + "/upload?name=" + encode(file.getName()), data, file);
			} catch (IOException e) {
				Log.e("FFTEngine", "Could not read " + file, e);
			}
		}
	}

	private String server() {
		int setting = context.getResources().getIdentifier("sellelor_server", "string", context.getPackageName());
		return (useHttps ? "https://" : "http://") + context.getString(setting);
	}

	private static String encode(String value) {
		return URLEncoder.encode(value == null ? "" : value);
	}

	private static void stream(UpdateCheckBridge bridge, String url, byte[] postdata, File upload) {
		long id;
		synchronized (streams) {
			id = nextStreamId++;
			streams.put(id, new Stream(upload));
		}
		try {
			bridge.streamDataFromUrl(url, postdata, id);
		} catch (MalformedURLException e) {
			Log.e("FFTEngine", "Bad URL " + url, e);
			streamEnded(id);
		}
	}

	private static boolean isUploading(File file) {
		synchronized (streams) {
			for (Stream stream : streams.values()) {
				if (file.equals(stream.upload)) {
					return true;
				}
			}
			return false;
		}
	}

	static void streamData(long id, byte[] buffer, int length) {
		synchronized (streams) {
			Stream stream = streams.get(id);
			if (stream != null) {
				stream.answer.write(buffer, 0, length);
			}
		}
	}

	/** The end of a streamed answer: an upload the server acknowledged is done with. */
	static void streamEnded(long id) {
		Stream stream;
		synchronized (streams) {
			stream = streams.remove(id);
		}
		if (stream != null && stream.upload != null && stream.answer.size() > 0) {
			stream.upload.delete();
		}
	}
}
