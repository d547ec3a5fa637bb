// Stand-in for outside code: the request parameters of the obfuscated (ProGuard-renamed) HTTP helper that
// com.misavo.library.log.EventLogger calls; no registry serves it. Only the members called.
package com.a.a.a;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class k {

	private final HashMap<String, String> params;

	public k(Map<String, String> source) {
		params = new HashMap<String, String>(source);
	}

	public void a(String key, String value) {
		params.put(key, value);
	}

	/** The parameters as a form-encoded body. */
	String encoded() {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (entry.getValue() == null) continue;
			if (body.length() > 0) body.append('&');
			body.append(URLEncoder.encode(entry.getKey())).append('=').append(URLEncoder.encode(entry.getValue()));
		}
		return body.toString();
	}
}
