/*
 * Checks the channel controller against the local BridalioServer, which is started once per class
 * and set as proxy so the controller's requests reach it. Each test reloads one channel type,
 * waits for the delegate's report and reads back the channels' short names. The first test also
 * builds a list row from the loaded channels and waits for its logo. The reports list collects
 * both delegate callbacks in the order they arrive.
 */
package com.bridalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.bridalio.BridalioServer;

@RunWith(RobolectricTestRunner.class)
public class LSChannelsControllerTest {

	private Activity activity;
	private final LSChannelsController controller = new LSChannelsController();
	/**
	 * JUnit makes a new instance for each test, so this list starts empty in every test.
	 */
	private final List<Object> reports = new ArrayList<Object>();

	@BeforeClass
	public static void startChannelServers() throws Exception {
		BridalioServer.INSTANCE.start(BridalioServer.PORT);
		BridalioServer.useAsProxy(true);
	}

	@AfterClass
	public static void clearProxy() {
		BridalioServer.useAsProxy(false);
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Built only for what its constructor does with the activity; the object itself is not
		// kept.
		new ChannelLauncher(activity);
		controller.setDelegate(new LSChannelsControllerDelegate() {
			public void dataTransferDone(Object data) {
				reports.add(data);
			}

			public void dataTransferFailed(Exception ex) {
				reports.add(ex);
			}
		});
	}

	private List<String> reload(int type) throws InterruptedException {
		controller.reloadChannelsOfType(type);
		// Polls up to 250 times 20 ms, about 5 s, stopping as soon as either callback has added
		// something. The assertion then requires exactly one report, the string "channels", so a
		// failure (an exception) or a second report fails the test.
		for (int i = 0; i < 250 && reports.isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertEquals(Arrays.asList("channels"), reports);
		List<String> names = new ArrayList<String>();
		for (Channel channel : controller.getChannelsOfType(type)) names.add(channel.shortName);
		return names;
	}

	@Test
	public void listsTheLiveChannelsInRowsWithTheirLogos() throws Exception {
		assertEquals(Arrays.asList("altar_tv", "bridal_expo"), reload(LSChannelsController.CT_ALL_LIVE));

		FetchImageAdapter adapter = new FetchImageAdapter(activity, 0, controller.getChannelsOfType(LSChannelsController.CT_ALL_LIVE), activity);
		View row = adapter.getView(0, null, new ListView(activity));
		ImageView logo = (ImageView) row.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_logo"));
		// The logo is set later, so each pass sleeps and then runs the main looper's pending
		// tasks; it stops once a drawable is there, or after about 5 s.
		for (int i = 0; i < 250 && logo.getDrawable() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("Altar TV", ((TextView) row.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_name"))).getText().toString());
		assertEquals("on altar_tv", ((TextView) row.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_shortname_date"))).getText().toString());
		assertNotNull(logo.getDrawable());
	}

	@Test
	public void featuresLiveMobileChannelsAndFeaturedRecordings() throws Exception {
		// The order of the names is part of the check, since the lists are compared with equals.
		assertEquals(Arrays.asList("bridal_expo", "Cake Studio"), reload(LSChannelsController.CT_FEATURED));
	}
}
