/*
 * Text and number formatting helpers for display, plus a few conversions, all static and
 * stateless. Counts round-trip through formatCount, which shortens a number to a form such as
 * "1.3k", and inflateFormattedCount, which expands that form back to digits. Several helpers
 * resolve Android resources through App.get(), so they need the application context to be
 * available. Parsing and formatting failures are mostly absorbed, yielding a fallback value rather
 * than an exception.
 */
package com.zalralor.helpers;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

public class Strings {

	/**
	 * Log tag used by md5 and formatString when they swallow an exception.
	 */
	public static final String TAG = Strings.class.getName();
	
	/**
	 * Sentinel index for getSplitStringPart that selects the final piece instead of a fixed
	 * position.
	 */
	private static final int LAST_SEGMENT = -1;

	/**
	 * Empty or non-numeric input yields the locale's formatted zero rather than an exception; the
	 * first BigDecimal parse only validates, and the second produces the value to format.
	 */
	public static String getCurrencyDisplay(String attrVal) {
		NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
		String zero = nf.format(0);
		
		if(!Utils.isEmpty(attrVal)) {		
			try {
				new BigDecimal(attrVal);
			} catch (NumberFormatException e) {
				return zero;
			}		
			return nf.format(new BigDecimal(attrVal));
		}
		return zero;
	}
	
	/**
	 * StringTokenizer splits on any whitespace and tokens are rejoined with single spaces, so
	 * "hello  world\tfoo" becomes "Hello World Foo" and an all-whitespace string becomes "".
	 */
	public static String capitalize(String s) {

		if (s.length() == 0) {
			return s;
		}
		final StringTokenizer st = new StringTokenizer(s);
		final StringBuffer result = new StringBuffer();
		while (st.hasMoreTokens()) {
			final String token = st.nextToken();
			result.append(token.substring(0, 1).toUpperCase()).append(
					token.substring(1));
			if (st.hasMoreTokens()) {
				result.append(" ");
			}
		}
		return result.toString();
	}

	/**
	 * The separator is a regular expression, and String.split drops trailing empty pieces.
	 */
	public static String[] explode(String s, String separator) {
		return s.split(separator);
	}

	/**
	 * Returns null when the index is out of range, including LAST_SEGMENT on an empty split
	 * result, because the array exception is swallowed.
	 */
	public static String getSplitStringPart(String s, String separator,
			int index) {
		String s1 = null;
		final String[] temp = s.split(separator);

		try {
			if (index == LAST_SEGMENT) {
				s1 = temp[temp.length - 1];
			} else {
				s1 = temp[index];
			}
		} catch (Exception e) {
			// NO-OP
		}
		return s1;
	}

	/**
	 * Only the plain space character is removed; tabs and other whitespace stay.
	 */
	public static String removeSpaces(String s) {
		if (!Utils.isEmpty(s)) {
			return s.replaceAll(" ", "");
		} else {
			return s;
		}

	}

	/**
	 * The first and last characters are dropped as enclosing brackets before splitting on the
	 * comma, so "(12.5,-3.25)" gives {12.5, -3.25}.
	 */
	public static double[] parseCoords(String s) {

		final String s1 = s.substring(1, s.length() - 1);
		final Double lat = Double.parseDouble(s1.split(",")[0]);
		final Double lon = Double.parseDouble(s1.split(",")[1]);
		final double[] coords = { lat, lon };

		return coords;

	}

	/**
	 * Only the first "..." and then the first ":" are removed, so "Loading...: 5" becomes "Loading
	 * 5".
	 */
	public static String stripPresChars(String s) {
		final StringBuilder result = new StringBuilder(s);
		int idx = result.indexOf("...");
		
		if (idx >= 0) {
			result.replace(idx, idx + 3, "");
		}
		
		idx = result.indexOf(":");
		
		if (idx >= 0) {
			result.replace(idx, idx + 1, "");
		}
		
		return result.toString();
	}
	
