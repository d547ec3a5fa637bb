/*
 * Requests a VAST ad on a background thread, hands the result back through the handler, and turns
 * it into a full-size VideoAdView child whose lifecycle is reported to listeners registered per
 * event type. initAd must come first: it builds the AdConfig and the request URL, and only after
 * adReceived has set video do startAd and stopAd do anything. The video's own completion and error
 * events come back through stopAd or sendError, so listeners get AdStopped or AdError either way.
 */
package com.misavo.library;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Xml;
import android.widget.FrameLayout;

import com.misavo.library.core.AdConfig;
import com.misavo.library.core.AdError;
import com.misavo.library.core.ErrorCode;
import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;
import com.misavo.library.log.EventLogger;
import com.misavo.library.view.VideoAdView;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A video-ad view with VPAID events. initAd asks the ad server (the app's string setting "misavo_ad_server") for a
 * VAST document with the given LR_* parameters and fires "AdLoaded" when it holds a linear video of the wanted
 * format; startAd plays it ("AdStarted"); its end or stopAd fire "AdStopped". Any failure fires "AdError" with an
 * AdError, which is also logged through EventLogger.
 */
public class AdView extends FrameLayout {

	/**
	 * Listeners keyed by event type string; a type with no entry simply gets no dispatch, and a
	 * listener registered twice for one type is called twice.
	 */
	private final Map<String, List<VPAIDEventListener>> listeners = new HashMap<String, List<VPAIDEventListener>>();
	/**
	 * Bound to the looper of the thread that constructs the view; the request thread posts its
	 * result through it, so adReceived runs there and may add views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Built by initAd from the caller's parameters plus the device fields, then passed to
	 * EventLogger and to each VideoAdView.
	 */
	private AdConfig config;
	/**
	 * The loaded ad; null before a load, after stopAd and after a video error, and startAd and
	 * stopAd do nothing while it is null.
	 */
	private VideoAdView video;

	public AdView(Context context) {
		super(context);
	}

	public void addEventListener(String type, VPAIDEventListener listener) {
		List<VPAIDEventListener> list = listeners.get(type);
		if (list == null) {
			list = new ArrayList<VPAIDEventListener>();
			listeners.put(type, list);
		}
		list.add(listener);
	}

	public void initAd(HashMap<String, String> parameters) {
		// Copies the caller's map so the LR_* device fields added next never alter it; these puts
		// replace any caller value under the same keys.
		HashMap<String, String> properties = new HashMap<String, String>(parameters);
		properties.put("LR_OS", "android");
		properties.put("LR_OSVERS", Build.VERSION.RELEASE);
		properties.put("LR_MAKE", Build.MANUFACTURER);
		properties.put("LR_MODEL", Build.MODEL);
		properties.put("LR_BUNDLE", getContext().getPackageName());
		config = new AdConfig(properties);
		EventLogger.setParams(config);

		// Built on the calling thread because adServer reads resources through the view's context;
		// a missing misavo_ad_server string makes initAd itself throw here.
		final String request = adServer() + "?" + query(properties);
		final String format = properties.get("LR_FORMAT");
		new Thread(new Runnable() {
			public void run() {
				String[] media = null;
				// Kept when requestAd returns null, replaced when it throws: with LR_FORMAT
				// "video/mp4" and no such MediaFile the message is "no linear ad of type
				// video/mp4".
				String failure = "no linear ad of type " + format;
				try {
					media = requestAd(request, format);
				} catch (Exception e) {
					failure = "ad request failed: " + e;
				}
				// Final copies for the inner runnable; found is null exactly when message
				// describes the failure.
				final String[] found = media;
				final String message = failure;
				// adReceived creates and adds views, so it runs on the handler's thread rather
				// than on this worker.
				handler.post(new Runnable() {
					public void run() {
						adReceived(found, message);
					}
				});
			}
		}, "AdView request").start();
	}

	public void startAd() {
		if (video != null) {
			video.play();
			// Dispatched as soon as play returns; calling startAd again plays and dispatches
			// again.
			dispatch(new VPAIDEvent("AdStarted", null));
		}
	}

	public void stopAd() {
		// Halts before removing the view and clears video before dispatching, so a listener that
		// calls startAd or stopAd from AdStopped finds no ad and does nothing.
		if (video != null) {
			video.halt();
			removeView(video);
			video = null;
			dispatch(new VPAIDEvent("AdStopped", null));
		}
	}

	private void adReceived(String[] media, String failure) {
		// Null covers both an answer without a matching MediaFile and a failed request; failure
		// tells which.
		if (media == null) {
			sendError(new AdError(ErrorCode.NoAd, failure));
			return;
		}
		// media[0] is the media URL and media[1] the description built by requestAd.
		video = new VideoAdView(getContext(), config, media[0], media[1], new VPAIDEventListener() {
			public void onEvent(VPAIDEvent event) {
				// Completion reuses stopAd so listeners get AdStopped; an error drops the view
				// without AdStopped and forwards the VideoAdView's AdError.
				if (event.type.equals("AdVideoComplete")) {
					stopAd();
				} else if (event.type.equals("AdError")) {
					removeView(video);
					video = null;
					sendError((AdError) event.data);
				}
			}
		});
		addView(video, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dispatch(new VPAIDEvent("AdLoaded", null));
	}

	/**
	 * Every failure passes here: debug log, EventLogger (set up with initAd's config), then the
	 * AdError listeners.
	 */
	private void sendError(AdError error) {
		Debug.e(error.toString());
		EventLogger.log(error);
		dispatch(new VPAIDEvent("AdError", error));
	}

	private void dispatch(VPAIDEvent event) {
		List<VPAIDEventListener> list = listeners.get(event.type);
		if (list != null) {
			// Iterates a copy so a listener can add listeners during dispatch without a
			// ConcurrentModificationException.
			for (VPAIDEventListener listener : new ArrayList<VPAIDEventListener>(list)) {
				listener.onEvent(event);
			}
		}
	}

	private String adServer() {
		Context context = getContext();
		// Looks the string up by name at run time, so the app supplies misavo_ad_server; when it
		// is absent getIdentifier gives 0 and getString throws.
		return context.getString(context.getResources().getIdentifier("misavo_ad_server", "string", context.getPackageName()));
	}

	private static String query(Map<String, String> properties) {
		StringBuilder query = new StringBuilder();
		// Order follows the HashMap, so parameter order in the URL is not fixed; e.g.
		// {LR_OS=android} gives "LR_OS=android", and a null value is sent as the text "null".
		for (Map.Entry<String, String> entry : properties.entrySet()) {
			if (query.length() > 0) query.append('&');
			query.append(URLEncoder.encode(entry.getKey())).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue())));
		}
		return query.toString();
	}

	/** The VAST document's first MediaFile of the given type, as {url, description}; null if it has none. */
	private static String[] requestAd(String request, String format) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(request).openConnection();
		InputStream in = connection.getInputStream();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("MediaFile")) {
					String type = parser.getAttributeValue(null, "type");
					// With type video/mp4, width 640 and height 360 this is "video/mp4 640x360"; a
					// missing attribute shows as "null".
					String description = type + " " + parser.getAttributeValue(null, "width") + "x" + parser.getAttributeValue(null, "height");
					// nextText reads the element's text, the media URL, and leaves the parser on
					// its end tag; trim drops surrounding whitespace and newlines.
					String url = parser.nextText().trim();
					// A null format takes the first MediaFile; otherwise non-matching ones are
					// skipped and scanning goes on to the document's end.
					if (format == null || format.equals(type)) {
						return new String[] { url, description };
					}
				}
			}
			return null;
		} finally {
			// Closing in finally releases the stream whether parsing returns, finds nothing or
			// throws.
			in.close();
		}
	}
}
