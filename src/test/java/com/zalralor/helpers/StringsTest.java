/*
 * Checks Strings.build, which joins its arguments into a URL, and formatCount and
 * inflateFormattedCount, which shorten a count to k or m form and expand it again.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zalralor.app_1588.R;

/** How the app builds its URLs and shows its counts (likes, plays). */
@RunWith(RobolectricTestRunner.class)
public class StringsTest {

	@Test
	public void buildReadsNumbersAsStringResources() {
		// Integer arguments are read as string resource ids, so the base URL and route come from
		// resources while plain strings are added as they are.
		assertEquals("http://127.0.0.1:8180/comments_post/1588/news",
				Strings.build(Integer.valueOf(R.string.base_ssl_url), Integer.valueOf(R.string.comments_post_url), "/", "1588", "/", "news"));
		assertEquals("ab", Strings.build("a", null, Long.valueOf(7), "b")); // what is neither is left out
	}

	@Test
	public void countsAreShortenedAndReadBack() {
		assertEquals("999", Strings.formatCount("999"));
		// The comma is dropped first: 1250 is 1.25 thousand, shown with one decimal as 1.3k; 1960
		// rounds to 2.0 and loses the .0; expanding 1.3k gives 1300, not 1250.
		assertEquals("1.3k", Strings.formatCount("1,250"));
		assertEquals("2k", Strings.formatCount("1960"));
		assertEquals("2.5m", Strings.formatCount("2500000"));
		assertEquals("1300", Strings.inflateFormattedCount("1.3k"));
		assertEquals("2000", Strings.inflateFormattedCount("2k"));
		assertEquals("2500000", Strings.inflateFormattedCount("2.5m"));
		assertEquals("17", Strings.inflateFormattedCount("17"));
	}
}
