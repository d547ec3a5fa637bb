package com.garvevo.mobilesdk.mraid;

import android.content.Context;

import com.garvevo.mobilesdk.log.LogUtil;
import com.garvevo.mobilesdk.model.internal.Ad;
import com.garvevo.mobilesdk.model.internal.AdType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class GarvevoHtmlBuilder {
	
	private static final LogUtil LOGGER = LogUtil.getInstance(GarvevoHtmlBuilder.class);

	/**
	 * File extensions, compared case-sensitively and without the dot, whose manifest entries are
	 * logged and skipped instead of being added for caching; so MP4 in upper case is not skipped.
	 */
	private static final String[] NON_CACHEABLE_FILES = new String[] {
	// Video:
	"mpg", "mpe", "mpeg", "mpeg-1", "mpeg-2", "m1s", "mpa", "mp2", "m2a", "mp2v", "m2v", "m2s", "mov", "mp4", "mkv",
			"m4v", "rm", "ra", "ram", "rmvb", "avi", "asf", "asx", "wmv", "wma", "wmx", "webm", "3gp", "3g2", "flv",
			"f4v", "ogm", "ogv", "qt", "vob", "4mp", // Audio:
			"8svx", "aif", "a2m", "aa", "aa3", "aax", "abc", "abm", "ac3", "acd", "acm", "act", "adg", "adt", "adts",
			"adv", "afc", "agm", "aifc", "aiff", "akp", "alc", "amr", "als", "amxd", "ape", "at3", "band", "caf", "cda",
			"cpr", "dcf", "dmsa", "dmse", "dss", "emp", "emx", "flac", "gpx", "iff", "kpl", "m3u", "m3u8", "m4a", "m4b",
			"m4r", "mid", "midi", "mod", "mp3", "mpa", "mpga", "nki", "nra", "ogg", "omf", "pcast", "pls", "ptf", "ra",
			"ram", "rns", "rx2", "seq", "sib", "snd", "stm", "wav", "wma" };

	private static final String MRAID_JAVA_SCRIPT_LIB_SOURCE = "js/ormma.js";
	private static final String MRAID_JAVA_SCRIPT_LIB_ALIAS = "/" + MRAID_JAVA_SCRIPT_LIB_SOURCE;
	private static final String MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE = "js/ormma_bridge.js";
	private static final String MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS = "/" + MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE;
	private static final String MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE = "js/mraid.js";
	private static final String MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS = "/" + MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE;
	private static final String MRAID_HTML_STUB_SOURCE = "html_stub/garvevo_html_stub.html";
	private static final String MRAID_HTML_STUB_ALIAS = "/" + MRAID_HTML_STUB_SOURCE;
	/**
	 * Captures the src value of an img tag whose quotes may be preceded by backslashes, so a
	 * source inside an escaped JavaScript string such as <img src=\"a.png\" still yields a.png;
	 * only the exact lowercase prefix "<img src" matches.
	 */
	private static final String IMG_SRC_PATTERN = "<img src\\s*=\\s*\\\\*['\"]([^\\\\'\"]*)\\\\*['\"]";
	private static final String BASE_URL_PATTERN = "['\"]baseURL['\"]\\s*:\\s*['\"]([^'\"]*)['\"]";
	/**
	 * Wrapper applied by getScriptTag; {0} receives the ad's HTML5 content.
	 */
	private static final String HTML_SCRIPT_TAG = " <script type=\"text/javascript\">{0}</script>";

	private MRAIDUtilityController utilityController;

	public GarvevoHtmlBuilder(MRAIDUtilityController utilityController) {
		this.utilityController = utilityController;
	}

	public AdPath buildMraidCachedHtml(Context ctx, Ad ad, String localCachePath) throws IOException,
			MRAIDAssetControllerException {

		String mraidScriptPath = utilityController.copyTextFromJarIntoAssetDir(MRAID_JAVA_SCRIPT_LIB_ALIAS,
				MRAID_JAVA_SCRIPT_LIB_SOURCE);
		String mraidBridgeScriptPath = utilityController.copyTextFromJarIntoAssetDir(
				MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS, MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE);
		String mraidCheckScriptPath = utilityController.copyTextFromJarIntoAssetDir(MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS,
				MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE);
		String mraidHTMLStub = utilityController.copyTextFromJarIntoAssetDir(MRAID_HTML_STUB_ALIAS,
				MRAID_HTML_STUB_SOURCE);

		FileInputStream stubStream = new FileInputStream(mraidHTMLStub);
		String builder = IOUtils.toString(stubStream);
		stubStream.close();

		// Only the Ad's resource list is changed here; the generated HTML does not depend on it,
		// and any failure is logged inside extractManifest without stopping the build.
		extractManifest(ad);

		// Stub placeholders: {0} bridge script URL, {1} MRAID script URL, {2} check script URL,
		// {3} the ad's script tag. MessageFormat treats single quotes and braces in the pattern
		// specially, so the stub must be written in its pattern syntax.
		String html = MessageFormat.format(builder.toString(), "file://" + mraidBridgeScriptPath, "file://"
				+ mraidScriptPath, "file://" + mraidCheckScriptPath, getScriptTag(ad));

		// The name is fixed, so each call overwrites any earlier ad.html in that directory;
		// FileWriter truncates the existing content.
		File adFile = new File(localCachePath + "/ad.html");
		if (!adFile.exists()) {
			adFile.createNewFile();
		}

		FileWriter fw = new FileWriter(adFile);
		fw.write(html);
		fw.close();

		LOGGER.d("Saved ad locally as: " + adFile.getPath());

		// Built from getPath, so this URL holds an absolute path only when localCachePath is
		// absolute; the first AdPath value is always absolute.
		String serverPath = "file://" + adFile.getPath();

		return new AdPath(adFile.getAbsolutePath(), serverPath);
	}

	/**
	 * Collects the resources of the ad to be cached: image sources for
	 * GarvevoSimple ads, manifest entries for all other ads.
	 * 
	 * @param ad
	 *            the ad model.
	 */
	private void extractManifest(Ad ad) {
		// Catches every exception, including network failures from the rich-ad path, so a broken
		// manifest never aborts page building.
		try {
			if (AdType.GARVEVO_SIMPLE.equals(ad.getAdType())) {
				extractManifestForSimpleAd(ad);
			} else {
				extractManifestForRichAd(ad);
			}
		} catch (Exception e) {
			LOGGER.e("Can not create the manifest file for: " + ad.getResourcesPath(), e);
		}
	}

	private void extractManifestForSimpleAd(Ad ad) {
		// Each src found is added exactly as written, without resolving relative paths against a
		// base URL.
		Pattern imageRegExp = Pattern.compile(IMG_SRC_PATTERN);
		Matcher matcher = imageRegExp.matcher(ad.getHtml5Content());
		while (matcher.find()) {
			ad.addResourceForCaching(matcher.group(1));
		}
	}

	private void extractManifestForRichAd(Ad ad) {
		StringBuilder result = new StringBuilder();
		String baseUrl = ad.getManifestUrl();

		// A null or empty manifest URL means nothing is fetched and no resources are added.
		if (baseUrl != null && baseUrl.length() > 0) {

			LOGGER.d("BaseUrl has been found: " + baseUrl);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpParams httpParams = new BasicHttpParams();
			// 1500 ms each for socket reads, for connecting, and for waiting on a pooled
			// connection, which bounds how long a slow manifest server can delay each phase.
			HttpConnectionParams.setSoTimeout(httpParams, 1500);
			HttpConnectionParams.setConnectionTimeout(httpParams, 1500);
			ConnManagerParams.setTimeout(httpParams, 1500L);
			DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParams, registry),
					httpParams);

			// Get Manifest
			String url = baseUrl + "/ad.appcache";
			// The manifest is requested at the manifest URL plus /ad.appcache.
			HttpGet httpGet = new HttpGet(url);
			LOGGER.d("[HTTP GET manifest:] " + url);
			try {
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				String responseAsString = EntityUtils.toString(entity, "UTF-8");
				StringReader reader = new StringReader(responseAsString);
				BufferedReader readerS = new BufferedReader(reader);
				String line;
				boolean cacheSectionFound = false;
				List<String> blackList = Arrays.asList(NON_CACHEABLE_FILES);
				while ((line = readerS.readLine()) != null) {
					line = line.trim();
					// Lines before the CACHE MANIFEST header are ignored. Every line after it,
					// including any later section header or comment line, is treated as a resource
					// unless its extension is blacklisted.
					if ("CACHE MANIFEST".equalsIgnoreCase(line)) {
						cacheSectionFound = true;
						continue;
					}
					if (cacheSectionFound) {
						// The extension is the text after the last dot, taken only when that dot
						// is neither the first nor the last character. For example, intro.mp4
						// gives mp4 and is skipped, while .htaccess or file. give an empty
						// extension and are kept.
						int dotLastIndex = line.lastIndexOf(".");
						String fileExtension;
						if (dotLastIndex > 0 && dotLastIndex < (line.length() - 1)) {
							fileExtension = line.substring(dotLastIndex + 1);
						} else {
							fileExtension = "";
						}
						if (!blackList.contains(fileExtension)) {
							if (result.length() > 0) {
								result.append("\n");
							}
							String resourceURL = null;
							// Lines starting with http are used as they are. Others are joined to
							// the base URL, with a slash inserted only when the base lacks one;
							// for example, base .../ad plus img/a.png gives .../ad/img/a.png.
							if (line.startsWith("http")) {
								resourceURL = line;
							} else if (line != null && !"null".equals(line)) {
								resourceURL = baseUrl + (baseUrl.endsWith("/") ? "" : "/") + line;
							}

							if (resourceURL != null) {
								ad.addResourceForCaching(resourceURL);
							}
						} else {
							LOGGER.d("Blacklisted resource is ignored from caching: " + line);
						}
					}
				}

			} catch (Exception e) {
				// Resources added before a failure stay on the Ad; the partial list is not rolled
				// back.
				LOGGER.w("Could not get the manifest file.", e);
			}

		} else {
			LOGGER.d("Empty manifest URL");
		}
	}

	public String buildMraidHtml(Context ctx, Ad ad, int adViewHashCode) throws IOException,
			MRAIDAssetControllerException {
		String mraidScriptPath = utilityController.copyTextFromJarIntoAssetDir(MRAID_JAVA_SCRIPT_LIB_ALIAS,
				MRAID_JAVA_SCRIPT_LIB_SOURCE);
		String mraidBridgeScriptPath = utilityController.copyTextFromJarIntoAssetDir(
				MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_ALIAS, MRAID_ANDROID_BRIDGE_JAVA_SCRIPT_LIB_SOURCE);
		String mraidCheckScriptPath = utilityController.copyTextFromJarIntoAssetDir(MRAID_CHECK_JAVA_SCRIPT_LIB_ALIAS,
				MRAID_CHECK_JAVA_SCRIPT_LIB_SOURCE);
		String mraidHTMLStub = utilityController.copyTextFromJarIntoAssetDir(MRAID_HTML_STUB_ALIAS,
				MRAID_HTML_STUB_SOURCE);

		File f = new File(mraidHTMLStub);

		FileReader reader = new FileReader(f);

		// Reads the stub in 1024-character chunks with the default charset; read returns -1 at end
		// of stream, which ends the loop.
		char[] buff = new char[1024];
		int readCount = reader.read(buff);
		StringBuilder builder = new StringBuilder();
		while (readCount != -1) {
			builder.append(buff, 0, readCount);
			readCount = reader.read(buff);
		}
		reader.close();

		String scriptTag = getScriptTag(ad);

		LOGGER.d("Building html with: " + "mraidBridgeScriptPath=" + (mraidBridgeScriptPath == null ? "null" : mraidBridgeScriptPath) + 
				"; mraidScriptPath:" + (mraidScriptPath == null ? "null" : mraidScriptPath) +
				"; mraidCheckScriptPath:" + (mraidCheckScriptPath == null ? "null" : mraidCheckScriptPath) + 
				"; scriptTag:" + (scriptTag == null ? "null" : scriptTag));
		
		
		String html = MessageFormat.format(builder.toString(), "file://" + mraidBridgeScriptPath, "file://"
				+ mraidScriptPath, "file://" + mraidCheckScriptPath, scriptTag);

		// createFile deletes earlier .html files for this view hash and returns a new timestamped
		// File, so each view keeps only its latest page; the file itself is created just below.
		HtmlFileRepository fileRepo = new HtmlFileRepository(ctx);
		File adFile = fileRepo.createFile(adViewHashCode);
		if (!adFile.exists()) {
			adFile.createNewFile();
		}

		FileWriter fw = new FileWriter(adFile);
		fw.write(html);
		fw.close();

		LOGGER.d("Saved ad locally as: " + adFile.getPath());

		return "file://" + adFile.getPath();
	}

	private String getScriptTag(Ad ad) {
		String htmlSnippet = ad.getHtml5Content();
		// Content already starting with <script is used as is; anything else is wrapped, so
		// alert(1) becomes a script element containing alert(1).
		if (!htmlSnippet.startsWith("<script")) {
			htmlSnippet = MessageFormat.format(HTML_SCRIPT_TAG, htmlSnippet);
		}
		return htmlSnippet;
	}

	/*
	 * Paths of a locally cached ad file
	 */
	public class AdPath {
		private String localFilePath;
		private String cacheServerPath;

		public String getLocalFilePath() {
			return localFilePath;
		}

		public String getCacheServerPath() {
			return cacheServerPath;
		}

		/**
		 * AdPath is an inner (non-static) class, so an instance needs an enclosing
		 * GarvevoHtmlBuilder, as in buildMraidCachedHtml.
		 */
		public AdPath(String localFilePath, String cacheServerPath) {
			this.localFilePath = localFilePath;
			this.cacheServerPath = cacheServerPath;
		}

	}
}