	public static String appendCount(String base, long count) {
		return new StringBuffer(base)
					.append(" ")
					.append("(")
					.append(String.valueOf(count))
						.append(")")
				.toString();
	}
	
	/**
	 * Pads each entry of a string-array resource with leading spaces; for example, a padding of 2
	 * turns "Rock" into "  Rock".
	 */
	public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(int textArrayResId, int textViewResId, int leftPadding) {
		return buildPaddedArrayAdapter(textArrayResId, textViewResId, leftPadding, null);
	}

	public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(int textArrayResId, int textViewResId, int leftPadding, ColorStateList textColor) {
		return buildPaddedArrayAdapter(textArrayResId, textViewResId, leftPadding, textColor, 0);
	}

	public static ArrayAdapter<CharSequence> buildPaddedArrayAdapter(int textArrayResId, int textViewResId, int leftPadding, final ColorStateList textColor, final int textSize) {

		// Loads the resource items into a throwaway adapter only so they can be read out and
		// padded.
		ArrayAdapter<CharSequence> tmp 	 = ArrayAdapter.createFromResource(App.get(), textArrayResId, textViewResId);
		ArrayAdapter<CharSequence> ret = new ArrayAdapter<CharSequence>(App.get(), textViewResId){
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				
				// Colour and size are applied only when a colour is given; a textSize without a
				// textColor has no effect.
				if(textColor != null){
					TextView textView = (TextView) super.getView(position, convertView, parent);
					view = textView;
					textView.setTextColor(textColor);
					if(textSize > 0)
						textView.setTextSize(textSize);
				}else 
					view = super.getView(position, convertView, parent);

				return view;
			}
		};
		
		final int cnt = tmp.getCount();
		
		for(int i = 0; i < cnt; i++){
			StringBuffer sb = new StringBuffer();
			// Builds the padding from leftPadding spaces; zero or a negative count adds none.
			for(int j = 0; j < leftPadding; j++){sb.append(" ");}
			sb.append(tmp.getItem(i));
			ret.add(sb.toString());
		}

