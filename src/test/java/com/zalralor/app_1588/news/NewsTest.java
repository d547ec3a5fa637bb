/*
 * Checks the news screens. The tabbed news list opens an article. Its detail must sit below the
 * action bar, with the bar's title left of the Like count. The tweets screen splits tweets into
 * tabs and opens one by guid. seen checks that a view is on screen and returns its visible
 * rectangle, so the layout can be compared in numbers.
 */
package com.zalralor.app_1588.news;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void newsTabsListArticlesAndOpenOne() throws Exception {
		Activity news = open(tab("NewsViewController"));
		awaitTexts(news, "OFFICIAL", "TWITTER", "BUZZ", "New album announced", "Autumn tour dates", "Review: a band worth the trip");

		tap(news, "Autumn tour dates");
		Intent detail = started(news);
		assertEquals(NewsDetail.class.getName(), detail.getComponent().getClassName());
		Activity article = open(detail);
		// The article's date is shown as abbreviated month, day and year.
		awaitTexts(article, "Autumn tour dates", "Posted Feb 20, 2024");
		assertTrue(page(article), page(article).contains("Tickets on sale Friday."));

		// the article starts below the action bar, whose title shows beside the Like item's count
		View screen = article.getWindow().getDecorView();
		// The Like count sits in the action bar; waiting for it means the bar is laid out before
		// anything is measured.
		await(() -> onScreen(article.findViewById(R.id.count)));
		Rect title = seen(AppUnderTest.findText(screen, "Autumn tour dates"));
		// A top edge at or below the bar's height means the article is not drawn under the bar.
		assertTrue(String.valueOf(title), title.top >= article.getActionBar().getHeight());
		Rect barTitle = seen(AppUnderTest.findText(screen, "News")), like = seen(article.findViewById(R.id.count_container));
		// A title right edge no further than the Like container's left edge means the two don't
		// overlap.
		assertTrue(barTitle + " " + like, barTitle.right <= like.left);
	}

	@Test
	public void twitterSplitsOfficialTweetsFromMentions() throws Exception {
		Activity twitter = open(link(host(), "moro://MRTwitterViewController"));
		awaitTexts(twitter, "ALL", "OFFICIAL", "MENTIONS", "Rehearsals start tomorrow!", "@app1588 see you in Lyon");

		tap(twitter, "@app1588 see you in Lyon");
		Intent detail = started(twitter);
		assertEquals(TwitterDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("105", detail.getStringExtra(IntentExtras.get("guid")));
		awaitTexts(open(detail), "@app1588 see you in Lyon");
	}

	/** Where a user sees the view on the screen. */
	private static Rect seen(View view) {
		Rect rect = new Rect();
		// getGlobalVisibleRect returns false when no part of the view is visible, so both checks
		// are needed; the message names the view that failed.
		assertTrue(view + " is not on the screen", onScreen(view) && view.getGlobalVisibleRect(rect));
		return rect;
	}
}
