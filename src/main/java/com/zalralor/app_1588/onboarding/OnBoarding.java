/*
 * Runs onboarding as a pager of fragment pages with a page indicator, a bottom button bar and a
 * skip menu item. `onCreate` builds the themed views, the pager adapter and the page listener,
 * then calls `refreshPages`, `createOnBoardingHandler` and `createBottomBar` in that order.
 * `refreshPages` rebuilds the page set from the social login flags: Connect is always added,
 * Invite only when logged in, and the mailing list when the configuration has a
 * `FeedbackViewController` section. A local handler, exposed through `getHandler`, reacts to
 * numeric messages by refreshing pages, jumping to the mailing list or finishing. Finishing sets
 * the `onboardingComplete` preference, sends message 3 to the startup handler and closes the
 * activity.
 */
package com.zalralor.app_1588.onboarding;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.startup.Main;
import com.zalralor.config.ThemeManager;
import com.zalralor.events.PageChangedAdapter;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.framework.IPageable;
import com.zalralor.framework.MoroFragmentPagerAdapter;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.MoroButton;
import com.zalralor.views.PageControl;

import java.util.Arrays;
import java.util.List;

public class OnBoarding extends AbstractActivityII implements IPageable {
	
	@SuppressWarnings("hiding")
	public static final String TAG = OnBoarding.class.getName();
	
	private MoroMenuItem exitMenuItem;

	private Handler localHandler;

	private ViewPager viewPager;
	private MoroFragmentPagerAdapter pagerAdapter;
	private RelativeLayout bottomBar;
	private PageControl pageControl;
	private int currPage;
	/**
	 * Whether the bottom bar is currently faded in; `fadeBottomBar` only animates when the
	 * requested state differs from this.
	 */
	private boolean buttonsShowing;
	private boolean loggedIn;

