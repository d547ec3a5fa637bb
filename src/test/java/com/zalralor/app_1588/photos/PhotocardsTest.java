package com.zalralor.app_1588.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Parcelable;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.Screens;
import com.zalralor.app_1588.user.SocialShare;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.useractions.AppUnderTest;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotocardsTest {

	@Before
	public void setUp() throws Exception {
		AppUnderTest.start();
		AppUnderTest.signIn();
		// Camera 0 is registered as back-facing, so a lookup of the rear camera through CameraInfo
		// finds index 0.
		Camera.CameraInfo rear = new Camera.CameraInfo();
		rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, rear);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void framedPhotoIsSavedPostedToTheGalleryAndShared() throws Exception {
		Intent intent = new Intent(App.get(), Photocards.class);
		intent.putExtra(IntentExtras.get("url"), BackendServer.BASE.replace("//", "//mblrd@") + "/i/300-400/ca/ZnJhbWUucG5n");
		intent.putExtra(IntentExtras.get("id"), "1701");
		final Photocards card = Robolectric.buildActivity(Photocards.class, intent).setup().get();
		// Waits until the screen shows its button container before the preview and buttons are
		// touched.
		Screens.await(() -> card.findViewById(R.id.button_container).getVisibility() == View.VISIBLE);

		// the preview's surface appears and the camera opens; Robolectric's camera takes an empty picture (the screen
		// says so), so a real one is handed to the screen's picture callback as the camera hands it
		SurfaceView preview = null;
		ViewGroup wrapper = (ViewGroup) card.findViewById(R.id.wrapper);
		// Only the wrapper's direct children are scanned; with several SurfaceViews the last one
		// wins, and with none preview stays null and the next line throws.
		for (int i = 0; i < wrapper.getChildCount(); i++) if (wrapper.getChildAt(i) instanceof SurfaceView) preview = (SurfaceView) wrapper.getChildAt(i);
		// The surface callback is called directly with the preview's holder, which is what opens
		// the camera here.
		card.surfaceCreated(preview.getHolder());
		card.findViewById(R.id.capture_btn).performClick();
		// The toast text must equal the app's error string, not merely exist.
		assertEquals(card.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// A blank 480x640 ARGB bitmap compressed at quality 80 gives a real, decodable JPEG byte
		// array to stand for the shot.
		Bitmap shot = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		// saveCallback is private, so it is read through reflection from this instance; renaming
		// the field makes getDeclaredField throw NoSuchFieldException.
		Field callback = Photocards.class.getDeclaredField("saveCallback");
		callback.setAccessible(true);
		((Camera.PictureCallback) callback.get(card)).onPictureTaken(jpeg.toByteArray(), null);
		// The picture must already be held when this click comes, since it starts the save that
		// raises the dialog awaited next.
		card.findViewById(R.id.share_btn).performClick(); // save
		// Waits for the latest dialog to be an AlertDialog titled post_to_gallery_title, so that
		// an earlier dialog cannot satisfy the wait.
		Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& card.getString(R.string.post_to_gallery_title).equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString()));
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// Waits for the upload POST and returns its fields as a map, from which path and file are
		// checked.
		Map<String, String> upload = AppUnderTest.awaitPost("post_show_photos", 1);
		// The path joins app 1588, 0, the device id and the card id 1701 given in the intent.
		assertEquals("/post_show_photos/1588/0/" + ConfigManager.get().getDeviceId() + "/1701", upload.get("path"));
		// The file must be 14 digits, .jpg and a byte count, as in 12345678901234.jpg (5123
		// bytes); the value is passed as the message so a failure shows it.
		assertTrue(upload.get("file"), upload.get("file").matches("\\d{14}\\.jpg \\(\\d+ bytes\\)")); // saved as taken-at.jpg

		// then shared: the picture goes with the share, and Twitter posts it
		Screens.await(() -> shadowOf(card).peekNextStartedActivity() != null);
		// The chooser carries one intent per account among its initial intents; the one whose
		// accountType is twitter is kept, and twitter stays null if none matches.
		Intent chooser = shadowOf(card).getNextStartedActivity();
		Intent twitter = null;
		for (Parcelable p : chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))
			if ("twitter".equals(((Intent) p).getStringExtra(IntentExtras.get("accountType")))) twitter = (Intent) p;
		// Copies the Twitter intent and changes only accountType, so both shares carry the same
		// picture extras.
		Intent facebook = new Intent(twitter).putExtra(IntentExtras.get("accountType"), "facebook"); // not signed in
		final SocialShare refused = Robolectric.buildActivity(SocialShare.class, facebook).setup().get();
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		Screens.await(() -> refused.isFinishing());
		// Once the dialog is accepted, the refused share finishes with result 126.
		assertEquals(126, shadowOf(refused).getResultCode());
		final SocialShare social = Robolectric.buildActivity(SocialShare.class, twitter).setup().get();
		AppUnderTest.press(AlertDialog.BUTTON_POSITIVE);
		// The share POST's file must match the uploaded one, so the share reuses the saved
		// picture.
		Map<String, String> shared = AppUnderTest.awaitPost("share_picture", 2);
		assertEquals("twitter", shared.get("post_type"));
		assertEquals("photocard", shared.get("share_type"));
		assertEquals(upload.get("file"), shared.get("file"));
		Screens.await(() -> social.isFinishing());
		// The accepted Twitter share finishes with 125, unlike the refused share's 126.
		assertEquals(125, shadowOf(social).getResultCode());
	}

	@Test
	public void galleryOffersTheFramesAndOpensOneForTheCamera() throws Exception {
		// Reports the device as having a camera before the gallery is opened.
		shadowOf(App.get().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		final PhotocardsGallery gallery = Screens.open(Screens.link(Screens.host(), "moro://MRPhotocardsViewController"));
		final GridView frames = (GridView) gallery.findViewById(R.id.photos_grid);
		Screens.await(() -> frames.getChildCount() == 1);

		Screens.tapItem(gallery, GridView.class, 0);
		Intent card = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Photocards.class.getName(), card.getComponent().getClassName());
		assertEquals("1701", card.getStringExtra(IntentExtras.get("id")));
		// The same URL string that the first test builds, so both tests agree on the frame the
		// backend serves.
		assertEquals(BackendServer.BASE.replace("//", "//mblrd@") + "/i/300-400/ca/ZnJhbWUucG5n", card.getStringExtra(IntentExtras.get("url")));
	}
}
