/*
 * Builds the portrait home screen for core configurations: home layout, background, header bar,
 * action icons and navigation bar, then starts HomeGalleryTask for the photos. Header images load
 * on background threads at maximum priority, and results are applied through the main-looper
 * handler. When an image is missing it falls back to the navigation bar colour or a text title.
 */
package com.zalralor.app_1588.home;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.useractions.OnQRClickListener;
import com.zalralor.useractions.OnRecentActivityClickListener;

class HomeUserInterfaceLegacyTask extends HomeTaskAbstract {
	static final String TAG = HomeUserInterfaceLegacyTask.class.getName();

	private RelativeLayout windowContainer;
	private ImageView headerLogo;
	private String logoUrl;

	HomeUserInterfaceLegacyTask(AbstractActivityII parent) {
		super(parent);
	}

	@Override
	public void execute() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must come before every findViewById below, since all views belong to this layout.
		activity.setContentView(R.layout.home);

		windowContainer = (RelativeLayout) activity.findViewById(R.id.window_container);

		// Coverflow gets a plain black window; other styles get the themed window background.
		boolean coverflow = confMan.getValue(R.string.K_HOME_VIEW_STYLE).equalsIgnoreCase("coverflow");
		if (coverflow) {
			windowContainer.setBackgroundColor(Color.BLACK);
		} else {
			ViewBuilder.windowBackground(windowContainer);
		}

		createHomeHeader();

		initActionControls();

		// Same coverflow test but with a "default" fallback; the activity background image is
		// skipped for coverflow.
		if (! confMan.getValue(R.string.K_HOME_VIEW_STYLE, "default").equalsIgnoreCase("coverflow")) {
			activity.initBackground();
		}

		// Gallery data arrives asynchronously; the chosen strategy fills this layout's views
		// later.
		HomeGalleryTask gallery = new HomeGalleryTask(activity);
		gallery.execute();

		NavigationBar navigationBar = new NavigationBar(activity, "Home", (LinearLayout) activity.findViewById(R.id.navigation_container));
		navigationBar.init();
	}

	private void createHomeHeader() {
		setHeaderBarBackground();

		logoUrl = ThemeManager.get().getHeaderLogoUrl();
		// Without a logo URL the app name title is shown instead.
		if (! Utils.isEmpty(logoUrl)) {

			headerLogo = (ImageView) activity.findViewById(R.id.header_logo);
			headerLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			Thread thread = ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
					// This fetch runs off the main thread; headerLogoReady calls getImage again on
					// the main looper, where the views may be changed, and shows the title if it
					// gets null.
					ImageAccess.get().getImage(logoUrl);
					handler.post(headerLogoReady);
				}
			}, Strings.build(new String[]{TAG, "->createHomeHeader() retrieve header bar image"}));
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		} else {
			createTitle();
		}
	}

	/*
	 * An image exists for the header bar logo, as this is probably a concurrent
	 * operation w/ checking/retrieving the image perform UI update via poster.
	 */
	private Runnable headerLogoReady = new Runnable() { public void run() {
		Bitmap bm = ImageAccess.get().getImage(logoUrl);

		if (bm != null) {
			headerLogo.setImageBitmap(bm);
			headerLogo.setVisibility(View.VISIBLE);
		} else {
			createTitle();
		}
	}};

	private void initActionControls() {
		// "qr" gives the QR action; "checkin" gives the checkin action only when checkin services
		// exist and Debug.SOCIAL_ENABLED is set; any other value leaves drawable at 0.
		String type = confMan.getValue(R.string.K_HOME_ACTION_TYPE);
		/*
		 * Setup the 'recent activity' icon
		 */
		ImageView leftIcon = (ImageView) activity.findViewById(R.id.left_icon);
		leftIcon.setImageDrawable(ThemeManager.FACTORY.newActionBarIcon(R.drawable.ab_activity_icon_light));
		leftIcon.setOnClickListener(new OnRecentActivityClickListener(activity));

		/*
		 * Setup the right side icon, checkin, barcode or hidden
		 */
		boolean socialIcon = false;
		int drawable = 0;
		ImageView rightIcon = (ImageView) activity.findViewById(R.id.right_icon);

		if (type.equals("qr")) {
			drawable = R.drawable.ab_qr_icon_light;
			rightIcon.setOnClickListener(new OnQRClickListener(activity));

		} else if (type.equals("checkin") && ! Utils.isEmpty(confMan.getCheckinServices()) && Debug.SOCIAL_ENABLED) {
			drawable = R.drawable.ab_checkin_icon_light;
			rightIcon.setOnClickListener(new OnCheckinClickListener(activity));
			socialIcon = true;
		}

		// Zero means no right action was chosen, so the divider is hidden and the right icon keeps
		// its layout visibility.
		if (drawable != 0) {
			rightIcon.setImageDrawable(ThemeManager.FACTORY.newActionBarIcon(drawable));
			rightIcon.setVisibility(View.VISIBLE);

			if (! Debug.SOCIAL_ENABLED && socialIcon) {
				rightIcon.setVisibility(View.GONE);
			}

		} else { /* Hide the right divider */
			ImageView rightDivider = (ImageView) activity.findViewById(R.id.right_divider);
			rightDivider.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the header bar image in the background, falling back to the navigation bar color.
	 */
	private void setHeaderBarBackground() {
		final RelativeLayout view = (RelativeLayout) activity.findViewById(R.id.header_bar_wrapper);
		final String headerUrl = ThemeManager.get().getHeaderImageUrl();

		// With no header image the bar takes the navigation bar colour at once.
		if (!Utils.isEmpty(headerUrl)) {
			Thread thread = ThreadFactory.newThread(new Runnable() {
				@Override
				public void run() {
				final Bitmap bitmap = ImageAccess.get().getImage(headerUrl);

				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap falls back to the same navigation bar colour.
						if (bitmap != null) {
							BitmapDrawable bd = new BitmapDrawable(
								bitmap);
							view.setBackgroundDrawable(bd);
						} else {
							view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
						}
					}
				});
			} }, Strings.build(new String[] { Strings.build(new String[] { TAG, "->" }) }));

			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		} else {
			view.setBackgroundColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR));
		}
	}

	/**
	 * Text title used when there is no logo URL or getImage returns null for it.
	 */
	private void createTitle() {
		TextView headerTitle = (TextView) activity.findViewById(R.id.header_title);
		ViewBuilder.titleText(headerTitle, confMan.getAppName());
		headerTitle.setGravity(Gravity.CENTER);
		headerTitle.setTextColor(ThemeManager.get().getColor(R.string.K_NAVIGATION_ITEM_TITLE_COLOR));
		headerTitle.setVisibility(View.VISIBLE);
	}
}
