package com.zalralor.coverflow;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.items.Directory;
import com.zalralor.app_1588.items.DirectoryList;
import com.zalralor.app_1588.items.Items;
import com.zalralor.app_1588.items.ItemsDetail;
import com.zalralor.app_1588.items.ItemsList;
import com.zalralor.app_1588.items.Speakers;
import com.zalralor.app_1588.music.Discography;
import com.zalralor.app_1588.music.DiscographyDetail;
import com.zalralor.app_1588.music.DiscographyList;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.backend.BackendServer;

/** Items, Speakers, Directory and Discography as cover flows: the configuration's item view default switched to "flow". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverFlowTest {

	@Before
	public void flowByDefault() throws Exception {
		BackendServer server = BackendServer.running();
		// Set before AppUnderTest.start so the starting app reads the flow default.
		server.feed("config").put(server.key("K_ITEM_VIEW_DEFAULT"), "flow");
		AppUnderTest.start();
	}

	@After
	public void listByDefault() throws Exception {
		BackendServer server = BackendServer.running();
		// The served configuration keeps edits between tests, so list is restored here.
		server.feed("config").put(server.key("K_ITEM_VIEW_DEFAULT"), "list");
	}

	@Test
	public void itemsFlowShowsTheSelectedItemOpensItAndTurnsToTheList() throws Exception {
		Activity items = open(tab("ItemsViewController"));
		assertEquals(Items.class, items.getClass());
		// Guid 1102 belongs to the second cover, the one opened after selection.
		flowShowsAndOpens(items, "The Loopback Songbook", "Tour Diary", ItemsDetail.class.getName(), "1102");
		AppUnderTest.tap(items, AppUnderTest.optionsMenu(items), items.getString(R.string.list));
		Intent list = started(items);
		assertEquals(ItemsList.class.getName(), list.getComponent().getClassName());
		// The list screen is told it was opened from the cover flow.
		assertEquals("coverflow", list.getStringExtra(IntentExtras.get("initiator")));
	}

	@Test
	public void discographyFlowShowsTheSelectedAlbumOpensItAndTurnsToTheList() throws Exception {
		Activity albums = open(tab("DiscViewController"));
		assertEquals(Discography.class, albums.getClass());
		flowShowsAndOpens(albums, "Loopback", "Handshake", DiscographyDetail.class.getName(), "302");
		AppUnderTest.tap(albums, AppUnderTest.optionsMenu(albums), albums.getString(R.string.list));
		assertEquals(DiscographyList.class.getName(), started(albums).getComponent().getClassName());
	}

	@Test
	public void speakersFlowOpensTheSelectedSpeakerAndTurnsToTheList() throws Exception {
		// Speakers has no tab here, so it is reached by a link through a host activity.
		Activity speakers = open(link(host(), "moro://SpeakersViewController"));
		assertEquals(Speakers.class, speakers.getClass());
		flowShowsAndOpens(speakers, "Dr. Mia Packet", "Otto Latency", ItemsDetail.class.getName(), "1502");
		AppUnderTest.tap(speakers, AppUnderTest.optionsMenu(speakers), speakers.getString(R.string.list));
		Intent list = started(speakers);
		assertEquals(DirectoryList.class.getName(), list.getComponent().getClassName());
		// Speakers pass item type 5 on to the directory list.
		assertEquals(5, list.getIntExtra(IntentExtras.get("itemType"), 0));
	}

	@Test
	public void directoryFlowJumpsToAGroupAndOpensItsEntry() throws Exception {
		Activity directory = open(link(host(), "moro://DirectoryViewController"));
		assertEquals(Directory.class, directory.getClass());
		TextView title = (TextView) directory.findViewById(R.id.title);
		// The first entry's name appears in the title once the flow has loaded.
		await(() -> "Ana Port".equals(title.getText().toString()));
		awaitTexts(directory, "Band", "Crew"); // the gallery of the directory's groups
		// Tapping a group moves the flow, so the title switches to an entry of that group.
		tap(directory, "Crew");
		await(() -> "Lee Router".equals(title.getText().toString()));
		CoverFlow flow = (CoverFlow) directory.findViewById(R.id.coverflow);
		// Clicks position 2 with the selected view; the started intent carries that entry's guid
		// and item type 6.
		flow.performItemClick(flow.getSelectedView(), 2, flow.getItemIdAtPosition(2));
		Intent opened = started(directory);
		assertEquals(ItemsDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("1603", opened.getStringExtra(IntentExtras.get("guid")));
		assertEquals(6, opened.getIntExtra(IntentExtras.get("itemType"), 0));
	}

	/** The flow names its first cover, then the second once selected; a tap on it opens its detail. */
	private static void flowShowsAndOpens(Activity screen, String first, String second, String detail, String guid) throws Exception {
		CoverFlow flow = (CoverFlow) screen.findViewById(R.id.coverflow);
		TextView title = (TextView) screen.findViewById(R.id.title);
		await(() -> first.equals(title.getText().toString()));
		// Every flow checked here serves exactly two covers, so selection 1 is the last.
		assertEquals(2, flow.getAdapter().getCount());
		// The title follows the selection asynchronously, so the next step waits for it.
		flow.setSelection(1);
		await(() -> second.equals(title.getText().toString()));
		// The click passes position 1 and its item id, as a tap on the cover would.
		flow.performItemClick(flow.getSelectedView(), 1, flow.getItemIdAtPosition(1));
		Intent opened = started(screen);
		assertEquals(detail, opened.getComponent().getClassName());
		assertEquals(guid, opened.getStringExtra(IntentExtras.get("guid")));
	}
}
