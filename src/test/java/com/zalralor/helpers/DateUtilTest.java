/*
 * Pins DateUtil's output for fixed "yyyy-MM-dd HH:mm:ss" timestamps, and its expiry check against
 * the current clock.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How the shows' dates and times are written (tour, sessions, calendar sharing). */
@RunWith(RobolectricTestRunner.class)
public class DateUtilTest {

	@Test
	public void dateRangeNamesOnlyWhatChanges() {
		// Same day gives one date; across days the month and year are written once; a new month
		// repeats the month; a new year writes both years.
		assertEquals("Oct 12, 2030", DateUtil.getDateRange("2030-10-12 20:00:00", "2030-10-12 23:00:00"));
		assertEquals("Oct 12 - 14, 2030", DateUtil.getDateRange("2030-10-12 20:00:00", "2030-10-14 23:00:00"));
		assertEquals("Oct 30 - Nov 02, 2030", DateUtil.getDateRange("2030-10-30 20:00:00", "2030-11-02 01:00:00"));
		assertEquals("Dec 31, 2030 - Jan 01, 2031", DateUtil.getDateRange("2030-12-31 20:00:00", "2031-01-01 02:00:00"));
		// An all-zero end counts as no end, leaving the start date alone.
		assertEquals("Oct 12, 2030", DateUtil.getDateRange("2030-10-12 20:00:00", "0000-00-00 00:00:00"));
	}

	@Test
	public void timeRangeLeavesOutAnEndAtMidnightOrAtTheStart() {
		assertEquals("8:00 pm - 11:30 pm", DateUtil.getTimeRange("2030-10-12 20:00:00", "2030-10-12 23:30:00"));
		// An end at midnight the next day is dropped, as is an end equal to the start or an empty
		// one.
		assertEquals("8:00 pm", DateUtil.getTimeRange("2030-10-12 20:00:00", "2030-10-13 00:00:00"));
		assertEquals("8:00 pm", DateUtil.getTimeRange("2030-10-12 20:00:00", "2030-10-12 20:00:00"));
		assertEquals("8:00 pm", DateUtil.getTimeRange("2030-10-12 20:00:00", ""));
	}

	@Test
	public void aSignInExpiresOnlyAfterItsTime() {
		// One second past and a minute ahead sit on either side of the current time.
		assertTrue(DateUtil.hasExpired(System.currentTimeMillis() - 1000));
		assertFalse(DateUtil.hasExpired(System.currentTimeMillis() + 60000));
		assertFalse(DateUtil.hasExpired(0L)); // no expiry given
	}
}
