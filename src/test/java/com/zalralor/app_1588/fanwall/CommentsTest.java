/*
 * Exercises the comments screen against the backend. It covers posting a comment with a photo
 * picked through ACTION_GET_CONTENT, replying from a row's context menu, opening a comment's
 * replies, flagging a comment and deleting one's own. Each post is checked by the path the backend
 * received, built from the app id, the comment type, the item's guid, the parent comment and the
 * device id. The list is then polled until it reflects the change. setUp starts the app and signs
 * in before each test.
 */
package com.zalralor.app_1588.fanwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.models.DataRow;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	/**
	 * Builds and fully sets up the comments screen for the given comment type and item guid,
	 * without going through the screens that lead to it.
	 */
	private static Comments openComments(String type, String guid) throws Exception {
		Intent intent = new Intent(App.get(), Comments.class);
		intent.putExtra(IntentExtras.get("comment_type"), type);
		intent.putExtra(IntentExtras.get("guid"), guid);
		return Robolectric.buildActivity(Comments.class, intent).setup().get();
	}

	/**
	 * Position of the row whose body equals the text; the awaits treat a negative value as not
	 * listed.
	 */
	private static int row(ListView list, String body) {
		return AppUnderTest.position(list, R.string.K_BODY, body);
	}

	@Test
	public void commentWithPhotoIsPostedAsMultipartAndReadBack() throws Exception {
		// a news item's comments, opened from its comments row (with the news item's type, official)
		Activity news = Screens.open(Screens.tab("NewsViewController"));
		Screens.awaitTexts(news, "New album announced");
		Screens.tap(news, "New album announced");
		Activity article = Screens.open(Screens.started(news));
		Screens.awaitTexts(article, article.getString(R.string.comments));
		Screens.tap(article, article.getString(R.string.comments));
		final Comments screen = Screens.open(Screens.started(article));
		final ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The list loads asynchronously; waiting for a known comment makes sure it is filled
		// before anything is posted.
		Screens.await(() -> row(list, "Pre-ordered!") >= 0);

		AppUnderTest.tap(screen, AppUnderTest.optionsMenu(screen), screen.getString(R.string.comment));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText("See you in Lyon");
		// The photo button offers a choice, and option 1 starts the photo picker for a result.
		dialog.findViewById(R.id.photo).performClick();
		AppUnderTest.choose(1); // choose photo
		ShadowActivity shadow = shadowOf(screen);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		// Writes seven bytes to a file in the cache dir so the picker returns a real file URI; the
		// backend later reports it as "lyon.png (7 bytes)".
		File photo = new File(screen.getCacheDir(), "lyon.png");
		FileOutputStream out = new FileOutputStream(photo);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
		out.close();
		// Delivering the picker's result reopens the comment dialog, so the latest dialog is
		// fetched again and must still hold the typed text.
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("See you in Lyon", ((EditText) dialog.findViewById(R.id.post_comment_text)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Map<String, String> post = AppUnderTest.awaitPost("comments_post", 1);
		// After the app id the path holds the comment type (official, from the news item), the
		// item's guid, 0 where a reply would name its parent, then the device id.
		assertEquals("/comments_post/1588/official/101/0/" + ConfigManager.get().getDeviceId(), post.get("path"));
		assertEquals("See you in Lyon", post.get("body"));
		assertEquals("lyon.png (7 bytes)", post.get("file"));
		Screens.await(() -> row(list, "See you in Lyon") >= 0);
		DataRow posted = (DataRow) list.getAdapter().getItem(row(list, "See you in Lyon"));
		// The row read back carries a thumbnail URL under /uploads/, so the file went with the
		// post and the list was reloaded with the new comment.
		assertTrue(posted.getValue(R.string.K_THUMBNAIL).contains("/uploads/"));
		// the comment is offered for sharing
		assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
	}

	/** Posts through the latest comment dialog. */
	private static void writeAndPost(String text) {
		// Uses whichever dialog opened last, so the caller must have opened the comment dialog
		// just before.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.post_comment_text)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void replyFlagAndDeleteOwnComment() throws Exception {
		String device = ConfigManager.get().getDeviceId();
		final Comments wall = openComments("fanwall", "1588");
		final ListView list = (ListView) wall.findViewById(android.R.id.list);
		final String ada = "Can't wait for the new album!";
		Screens.await(() -> row(list, ada) >= 0);

		// reply to Ada's comment from its context menu; its replies show it
		AppUnderTest.contextMenu(list, row(list, ada), wall.getString(R.string.reply));
		writeAndPost("Me too");
		// A reply's path carries the wall's guid 1588 and the parent comment's id 801 in place of
		// the 0 used for a top-level comment.
		assertEquals("/comments_post/1588/fanwall/1588/801/" + device, AppUnderTest.awaitPost("comments_post", 1).get("path"));
		Screens.await(() -> shadowOf(wall).peekNextStartedActivity() != null); // the reply is offered for sharing
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(wall).getNextStartedActivity().getAction());
		// Tapping the parent comment starts the replies screen; the recorded intent is then built
		// into a real activity.
		list.performItemClick(null, row(list, ada), 0);
		CommentsReplies replies = Robolectric.buildActivity(CommentsReplies.class, shadowOf(wall).getNextStartedActivity())
				.setup().get();
		final ListView replyList = replies.getListView();
		// The replies are looked for past the list's first row.
		Screens.await(() -> row(replyList, "Me too") > 0);
		assertTrue(row(replyList, "Same here.") > 0);

		// flag the comment replied to, from the replies' menu
		AppUnderTest.tap(replies, AppUnderTest.optionsMenu(replies), replies.getString(R.string.info));
		// Confirming the dialog sends the flag post for comment 801, the comment these replies
		// belong to.
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("/flag_comment/1588/801", AppUnderTest.awaitPost("flag_comment", 1).get("path"));

		// one's own comment can be deleted
		AppUnderTest.tap(wall, AppUnderTest.optionsMenu(wall), wall.getString(R.string.comment));
		writeAndPost("Oops");
		Screens.await(() -> row(list, "Oops") >= 0);
		// The comment's server id is read from its row, since the delete path ends with it.
		String id = ((DataRow) list.getAdapter().getItem(row(list, "Oops"))).getValue(R.string.K_ID);
		AppUnderTest.contextMenu(list, row(list, "Oops"), wall.getString(R.string.delete));
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("/comments_delete/1588/" + device + "/" + id, AppUnderTest.awaitPost("comments_delete", 1).get("path"));
		// Waits until the deleted comment is gone while the other comment is still listed, so the
		// list was reloaded and not just emptied.
		Screens.await(() -> row(list, "Oops") < 0 && row(list, ada) >= 0);
	}
}
