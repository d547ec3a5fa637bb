/*
 * Builds HTML pages for WebView display from asset templates. constructWebDetail fills a
 * template's $...$ placeholders with the body, theme colours and device width and marks
 * right-to-left text. When no network is up it hides links and images and rewrites hrefs through
 * disableLinks. loadWebPage shows the result with an asset base URL, so relative references
 * resolve to bundled assets. isHtml and linkLinks stand alone.
 */
package com.zalralor.helpers;

import android.content.res.AssetManager;
import android.util.Log;
import android.webkit.WebView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.Bidi;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebHelper {
	public static final String TAG = WebHelper.class.getName();
	
	/**
	 * Matches '<', then any run of quoted strings or characters other than quotes and '>', then
	 * '>', so a '>' inside a quoted attribute does not end the tag.
	 */
	private static final String HTML_TAG_PATTERN = "<(\"[^\"]*\"|'[^']*'|[^'\">])*>";		
	
	/**
	 * Lines are joined without newlines. An IOException returns null, which the isEmpty check in
	 * constructWebDetail turns into an empty result.
	 */
	private static String constructWebTemplate(String htmlFilename) {
		String content;
		AssetManager am = App.get().getResources().getAssets();
		StringBuilder sb = new StringBuilder();
		try{
			BufferedReader br = new BufferedReader(new InputStreamReader(am.open(htmlFilename)));
	    	String line = "";
	    	while((line = br.readLine()) != null ){
	    		sb.append(line);
	    	}	    	
		}
		catch (IOException e) {
			Log.e(TAG, "", e);
			return null;
		}
    	content = sb.toString();

		return content;
	}
	
	public static String constructWebDetail(String body) {
		return constructWebDetail(body, "htmltemplates/web_detail.html");
	}
	
	public static String constructWebDetail(String body, String htmlFilename) {
		String output = "";
		String template = constructWebTemplate(htmlFilename);
		
		if(!Utils.isEmpty(template)) {
			ThemeManager themes = ThemeManager.get();
			String result = body;
			// Plain text keeps its line breaks as <br />; a body with any tag-like match is left
			// as it is.
			if(!isHtml(result)) {
				result = result.replaceAll("\n", "<br />");				
			}
			
			result = Strings.replaceValues(template, "$body$", result);
	        result = Strings.replaceValues(result, "$textcolor$", GraphicsHelper.removeAlpha(themes.getColor(R.string.K_GLOBAL_TEXT_COLOR)));
	        result = Strings.replaceValues(result, "$linkcolor$", GraphicsHelper.removeAlpha(themes.getColor(R.string.K_ALT_TEXT_COLOR)));
	        result = Strings.replaceValues(result, "$width$", String.valueOf(Utils.getDeviceWidth()));
	        // check if we want links disabled
	        if(Utils.isNetworkUp()) {
	        	result = result.replace("$linkdisplay$", "").replace("$imgdisplay$", "display: block;");
	        }
	        else {
	        	result = result.replace("$linkdisplay$", "display: none;").replace("$imgdisplay$", "display: none;");	
	        }
	        
	        // Bidi with a left-to-right default reports false for any right-to-left run, so text
	        // of mixed direction also gets the rtl class.
	        Bidi bidi = new Bidi(body, Bidi.DIRECTION_LEFT_TO_RIGHT);
	        if(!bidi.isLeftToRight()) {
	        	result = Strings.replaceValues(result, "class=\"container\"", "class=\"container rtl\"");
	        }        
	        				        
			if (Utils.isNetworkUp()) {
				output = Strings.replaceValues(result, "$imgdisplay$", "display: block;");
			} else {
				result = Strings.replaceValues(result, "$imgdisplay$", "display: none;");
				output = disableLinks(result);
			}
		}
		
		return output;
	}
	
	public static void loadWebPage(WebView webView, String formattedContent) {
		loadWebPage (webView, formattedContent, "file:///android_asset/");
	}
	
	public static void loadWebPage(WebView webView, String formattedContent, String baseUrl) { 
		if (webView != null) {
			// Clears the cache, disk files included, before each load; a null view is ignored.
			webView.clearCache(true);
			webView.loadDataWithBaseURL(baseUrl, formattedContent, "text/html", "UTF-8", null);	
		}
	}	
	
	public static String disableLinks(String text) {
		String lText = text;
		try{
			String pattern = "href=(\"|')(.*?)(\"|')";
			lText = lText.replaceAll(pattern, "<a href=\"javascript:void();\"");			
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		
		return lText;
	}
	
	/**
	 * Checks if content is an html tag
	 * @param tag
	 * @return boolean
	 */
	public static boolean isHtml(String tag){
	    java.util.regex.Pattern pattern = java.util.regex.Pattern
	        .compile(HTML_TAG_PATTERN);
	    java.util.regex.Matcher matcher = pattern.matcher(tag);
	    return matcher.find();
	}
	
	/**
	 * Wraps plain URLs found in the text with anchor tags.
	 * 
	 * @param text
	 * @return
	 */
	public static String linkLinks (String text){
		String lText = text;
		try{
			// The lookbehinds require a boundary, whitespace, the start of input or <b>, and
			// reject a match that follows a quote or a scheme, so URLs already inside attributes
			// stay untouched.
			Pattern p = Pattern.compile(
				"(?<=\\b|\\s|\\A| |<b>)(?<!('|\")[>]?|http[s]?://)(http[s]?://|www[.])[-a-z0-9+&@#/%?=~_()|!:,.;]*[-a-z0-9+&@#/%!=~_()|]", Pattern.CASE_INSENSITIVE);
		
			Matcher m = p.matcher(lText);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String urlStr = m.group();
				if (urlStr.indexOf("href") < 0)	{
					if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
						urlStr = urlStr.substring(1, urlStr.length() - 1);
					}
					String newUrl = urlStr;
					if (!newUrl.toLowerCase().startsWith("http://") && !newUrl.toLowerCase().startsWith("https://")) {
						newUrl = "http://" + newUrl;
					}					
					String anchor = Strings.formatString(urlStr, "<a href=\"%s\">%s</a>", newUrl, urlStr);
					// quoteReplacement stops a $ or \ in a URL from being read as a group
					// reference.
					m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replace(urlStr, anchor)));
				}
			}
			m.appendTail(sb);
			lText = sb.toString();
		}
		catch(Exception e){
			Log.e(TAG, "", e);
		}
		
		return lText;
	}
}