	/**
	 * Latched: once message 109 finds the Foursquare login preference true, it is not read again.
	 */
	private boolean fsLoggedIn = false;
	/**
	 * True means the next press of the select button selects every entry; the flag flips on each
	 * press.
	 */
	private boolean selectAllMode = true;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.onboarding);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		configActionBar(getString(R.string.get_started));
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		if (hasBackgroundImage()) {
			final ImageView backgroundOverlay = (ImageView) findViewById(R.id.background_image_overlay);
			backgroundOverlay.setVisibility(View.VISIBLE);
			backgroundOverlay.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}
		
		// Opening onboarding records that the mailing list prompt has been shown.
		prefMan.setBoolean("mailingListPromptShown", true);
		
		final PagerTabStrip tabStrip = (PagerTabStrip) findViewById(R.id.tabstrip);
		tabStrip.setDrawFullUnderline(true);
		tabStrip.setBackgroundDrawable(ThemeManager.FACTORY.newSeparatorStrokeBackground(R.string.K_TAB_BACKGROUND_COLOR));
		tabStrip.setTextColor(ThemeManager.FACTORY.newSubTabTextColor());
		tabStrip.setTabIndicatorColor(ThemeManager.get().getColor(R.string.K_MUSIC_TABLE_SEPARATOR_COLOR));
		
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to five pages on each side of the current one alive instead of the pager's
		// default of one.
		viewPager.setOffscreenPageLimit(5);
		pagerAdapter = new MoroFragmentPagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new OnBoardingPageChangedListener());
		
		pageControl = (PageControl) findViewById(R.id.page_control);
		pageControl.setIndicatorSize(Utils.pix(7));
		
		// `pageControl` must already be assigned here because `refreshPages` sets its page count.
		refreshPages();		
		createOnBoardingHandler();
		createBottomBar();
	}
	
	private void refreshPages() {
		
		// Every page is added only when its tag is not already present, so repeated calls do not
		// create duplicate pages.
		if (pagerAdapter.getFragmentByTag(OnBoardingConnect.TAG) == null) {
			pagerAdapter.addPage(getString(R.string.connect), OnBoardingConnect.TAG, new OnBoardingConnect(), true);
		}
		Log.d(OnBoardingMailingList.TAG, Strings.build(new String[]{"refreshPages()"}));
		final boolean fbLoggedIn = prefMan.getBoolean("isLoggedInFacebook");
		final boolean twLoggedIn = prefMan.getBoolean("isLoggedInTwitter");

		final boolean rrLoggedIn = Utils.isLoggedIn("renren_token", "renren_exp");
		final boolean wbLoggedIn = Utils.isLoggedIn("weibo_token", "weibo_exp");

		// Counts as logged in if any one of the four services is logged in.
		if (fbLoggedIn || twLoggedIn || rrLoggedIn || wbLoggedIn) {
			loggedIn = true;
		} else {
			loggedIn = false;
		}

		if (!loggedIn) {
			
			// The Invite page only exists while the user is logged in.
			if (pagerAdapter.getFragmentByTag(OnBoardingInvite.TAG) != null) {
				pagerAdapter.removePage(OnBoardingInvite.TAG, true);
			}
			
			if (pagerAdapter.getFragmentByTag(OnBoardingMailingList.TAG) == null
					&& confMan.hasSection("FeedbackViewController")) {
				
				Log.d(OnBoardingMailingList.TAG, Strings.build(new String[]{"refreshPages() notLoggedIn - add MailingList"}));
				pagerAdapter.addPage(getString(R.string.subscribe), OnBoardingMailingList.TAG, new OnBoardingMailingList(), true);
			}
		} else if (loggedIn) {

			try {
				
				// When logged in, the mailing list page is removed, Invite is added if absent, and
				// then the mailing list is added back, so Invite is placed before the mailing list
				// is re-added.
				if (pagerAdapter.getFragmentByTag(OnBoardingMailingList.TAG) != null) {
					Log.d(OnBoardingMailingList.TAG, Strings.build(new String[]{"refreshPages() loggedIn - remove MailingList"}));
					pagerAdapter.removePage(OnBoardingMailingList.TAG, true);
				}
				
				if (pagerAdapter.getFragmentByTag(OnBoardingInvite.TAG) == null) {
					pagerAdapter.addPage(getString(R.string.invite), OnBoardingInvite.TAG, new OnBoardingInvite(), true);
				}
				
				if (pagerAdapter.getFragmentByTag(OnBoardingMailingList.TAG) == null
						&& confMan.hasSection("FeedbackViewController")) {
					
					Log.d(OnBoardingMailingList.TAG, Strings.build(new String[]{"refreshPages() notLoggedIn - add MailingList"}));
					pagerAdapter.addPage(getString(R.string.subscribe), OnBoardingMailingList.TAG, new OnBoardingMailingList(), true);
				}
				
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		}
		
		// Resyncs the indicator with the adapter after pages are added or removed.
		pageControl.setPageCount(pagerAdapter.getCount());
		pageControl.invalidate();
	}
	
	private void createOnBoardingHandler() {
		localHandler = new Handler() {
			
			@Override
			public void handleMessage(final Message msg) {
				
				switch (msg.what) {
					case 109: {
						
						// Only reads the preference while not yet logged in; see `fsLoggedIn`.
						if (!fsLoggedIn) {
							fsLoggedIn = prefMan.getBoolean("isLoggedInFoursquare");
						}
						break;
					}
					case 400: {
						// Message 400 jumps the pager to the mailing list page.
						pagerAdapter.showPage(OnBoardingMailingList.TAG);
						break;
					}
					case 401: {
						// Message 401 shows a toast, then finishes 1500 ms later through the
						// inherited `handler`, which is a different handler from `localHandler`.
						MoroToast.makeText(R.string.feedback_submitted, 0, MoroToast.BOTTOM);
						
						// if they submit, close onboarding
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								completeOnBoarding();
							}
						}, 1500L);
						break;
					}
					case 404: {
						
						// Message 404 shows an error toast and finishes at once.
						MoroToast.makeText(R.string.mailing_list_copa_error_message, 0, MoroToast.BOTTOM);
						
						// they skipped from COPA, close onboarding
						completeOnBoarding();
						break;
					}
					case 403: {
						
						// Message 403 only rebuilds pages while logged out.
						if (!loggedIn) {
							Log.d(OnBoardingMailingList.TAG, Strings.build(new String[]{"createOnBoardingHandler() refresh: ", OnBoardingMailingList.TAG}));
							refreshPages();
						}
						break;
					}
					default:
						break;
				}
			}
		};
	}
	
	@Override
	public ViewPager getViewPager() {
		return viewPager;
	}
	
	/**
	 * Package-private, so classes in this package can post messages to the local handler.
	 */
	Handler getHandler() {
		return localHandler;
	}
	
	private void createBottomBar() {
		
		bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
		
		// At startup `buttonsShowing` is false, so this call starts no animation and leaves the
		// bar's layout visibility unchanged.
		fadeBottomBar(false);
		
		final MoroButton select = (MoroButton) findViewById(R.id.button_one);
		ViewBuilder.button(select, getString(R.string.select_all), new Runnable() {
			
			@Override
			public void run() {
				
				// The label shows what the next press will do. The first press, with the mode
				// true, relabels the button to deselect, selects all entries and flips the mode to
				// false.
				if (selectAllMode) {
					select.setText(getString(R.string.deselect_all));
				} else {
					select.setText(getString(R.string.select_all));
				}
				
				// This button is only made visible while the Invite page is selected; see
				// `onPageSelected`.
				final OnBoardingInvite fragment = (OnBoardingInvite) pagerAdapter.getFragmentByTag(OnBoardingInvite.TAG);
				fragment.selectAll(selectAllMode);
				
				selectAllMode = !selectAllMode;
			}
		});
		
		final MoroButton submit = (MoroButton) findViewById(R.id.button_two);
		ViewBuilder.button(submit, getString(R.string.submit), new Runnable() {
			
			@Override
			public void run() {
				
				// On the mailing list page Submit submits the form; on any other page, such as the
				// Points page where the label reads finish, it ends onboarding.
				final Fragment current = pagerAdapter.getItem(viewPager.getCurrentItem());
				
				if (current instanceof OnBoardingMailingList) {
					final OnBoardingMailingList fragment = (OnBoardingMailingList) pagerAdapter.getFragmentByTag(OnBoardingMailingList.TAG);
					fragment.submit();
				} else {
					
					// if not a mail list, they hit submit to leave the
					// onboarding feature
					completeOnBoarding();
				}
			}
		});
		
		final MoroButton invite = (MoroButton) findViewById(R.id.button_three);
		ViewBuilder.button(invite, getString(R.string.invite_selected), new Runnable() {
			
			@Override
			public void run() {
				
				final OnBoardingInvite fragment = (OnBoardingInvite) pagerAdapter.getFragmentByTag(OnBoardingInvite.TAG);
				fragment.sendInvitations();
			}
		});
	}
	
	private class OnBoardingPageChangedListener extends PageChangedAdapter {

		@Override
		public void onPageSelected(final int position) {
			
			// Stored so that `onBackPressed` can step back one page from here.
			currPage = position;
			
			pageControl.setCurrentPage(currPage);
			
			boolean showButtons = false;
			
			final Fragment current = pagerAdapter.getItem(position);
			
			// The skip item is shown by default and hidden only on the Points page. The menu item
			// comes from `onCreateOptionsMenu`, which must have run before a page is selected.
			exitMenuItem.getMenuItem().setVisible(true);
			
			if (current instanceof OnBoardingInvite) {
				
				final OnBoardingInvite fragment = (OnBoardingInvite) pagerAdapter.getFragmentByTag(OnBoardingInvite.TAG);
				// Entering the Invite page fetches the friend list each time it is selected.
				fragment.getFriends();
				
				setBottomBarButtons(Arrays.asList(R.id.button_one, R.id.button_three));
				
				showButtons = true;
				
			} else if (current instanceof OnBoardingMailingList) {
				setBottomBarButtons(Arrays.asList(R.id.button_two));
				showButtons = true;
				
				((MoroButton) findViewById(R.id.button_two)).setText(R.string.submit);
				
			} else if (current instanceof OnBoardingPoints) {
				
				setBottomBarButtons(Arrays.asList(R.id.button_two));
				showButtons = true;
				
				exitMenuItem.getMenuItem().setVisible(false);
				
				((MoroButton) findViewById(R.id.button_two)).setText(R.string.finish);
			}
			
			// Any other page, such as Connect, leaves `showButtons` false and fades the bar out.
			fadeBottomBar(showButtons);
		}
	}
	
	private void fadeBottomBar(final boolean fadeIn) {
		
		Animation anim = null;
		
		// Fading in makes the bar visible. Fading out leaves its visibility as it is and relies on
		// the kept end state of the animation.
		if (fadeIn && !buttonsShowing) {
			
			anim = Anims.newFadeIn();
			
			buttonsShowing = true;
			
			bottomBar.setVisibility(View.VISIBLE);
			
		} else if (!fadeIn && buttonsShowing) {
			
			anim = Anims.newFadeOut();
			buttonsShowing = false;
		}
		
		if (anim != null) {
			// `fillAfter` keeps the final frame of the animation, so a faded-out bar stays
			// transparent after the animation ends.
			anim.setFillAfter(true);
			bottomBar.startAnimation(anim);
		}
	}
	
	private void setBottomBarButtons(final List<Integer> xmlResIdsToShow) {
		
		for (int i = 0; i < bottomBar.getChildCount(); i++) {
			
			final View child = bottomBar.getChildAt(i);
			
			// Each child whose id is not listed becomes `GONE`, so it also gives up its layout
			// space.
			child.setVisibility(xmlResIdsToShow.contains(child.getId())
					? View.VISIBLE
							: View.GONE);
		}
	}
	
	@Override
	public void onBackPressed() {
		
		// Back steps one page left. On the first page it sends message 2 to the startup handler
		// instead of calling the superclass.
		if (currPage > 0) {
			viewPager.setCurrentItem(currPage - 1, true);
		} else {
			Message msg = Message.obtain(Main.getStartupHandler(), 2);
			msg.sendToTarget();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		
		final MoroActionListener listener = new MoroActionListener(this) {
			
			@Override
			protected void execute() {
				new ConfirmSkipDialog().show(getSupportFragmentManager(), "confirm");
			}
		};
		
		// The skip item opens a confirmation dialog rather than leaving onboarding directly.
		exitMenuItem = new MoroMenuItem(getString(R.string.skip), null, listener);
		menuHelper.addMenuOption(menu, exitMenuItem);
		
		final boolean b = super.onCreateOptionsMenu(menu);
		
		return b;
	}
	
	@SuppressLint("ValidFragment")
	private class ConfirmSkipDialog extends DialogFragment {
		
		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			return new AlertDialog.Builder(getActivity())
			.setTitle(R.string.skip)
			.setMessage(R.string.onboard_confirm_skip)
			.setIcon(R.drawable.icon)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					onSkip();
				}
			}
			)
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					dismiss();
				}
			}
			)
			.create();
		}
		
		private void onSkip() {
			
			dismiss();
			
			// Onboarding is completed 100 ms after the dialog is dismissed.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					completeOnBoarding();
				}
			}, 100L);
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(OnBoardingMailingList.TAG, Strings.build(new String[]{"onActivityResult() refreshPages()"}));
		// On return from another activity the pages are rebuilt from the current login state. The
		// Connect list at index 0 is then redrawn, and any exception from that lookup or cast is
		// ignored.
		refreshPages();
		
		// try to refresh listview displaying linked accounts
		try {
			((OnBoardingConnect) pagerAdapter.getItem(0)).invalidateListView();
		} catch (Exception skipIt) {
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_LAUNCHER_BG);
	}
	
	protected void completeOnBoarding() {
		prefMan.setBoolean("onboardingComplete", true);
		
		Message msg = Message.obtain(Main.getStartupHandler(), 3);
		msg.sendToTarget();
		
		finish();
	}
}
