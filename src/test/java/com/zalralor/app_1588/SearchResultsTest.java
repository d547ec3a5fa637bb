package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zalralor.app_1588.music.MusicDetail;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchResultsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	private static SearchResults search(String query, String controller) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(App.get(), SearchResults.class);
		intent.putExtra(SearchManager.QUERY, query);
		if (controller != null) {
			Bundle appData = new Bundle();
			appData.putString(IntentExtras.get("controller"), controller);
			intent.putExtra(SearchManager.APP_DATA, appData);
		}
		return Robolectric.buildActivity(SearchResults.class, intent).setup().get();
	}

	@Test
	public void resultsAreListedAndOpenTheirScreen() throws Exception {
		SearchResults results = search("port", null);
		final ListView list = results.getListView();
		AppUnderTest.await("the results", () -> list.getAdapter().getCount() == 2);
		assertEquals("Search results - port", results.getSupportActionBar().getTitle().toString());
		int track = AppUnderTest.position(list, R.string.K_BODY, "Port of Call");
		list.performItemClick(null, track, track);
		Intent opened = shadowOf(results).getNextStartedActivity();
		assertEquals(MusicDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("201", opened.getStringExtra(IntentExtras.get("guid")));

		// a search from a section's screen looks in that section only
		SearchResults videos = search("port", "VideoDetailViewController");
		final ListView videoList = videos.getListView();
		AppUnderTest.await("the results", () -> videoList.getAdapter().getCount() == 1);
		assertEquals(0, AppUnderTest.position(videoList, R.string.K_BODY, "Port of Call (video)"));
	}
}
