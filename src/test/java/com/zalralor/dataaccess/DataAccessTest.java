package com.zalralor.dataaccess;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.models.LinksModel;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.backend.BackendServer;

/** The feed rules: the disk copy first, then the network; a feed fetched less than a minute ago is not fetched again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DataAccessTest {

	private BackendServer server;
	/**
	 * Callbacks may run on another thread, so every addition is made under the list's lock.
	 */
	private final List<String> delivered = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		server = AppUnderTest.start();
	}

	/** Fetches the links feed; each delivered model is noted as the titles of its rows. */
	private void getLinks() {
		DataAccess.newInstance().getData(ConfigManager.get().getLinksUrl("0"), "Links", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object data) {
				StringBuilder titles = new StringBuilder();
				// Each row's title is followed by ';', so three rows give "Official
				// site;Label;Live stream;".
				for (int i = 0; i < ((LinksModel) data).getCount(); i++) titles.append(((LinksModel) data).getData().get(i).getValue(R.string.K_TITLE)).append(';');
				synchronized (delivered) {
					delivered.add(titles.toString());
				}
			}
		});
	}

	private static void settle() throws InterruptedException {
		Thread.sleep(1000); // a callback that should not come would come within a second
	}

	@Test
	public void diskCopyComesFirstThenTheNetworkOnlyWhenChangedAndNotTwiceAMinute() throws Exception {
		String url = ConfigManager.get().getLinksUrl("0");
		// On a fresh start there is no disk copy, so the first call delivers once, from the
		// network.
		assertFalse(DataAccess.isOnDisk(url));
		getLinks();
		await(() -> delivered.size() == 1);
		assertEquals("Official site;Label;Live stream;", delivered.get(0));
		assertTrue(DataAccess.isOnDisk(url));

		NSDictionary feed = server.feed("links");
		NSObject[] links = ((NSArray) feed.objectForKey("profiles")).getArray();
		NSDictionary added = new NSDictionary();
		added.put(server.key("K_TITLE"), "Fan club");
		added.put(server.key("K_GUID"), "1204");
		// Adds a fourth row, Fan club. copyOf leaves the new slot null until setValue fills it.
		feed.put("profiles", new NSArray(Arrays.copyOf(links, links.length + 1)));
		((NSArray) feed.objectForKey("profiles")).setValue(links.length, added);
		try {
			// fetched a moment ago: the disk copy only
			getLinks();
			settle();
			// The second call delivers only the disk copy. It makes no network call because the
			// last fetch was under a minute ago.
			assertEquals(Arrays.asList("Official site;Label;Live stream;", "Official site;Label;Live stream;"), delivered);

			// a minute later: the disk copy, then the changed feed
			forgetFetchTimes();
			getLinks();
			// Four deliveries in total: the two earlier ones, then the disk copy and the changed
			// feed.
			await(() -> delivered.size() == 4);
			assertEquals("Official site;Label;Live stream;", delivered.get(2));
			assertEquals("Official site;Label;Live stream;Fan club;", delivered.get(3));

			// unchanged since the disk copy: no second callback
			forgetFetchTimes();
			getLinks();
			settle();
			// Only the disk copy arrives, and it already includes Fan club, so there is one entry
			// from index 4 on.
			assertEquals(Arrays.asList("Official site;Label;Live stream;Fan club;"), delivered.subList(4, delivered.size()));
		} finally {
			// Puts the original three rows back for the other tests.
			feed.put("profiles", new NSArray(links));
		}
	}
}
