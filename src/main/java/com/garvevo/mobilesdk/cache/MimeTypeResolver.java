/*
 * Maps a file path to a MIME type by its lower-cased extension: scripts and stylesheets first,
 * then the platform's name lookup, then a generic binary type.
 */
package com.garvevo.mobilesdk.cache;

import java.net.URLConnection;
import java.util.Locale;

/**
 * Finds the MIME type of a cached file from its name.
 */
public class MimeTypeResolver {

	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	public static String resolveMimeType(String path) {
		// A null path is read as an empty name rather than failing.
		String name = path == null ? "" : path.toLowerCase(Locale.ROOT);
		if (name.endsWith(".js")) {
			return "application/javascript";
		}
		if (name.endsWith(".css")) {
			return "text/css";
		}
		String mime = URLConnection.guessContentTypeFromName(name);
		return mime != null ? mime : DEFAULT_MIME_TYPE;
	}
}
