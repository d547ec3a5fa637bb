package com.zalralor.app_1588.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.TextView;

import com.zalralor.app_1588.Favorites;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.user.UserAccount;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.models.DataRow;
import com.zalralor.app_1588.Screens;
import com.zalralor.useractions.AppUnderTest;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TourDetailActionsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
	}

	/**
	 * Extras are keyed through IntentExtras, and setup drives the activity through its lifecycle
	 * until it is visible.
	 */
	static TourDetail openShow(String id) {
		Intent intent = new Intent(App.get(), TourDetail.class);
		intent.putExtra(IntentExtras.get("guid"), id);
		intent.putExtra(IntentExtras.get("initiator"), "Tour");
		return Robolectric.buildActivity(TourDetail.class, intent).setup().get();
	}

	@Test
	public void likeIsCountedThenShared() throws Exception {
		TourDetail show = openShow("601");
		// Index 3 relies on the menu order noted here; an item added before like would shift it.
		View like = AppUnderTest.optionsMenu(show).getItem(3).getActionView(); // comment, share, favourite, like
		final TextView count = (TextView) like.findViewById(R.id.count);
		// Wait for the count to become visible before reading its starting "0".
		Screens.await(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("0", count.getText().toString());

		// One click posts the like, raises the count to 1 and then starts a share chooser, which
		// is why the chooser is awaited after the count.
		like.performClick();
		// Waits for the first post to the likes endpoint; its path carries app 1588, the device
		// id, the show's guid and the screen's controller name.
		Map<String, String> post = AppUnderTest.awaitPost("likes", 1);
		assertEquals("/likes/add/1588/" + ConfigManager.get().getDeviceId() + "/601/TourBusDetailViewController", post.get("path"));
		assertEquals("601", post.get("guid"));
		Screens.await(() -> "1".equals(count.getText().toString()));
		Screens.await(() -> shadowOf(show).peekNextStartedActivity() != null);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(show).getNextStartedActivity().getAction());

		// the account counts the like
		final UserAccount account = Robolectric.buildActivity(UserAccount.class, new Intent(App.get(), UserAccount.class)).setup().get();
		final ListView info = (ListView) account.findViewById(R.id.user_info_list);
		// Waits until the likes row is found in the info list, so the value is not read from a
		// list still loading.
		Screens.await(() -> AppUnderTest.rowShowing(info, account.getString(R.string.likes)) > 0);
		assertEquals("1", AppUnderTest.rowValue(info, account.getString(R.string.likes)));
	}

	@Test
	public void favouriteIsListedOpenedAndDeleted() throws Exception {
		TourDetail show = openShow("602");
		// Favouriting is triggered from the options menu item picked by its title.
		AppUnderTest.tap(show, AppUnderTest.optionsMenu(show), show.getString(R.string.favorite));
		Map<String, String> post = AppUnderTest.awaitPost("favorites", 1);
		assertEquals("/favorites/add/1588/" + ConfigManager.get().getDeviceId(), post.get("path"));
		assertEquals("602", post.get("guid"));
		assertEquals("TourBusDetailViewController", post.get("controller"));
		// Key of the boolean preference that marks the favourite, built from the controller name
		// TourBusDetailViewController and the guid 602.
		final String key = "favortie_TourBusDetailViewController_602";
		// Wait for the flag to turn true before checking the toast that confirms the add.
		Screens.await(() -> PreferenceManager.get().getBoolean(key));
		assertEquals(show.getString(R.string.favorite_added), ShadowToast.getTextOfLatestToast());

		Favorites favorites = Robolectric.buildActivity(Favorites.class, new Intent(App.get(), Favorites.class)).setup().get();
		final ListView list = favorites.getListView();
		// The Favorites list loads asynchronously, so wait until a row with content guid 602
		// appears; position gives a negative value while none matches.
		Screens.await(() -> AppUnderTest.position(list, R.string.K_CONTENT_GUID, "602") >= 0);
		int row = AppUnderTest.position(list, R.string.K_CONTENT_GUID, "602");
		// The row found by guid must also be the one showing the show's title, "Berlin - Port
		// 8180".
		assertEquals(row, AppUnderTest.rowShowing(list, "Berlin - Port 8180")); // titled from the show's data
		// A click with a null view still reaches the list's item listener, which must open
		// TourDetail for the favourite's guid.
		list.performItemClick(null, row, 0);
		Intent opened = shadowOf(favorites).getNextStartedActivity();
		assertEquals(TourDetail.class.getName(), opened.getComponent().getClassName());
		assertEquals("602", opened.getStringExtra(IntentExtras.get("guid")));

		// The remove path uses the favourite's own id from the row, not the show's guid, so it is
		// read before deleting.
		String id = ((DataRow) list.getAdapter().getItem(row)).getValue(R.string.K_ID);
		AppUnderTest.contextMenu(list, row, favorites.getString(R.string.delete));
		// The second post to favorites, after the add, must be the removal.
		assertEquals("/favorites/remove/1588/" + ConfigManager.get().getDeviceId() + "/" + id,
				AppUnderTest.awaitPost("favorites", 2).get("path"));
		// The row leaves the list and the preference flag is cleared.
		Screens.await(() -> AppUnderTest.position(list, R.string.K_CONTENT_GUID, "602") < 0);
		assertFalse(PreferenceManager.get().getBoolean(key));
	}

	@Test
	public void goingIsPostedListedKeptInMyEventsAndOfferedForTheCalendar() throws Exception {
		final TourDetail show = openShow("601");
		final View decor = show.getWindow().getDecorView();
		Screens.await(() -> AppUnderTest.findText(decor, show.getString(R.string.iam_going)) != null);
		AppUnderTest.findText(decor, show.getString(R.string.iam_going)).performClick();
		assertEquals("/post_going/" + ConfigManager.get().getDeviceId() + "/601", AppUnderTest.awaitPost("post_going", 1).get("path"));
		// Matched exactly, double space included, as the screen writes the going count.
		Screens.await(() -> AppUnderTest.findText(decor, "1  Person going") != null);
		// The show's id is appended to myEvents with a trailing comma, the same form SessionsTest
		// seeds.
		assertEquals("601,", PreferenceManager.get().getString("myEvents"));
		assertNotNull(AppUnderTest.findText(decor, show.getString(R.string.in_my_events)));

		// The dialog's positive button starts an ACTION_INSERT intent for the calendar app, unlike
		// the Sessions screen's Add, which inserts through the content resolver.
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE); // add to calendar
		Intent event = shadowOf(show).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, event.getAction());
		assertEquals("Lyon FR", event.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Le Loopback 1 Rue du Port", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		// The begin time is compared as an instant: 20:00 in Paris on 12 October 2030, under
		// summer time, is 18:00 UTC, parsed here to epoch millis; a missing extra would read as 0.
		SimpleDateFormat paris = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		paris.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
		assertEquals(paris.parse("2030-10-12 20:00:00").getTime(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
	}

	@Test
	public void photoFromTheGalleryIsUploadedWithItsCaption() throws Exception {
		final TourDetail show = openShow("602");
		final View decor = show.getWindow().getDecorView();
		Screens.await(() -> AppUnderTest.findText(decor, show.getString(R.string.add_a_photo)) != null);
		AppUnderTest.findText(decor, show.getString(R.string.add_a_photo)).performClick();
		AppUnderTest.choose(1); // choose photo
		ShadowActivity.IntentForResult picker = shadowOf(show).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		// Writes a real 40x30 PNG into the cache dir, so the picked Uri points at a decodable file
		// whose size the upload reports.
		File photo = new File(show.getCacheDir(), "crowd.png");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Hands the file Uri back as the picker's result; TourDetail then starts the preview
		// screen for a result.
		shadowOf(show).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

		ShadowActivity.IntentForResult preview = shadowOf(show).getNextStartedActivityForResult();
		// The preview is built from the intent TourDetail sent, so it gets the chosen photo as
		// that intent carries it.
		final TourPhotoPreviewUpload upload = Robolectric.buildActivity(TourPhotoPreviewUpload.class, preview.intent).setup().get();
		((EditText) upload.findViewById(R.id.caption)).setText("Crowd");
		upload.findViewById(R.id.upload_button).performClick();
		// The post carries the caption as body and the file as its name plus byte length, e.g.
		// "crowd.png (N bytes)" with N the PNG's size.
		Map<String, String> post = AppUnderTest.awaitPost("post_show_photos", 1);
		assertEquals("/post_show_photos/1588/602/" + ConfigManager.get().getDeviceId(), post.get("path"));
		assertEquals("Crowd", post.get("body"));
		assertEquals("crowd.png (" + photo.length() + " bytes)", post.get("file"));
		// After the upload the preview finishes itself with RESULT_OK.
		Screens.await(() -> upload.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

		// Feeding the preview's result back to TourDetail is what makes the show report one photo
		// added.
		shadowOf(show).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
		Screens.await(() -> AppUnderTest.findText(decor, "1 " + show.getString(R.string.photo_added)) != null);
	}
}