		return ret;
	}

	public static String build(final String...strings) {
		final StringBuilder result = new StringBuilder();
		final int len = strings.length;
		
		for (int i = 0; i < len; i++) {
			result.append(strings[i]);
		}
		
		return result.toString();
	}
	
	/**
	 * An Integer is treated as a string resource id, and the number itself is appended if that
	 * resource is empty; objects of any other type are skipped.
	 */
	public static String build(final Object...objects) {
		final StringBuilder result = new StringBuilder();
		final int len = objects.length;
		
		for (int i = 0; i < len; i++) {
			final Object obj = objects[i];
			
			if(obj instanceof Integer) {
				final String rez = App.get().getString((Integer)obj);
				
				if(!Utils.isEmpty(rez)) {
					result.append(rez);
				} else {
					result.append(String.valueOf(obj));
				}
			} else if(obj instanceof String) {
				result.append((String)obj);
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Returns data unchanged when replacement is null; otherwise every literal occurrence of
	 * target is replaced.
	 */
	public static String replaceValues(String data, final String target, String replacement) {
		if(replacement != null) {
			data = data.replace(target, replacement);
		}
		
		return data;
	}
	
	public static String getFileExtension(final String fileName) {
		final int whereDot = fileName.lastIndexOf('.');
		
		// Requires a dot that is not the first character and has at least one character after it:
		// "a.tar.gz" gives "gz", while ".bashrc" and "name." give "".
		if (0 < whereDot && whereDot <= fileName.length() - 2) {
				return fileName.substring(whereDot + 1);
		}
		return "";
	}
	
	/**
	 * The salt bytes are fed before the value bytes. The hex comes from BigInteger, which drops
	 * leading zeros, so the result can be shorter than 32 digits; any failure is logged and ""
	 * returned.
	 */
	public static String md5(final String val, final String salt) {
		String s = "";
		
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(salt.getBytes());
            s = new BigInteger(1, md5.digest(val.getBytes()) ).toString(16);
           
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        
        return s;
    }
	
	/**
	 * Returns def when format is empty, args is null, or String.format throws.
	 */
	public static String formatString(String def, final String format, final Object...args) {
		try {
			if( !Utils.isEmpty(format) && args != null) {
				def = String.format(format, args);
			}
		} catch(Exception e) {
			Log.e(TAG, "" , e);
		}
		
		return def;
	}
	
	/**
	 * Non-numeric input, and numbers under 1000, come back with their commas removed. For example,
	 * "1,250" becomes "1.3k", 1960 rounds its tenth to 10 and becomes "2k", and 1500000 becomes
	 * "1.5m".
	 */
	public static String formatCount(final String count) {
		String lCount = count;
		int countInt = 0;
		boolean good = true;
		
		try {
			lCount = lCount.replace(",", "");
			countInt = Integer.parseInt(lCount);
		} catch(NumberFormatException e) {
			good = false;
		}
		
		if(good && countInt >= 1000 && countInt < 1000000) {
			lCount = ""+(countInt/1000);
			final int mod = (int) Math.floor((countInt % 1000)/100.0 + .5);
			
			if(mod != 0 && mod != 10) {
				lCount += "."+mod;
			} else if(mod == 10) {
				lCount = ""+ (Integer.parseInt(lCount)+1);
			}
			
			lCount += "k";
		} else if(good && countInt >= 1000000) {
			lCount = ""+(countInt/1000000);
			final int mod = (int) Math.floor((countInt % 1000000)/100000.0 + .5);
			
			if(mod != 0 && mod != 10) {
				lCount += "."+mod;
			} else if(mod == 10) {
				lCount = ""+ (Integer.parseInt(lCount)+1);
			}
			
			lCount += "m";
		}
		
		return lCount;
	}
	
	/**
	 * Keeps only digits and then appends zeros, assuming at most one decimal digit: "1.3k" gives
	 * "1300", "2k" gives "2000" and "1.5m" gives "1500000".
	 */
	public static String inflateFormattedCount(final String formattedCount) {
		final char[] array = formattedCount.toCharArray();
		boolean hitPeriod = false;
		String result = "";
		
		for(final char c : array) {
			if(Character.isDigit(c)) {
				result += c;
			} else if(c == '.') {
				hitPeriod = true;
			}
		}
		if(formattedCount.endsWith("k")) result += hitPeriod ? "00" : "000";
		else if(formattedCount.endsWith("m")) result += hitPeriod ? "00000" : "000000";
		
		return result;
	}
	
	/**
	 * Returns null for empty input or an IO failure. finish() writes the gzip trailer so that the
	 * buffer holds a complete stream.
	 */
	public static ByteArrayOutputStream compressToGZip(String str) {
		ByteArrayOutputStream bos = null;
		
		try {
			if(!Utils.isEmpty(str)){
				bos = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				gzip.write(str.getBytes("UTF-8"));
				gzip.finish();
				gzip.close();
			}
		} catch (IOException e) {
			Log.e(Utils.TAG, "", e);
			bos = null;
		} 
		
		return bos;
	}
	
	/**
	 * currPos is in seconds: 3725 gives "01:02:05", and 75 gives "01:15" because the hours part is
	 * shown only when it is nonzero.
	 */
	public static String makePlayerTime(final int currPos) {
		String repr;
		final int digits = 2;
		// Builds the pattern "%02d" for zero-padded two-digit fields.
		final String format = String.format("%%0%dd", digits);
		final String seconds =  String.format(format, currPos % 60);
		final String minutes = String.format(format, (currPos % 3600) / 60);
		final int hours = currPos / 3600;
		
		if (hours > 0) {
			final String hou = String.format(format, hours);
			repr = build(hou, ":", minutes, ":", seconds);
		} else {
			repr = build(minutes, ":", seconds);
		}
		
		return repr;
	}
}
