/*
 * The News activity set up for a Twitter feed: getUrl builds the feed URL from the configuration's
 * Twitter address, and createTabs adds one NewsList tab per kind of tweet present, using the
 * counts in the loaded model. Each tab gets newsType twitter and a TwitterTypes value in its
 * arguments, which NewsList reads in onAttach.
 */
package com.zalralor.app_1588.news;

import android.os.Bundle;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.news.NewsModel.NewsTypes;
import com.zalralor.app_1588.news.NewsModel.TwitterTypes;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.TabView;

public class Twitter extends News {
	public final static String TWITTER_TAG = Twitter.class.getName();

	@Override
	protected String getUrl(int currPage) {
		// Also stores the URL in serviceUrl as a side effect of returning it.
		return serviceUrl = confMan.getTwitterNewsUrl(currPage, categoryId);
	}

	@Override
	protected void createTabs() {
		ViewBuilder.tabView(mTabHost.getTabWidget());
		mTabsAdapter.clearTabs();
		boolean hideTabWidget = true;
		int twitterOfficialCount = model.getTwitterCount(TwitterTypes.official);
		int twitterMentionsCount = model.getTwitterCount(TwitterTypes.reply);
		TabView tabView;
		String caption;
		Bundle args;

		// The "All" tab needs a positive twitterTotalCount and at least one official tweet.
		if (twitterTotalCount > 0 && twitterOfficialCount > 0) {
			caption = getString(R.string.all);
			args = new Bundle();
			args.putSerializable(IntentExtras.get("newsType"), NewsTypes.twitter);
			args.putSerializable(IntentExtras.get("twitterType"), TwitterTypes.all);
			tabView = new TabView(this);
			tabView.init(caption);
			mTabsAdapter.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView), NewsList.class, args);
		}

		// Only when both kinds exist is there an "Official" tab and a visible tab widget. With 4
		// official and 0 mentions, only "All" is added and the widget is hidden.
		if (twitterOfficialCount > 0 && twitterMentionsCount > 0) {
			hideTabWidget = false;
			caption = getString(R.string.official);
			args = new Bundle();
			args.putSerializable(IntentExtras.get("newsType"), NewsTypes.twitter);
			args.putSerializable(IntentExtras.get("twitterType"), TwitterTypes.official);
			tabView = new TabView(this);
			tabView.init(caption);
			mTabsAdapter.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView), NewsList.class, args);
		}

		// With 0 official and 2 mentions, only this tab is added and the widget stays hidden.
		if (twitterMentionsCount > 0) {
			caption = getString(R.string.mentions);
			args = new Bundle();
			args.putSerializable(IntentExtras.get("newsType"), NewsTypes.twitter);
			args.putSerializable(IntentExtras.get("twitterType"), TwitterTypes.reply);
			tabView = new TabView(this);
			tabView.init(caption);
			mTabsAdapter.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView), NewsList.class, args);
		}

		if (hideTabWidget) mTabHost.getTabWidget().setVisibility(View.GONE);
		requestAd();
	}

}
