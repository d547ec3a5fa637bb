package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Image-CDN URL rewriting ("/i/W-H/scale/source" on an mblrd host) and moro:// links. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UrlUtilsTest {

	private static final String CDN = "http://cdn.mblrd.example/i/";

	@Test
	public void cdnImageUrlsAreResizedAndOtherUrlsLeftAlone() {
		// A rewritten URL gets the size asked for and its mode set to spng, while the source
		// segment is kept.
		assertEquals(CDN + "200-200/spng/eHl6", UrlUtils.capSize(CDN + "400-400/ca/eHl6", 200, 200));
		// Already within the cap, the URL is returned unchanged, mode included.
		assertEquals(CDN + "150-100/ca/eHl6", UrlUtils.capSize(CDN + "150-100/ca/eHl6", 200, 200));
		// Fitting keeps the aspect ratio: 640x480 into 100x100 scales by the smaller factor,
		// 100/640, giving 100x75.
		assertEquals(CDN + "100-75/spng/eHl6", UrlUtils.maxFitToSize(CDN + "640-480/ca/eHl6", 100, 100));
		assertEquals(CDN + "320-240/spng/eHl6", UrlUtils.scalePercent(CDN + "640-480/ca/eHl6", 0.5f));

		String elsewhere = "http://images.example/i/400-400/ca/eHl6";
		assertEquals(elsewhere, UrlUtils.capSize(elsewhere, 200, 200));
		assertEquals(elsewhere, UrlUtils.scalePercent(elsewhere, 0.5f));
		// A size segment that isn't width-height, such as big, means the URL is not taken as a CDN
		// image URL.
		assertFalse(UrlUtils.isMoroImageUrl(CDN + "big/ca/eHl6"));
	}

	@Test
	public void moroLinksAreBuiltWithTheirParameters() {
		// Parameters come in the order category_id, id, data_type; below, an empty category and a
		// null data type are left out.
		assertEquals("moro://PhotosViewController?category_id=21&id=401&data_type=5",
				UrlUtils.buildMoroUrl("PhotosViewController", "21", "401", "5"));
		assertEquals("moro://NewsDetailViewController?id=101", UrlUtils.buildMoroUrl("NewsDetailViewController", "", "101", null));
		assertTrue(UrlUtils.isMoroUrl("moro://AboutViewController"));
		assertFalse(UrlUtils.isMoroUrl("http://example.org"));
		assertTrue(UrlUtils.isMapUrl("http://maps.google.com/?q=Lyon"));
		assertTrue(UrlUtils.isPlayStoreUrl("market://details?id=tv.ustream.ustream"));
	}
}
