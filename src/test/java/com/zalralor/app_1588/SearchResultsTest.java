/*
 * Drives the search results screen with ACTION_SEARCH intents built the way the platform's search
 * dialog builds them. It then checks the listed rows, the action bar title and the detail screen a
 * row opens. It also checks a follow-up search that arrives as a new intent, and a search narrowed
 * to one section by the controller name carried in the app data bundle.
 */
package com.zalralor.app_1588;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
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
		// Runs before each test, so every activity built below finds the app already started.
		AppUnderTest.start();
	}

	/** The intent that the platform's search dialog delivers to the searchable activity (the manifest's SEARCH filter). */
	private static Intent searchIntent(String query, String controller) {
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClass(App.get(), SearchResults.class);
		intent.putExtra(SearchManager.QUERY, query);
		// A null controller adds no APP_DATA bundle, so the search is not limited to a section;
		// otherwise the name goes inside that bundle under the app's own extra key.
		if (controller != null) {
			Bundle appData = new Bundle();
			appData.putString(IntentExtras.get("controller"), controller);
			intent.putExtra(SearchManager.APP_DATA, appData);
		}
		return intent;
	}

	private static ActivityController<SearchResults> search(String query, String controller) {
		// setup() takes the activity through create, start and resume, so its list view exists
		// when the test reads it; the rows themselves arrive later, hence the awaits.
		return Robolectric.buildActivity(SearchResults.class, searchIntent(query, controller)).setup();
	}

	@Test
	public void resultsAreListedAndOpenTheirScreen() throws Exception {
		ActivityController<SearchResults> screen = search("port", null);
		SearchResults results = screen.get();
		final ListView list = results.getListView();
		// The rows load asynchronously; the wait polls until the adapter holds the 2 matches for
		// "port".
		Screens.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("Search results - port", results.getSupportActionBar().getTitle().toString());
		int track = AppUnderTest.position(list, R.string.K_BODY, "Port of Call");
		// Clicking the row found by its body text must start the music detail screen with that
		// track's guid, 201.
		list.performItemClick(null, track, track);
		Intent opened = shadowOf(results).getNextStartedActivity();
		assertEquals(MusicDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("201", opened.getStringExtra(IntentExtras.get("guid")));

		// a search made on the results screen (its own search button) comes to it as a new intent (singleTop)
		screen.newIntent(searchIntent("light", null));
		Screens.await(() -> list.getAdapter().getCount() == 1);
		assertEquals(0, AppUnderTest.position(list, R.string.K_BODY, "First Light"));
		assertEquals("Search results - light", results.getSupportActionBar().getTitle().toString());

		// a search from a section's screen looks in that section only
		SearchResults videos = search("port", "VideoDetailViewController").get();
		final ListView videoList = videos.getListView();
		Screens.await(() -> videoList.getAdapter().getCount() == 1);
		assertEquals(0, AppUnderTest.position(videoList, R.string.K_BODY, "Port of Call (video)"));
	}
}
