package com.bridalio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.bridalio.BridalioServer;

@RunWith(RobolectricTestRunner.class)
public class VideoScreenTest {

	@BeforeClass
	public static void startChannelServers() throws Exception {
		BridalioServer.INSTANCE.start(BridalioServer.PORT);
		BridalioServer.useAsProxy(true);
	}

	@AfterClass
	public static void clearProxy() {
		BridalioServer.useAsProxy(false);
	}

	private static void waitFor(Object[] value) throws InterruptedException {
		for (int i = 0; i < 250 && value[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String text(Activity screen, String id) {
		return ((TextView) screen.findViewById(ResourseParser.parcelHelper.getItemId(id))).getText().toString();
	}

	@Test
	public void showsTheChannelFoundByNameWithItsClips() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ChannelLauncher launcher = new ChannelLauncher(host);
		final Object[] found = new Object[1];
		launcher.setDelegate(new ChannelLauncherDelegate() {
			public void channelInformationReceived(Object channelInfo) {
				found[0] = channelInfo;
			}

			public void channelInformationOnError(Exception exception) {
				found[0] = exception;
			}
		});
		launcher.channelInfoRequest("bridal-expo");
		waitFor(found);

		Bundle selected = new Bundle();
		selected.putSerializable("selectedChannel", (Channel) found[0]);
		VideoScreen screen = Robolectric.buildActivity(VideoScreen.class,
				new Intent(host, VideoScreen.class).putExtra(VideoScreen.SELECTED_CHANNEL, selected)).setup().get();
		for (int i = 0; i < 250 && screen.adapter == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals("Bridal Expo Live", text(screen, "channelfullnameVs"));
		assertEquals("Fashion", text(screen, "channelcategoryItemVs"));
		assertEquals("Videos (2)", screen.videoButton.getText().toString());
		View clip = screen.adapter.getView(1, null, screen.mList);
		assertEquals("01:02:05", ((TextView) clip.findViewById(ResourseParser.parcelHelper.getItemId("row_channel_shortname_date"))).getText().toString());

		screen.mList.performItemClick(clip, 1, 1);
		RecordedVideoscreenActivity player = Robolectric.buildActivity(RecordedVideoscreenActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		Object[] stream = new Object[1];
		for (int i = 0; i < 250 && stream[0] == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			stream[0] = shadowOf(player.videoView).getVideoURIString();
		}
		assertEquals("http://xbridal-expox.api.channel.bridalio.com/2.0/clip.mp4?id=clip-202", stream[0]);
	}
}
