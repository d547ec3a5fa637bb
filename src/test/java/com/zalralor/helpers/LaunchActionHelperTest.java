/*
 * Resolves links from a host activity through the link helper and inspects the intents they start.
 * Query parameters guid, item_id and type_id arrive as the extras commentId, itemId and
 * comment_type. The last link is run through LaunchActionHelper directly, because an unknown
 * controller starts nothing; only the dead-link toast shows.
 */
package com.zalralor.helpers;

import static com.zalralor.app_1588.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.WebActivity;
import com.zalralor.app_1588.fanwall.CommentsReplies;
import com.zalralor.app_1588.items.ItemsList;
import com.zalralor.constants.IntentExtras;
import com.zalralor.useractions.AppUnderTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** moro:// links open the screen of their controller with the link's extras; other links open in the app's browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActionHelperTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
	}

	@Test
	public void linksOpenTheirScreensWithTheirExtras() throws Exception {
		Activity host = host();

		Intent replies = link(host, "moro://CommentsRepliesViewController?guid=55&item_id=9&type_id=news");
		assertEquals(CommentsReplies.class.getName(), replies.getComponent().getClassName());
		assertEquals("55", replies.getStringExtra(IntentExtras.get("commentId")));
		assertEquals("9", replies.getStringExtra(IntentExtras.get("itemId")));
		assertEquals("news", replies.getStringExtra(IntentExtras.get("comment_type")));
		// The controller named in the link is carried along as an extra.
		assertEquals("CommentsRepliesViewController", replies.getStringExtra(IntentExtras.get("controller")));
		assertEquals("Test", replies.getStringExtra(IntentExtras.get("initiator")));
		Intent noItem = link(host, "moro://CommentsRepliesViewController?guid=56&item_id="); // a parameter left empty
		// An empty item_id does not stop the link; the guid still arrives.
		assertEquals("56", noItem.getStringExtra(IntentExtras.get("commentId")));

		// a cover-flow section, in the configuration's list mode: its list screen, with the section's item type
		Intent speakers = link(host, "moro://SpeakersViewController?category_id=4");
		assertEquals(ItemsList.class.getName(), speakers.getComponent().getClassName());
		// A default of -1 shows that the item type extra is really set.
		assertEquals(5, speakers.getIntExtra(IntentExtras.get("itemType"), -1));
		assertEquals("4", speakers.getStringExtra(IntentExtras.get("categoryId")));

		Intent web = link(host, "www.example.org/tour");
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://www.example.org/tour", web.getStringExtra(IntentExtras.get("url")));

		// Run directly, since a link that cannot be resolved gives no intent to inspect.
		new LaunchActionHelper(host, "moro://NoSuchViewController", "Test").run();
		assertNull(shadowOf(host).getNextStartedActivity());
		// The only visible result is the dead-link toast.
		assertEquals(host.getString(R.string.link_dead), ShadowToast.getTextOfLatestToast());
	}
}
