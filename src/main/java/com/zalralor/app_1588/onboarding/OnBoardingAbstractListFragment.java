/*
 * Builds the shared onboarding screen: a list whose header shows an icon, a title and body text
 * supplied by subclasses, with a device-width parallax image behind it when the debug flag allows.
 * onCreateView inflates the header first, then the parallax layout, then wraps the parallax's
 * inner list as lv and adds the header as its first row. Because the header takes position 0,
 * subclasses must subtract one from clicked positions. The constructor retains the instance, so
 * fields such as adapters survive activity recreation.
 */
package com.zalralor.app_1588.onboarding;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ParallaxListView;
import com.zalralor.views.ProgressView;

abstract class OnBoardingAbstractListFragment extends AbstractListFragment {

	static final String TAG_ONBOARD_ABS_LIST = OnBoardingAbstractListFragment.class.getName();
	RelativeLayout headerView;
	ParallaxListView parallaxLv;
	
	public OnBoardingAbstractListFragment() {
		setRetainInstance(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater headerInf = LayoutInflater.from(getActivity());
		headerView = (RelativeLayout) headerInf.inflate(R.layout.onboarding_common_header, null);
		ImageView header = (ImageView) headerView.findViewById(R.id.onboard_header_image);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), getHeaderXmlResId());
		header.setImageBitmap(bm);
		
		RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.onboard_header_bottom);
		
		TextView lTitle = (TextView) headerView.findViewById(R.id.onboard_header_title);
		ViewBuilder.onboardingTitle(lTitle, getTitleInstructions());
		
		TextView body = (TextView) headerView.findViewById(R.id.onboard_header_body);
		ViewBuilder.onboardingMessage(body, getBodyInstructions());

		view = inflater.inflate(R.layout.list_parallax, container, false);
		progress = (ProgressView) view.findViewById(R.id.progress_component_large);
		// Hidden here; subclasses show it while they load data.
		progress.setVisibility(View.GONE);

		parallaxLv = (ParallaxListView) view.findViewById(R.id.parallax_list);

		int width = Utils.getDeviceWidth();
		// The image is requested at width by width-100, for example 720 by 620 on a 720 px device.
		String url = confMan.getApplicationImageUrl(width, width-100);

		// Negative quarter of the width; for a 720 px device this is -180, which becomes an image
		// offset of 180 once negated below.
		int topPadding = -(width/4);

		int headerOffset = -(width/4);

		// Without the flag the parallax image is never initialised or given a URL, and no offsets
		// or tint are applied.
		if (Debug.PARALLAX_ENABLED) {
			parallaxLv.getParallaxImage().init(null, null, width, width-100, false);
			parallaxLv.getParallaxImage().setImageUrl(UrlUtils.changeScaleType(url, "spng"));

			parallaxLv.setViewOffset(50);
			parallaxLv.setParallaxImageOffset(-topPadding);
			parallaxLv.setTint(128);
		}
		
		lv = ViewBuilder.listView(parallaxLv.getListView(), null, null, hasBackgroundImage(), false);
		lv.setDividerHeight(0);
		// Selectable header at position 0, so list item positions are shifted by one relative to
		// adapter rows.
		lv.addHeaderView(headerView, null, true);
		return view;
	}
	
	abstract String getTitleInstructions();
	abstract String getBodyInstructions();
	abstract int getHeaderXmlResId();
}
