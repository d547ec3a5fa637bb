/*
 * Opens the app's live-stream channel while a progress spinner shows. onCreate asks DataAccess for
 * fresh data from the configured URL. onDataReady takes the channel name from the first row and
 * asks a ChannelLauncher for that channel's info. channelInformationReceived then starts
 * VideoScreen with the info and closes this screen. A data error, an empty channel name and a
 * failed lookup all run the shared error runnable.
 */
package com.zalralor.app_1588.videos;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bridalio.Channel;
import com.bridalio.ChannelLauncher;
import com.bridalio.ChannelLauncherDelegate;
import com.bridalio.VideoScreen;
import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

/**
 * The app's live stream (LivestreamViewController): looks up the app's channel and opens its channel screen.
 */
public class Livestream extends AbstractActivity implements ChannelLauncherDelegate {
	public static final String TAG = Livestream.class.getName();

	private ProgressView progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extras_proxy);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));

		progress = (ProgressView) findViewById(R.id.progress_component_large);
		progress.setVisibility(View.VISIBLE);

		serviceUrl = confMan.getLivestreamChannelUrl();
		DataAccess.newInstance().getFreshData(serviceUrl, "Livestream", this); // the network's answer only
	}

	@Override
	public void onDataReady(Object data) {
		DataRow row = ((LivestreamModel) data).getFirst();
		// When there is no first row, the name is empty, and the posted code treats that as an
		// error.
		final String channel = row == null ? "" : row.getValue(LivestreamModel.CHANNEL);
		// All UI work from these callbacks is posted to the handler rather than done on the
		// calling thread.
		handler.post(new Runnable() {
			public void run() {
				if (Utils.isEmpty(channel)) {
					error.run();
				} else {
					// the channel's host name is its short name with "_" as "-", " " as "_", in lower case
					ChannelLauncher launcher = new ChannelLauncher(Livestream.this);
					launcher.setDelegate(Livestream.this);
					// For example, "My_Band Live" becomes "my-band_live". The underscores are
					// replaced before the spaces, so the new underscores are not turned into
					// hyphens.
					launcher.channelInfoRequest(channel.replaceAll("_", "-").replaceAll(" ", "_").toLowerCase());
				}
			}
		});
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void channelInformationReceived(final Object channelInfo) {
		handler.post(new Runnable() {
			public void run() {
				Bundle channel = new Bundle();
				// The channel goes into a Bundle under "selectedChannel", and that Bundle is
				// passed as the SELECTED_CHANNEL extra.
				channel.putSerializable("selectedChannel", (Channel) channelInfo);
				Intent intent = new Intent(Livestream.this, VideoScreen.class);
				intent.putExtra(VideoScreen.SELECTED_CHANNEL, channel);
				startActivity(intent);
				// Finishing removes this lookup screen, so leaving VideoScreen does not return to
				// it.
				finish();
			}
		});
	}

	@Override
	public void channelInformationOnError(Exception exception) {
		Log.e(TAG, "Channel lookup failed", exception);
		handler.post(error);
	}

	/**
	 * A single field, so every error path posts the same runnable: it shows the dead-link toast,
	 * hides the spinner and closes the screen.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
			progress.setVisibility(View.GONE);
			finish();
		}
	};
}
