/*
 * Loads the tour data for one category and shows it as up to three tabs (upcoming, past and, when
 * social features are on, the user's events), each backed by the same list fragment class.
 * onCreate builds the UI and calls getTours, which shows the spinner and requests the data with
 * this activity as the callback. onDataReady stores the model and posts showsReady, which builds
 * the tabs, while onDataError only hides the spinner. onResume compares the saved "myEvents"
 * preference with a snapshot and reloads the last tab when it changed. totalTabCount links tab
 * creation to the lookups that find the last tab.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.TabView;

import java.util.List;

public class Tour extends AbstractFragmentTabPagerActivity {
    public static final String TAG = Tour.class.getName();

    protected RelativeLayout progress;
    /**
     * Set by createTabs; totalTabCount - 1 is the position of the last tab, which is the my-events
     * tab when Debug.SOCIAL_ENABLED is on, else the past or upcoming tab.
     */
    protected int totalTabCount;

    protected CalendarHelper calendarHelper;
    private TourModel dataModel;
    /**
     * Snapshot of the "myEvents" preference, empty when unset; onResume compares it with the
     * current value to decide whether the last tab must reload.
     */
    private String myEventIds;
    private MediaPlayerLayout mediaPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_tabs_pager);

        myEventIds = prefMan.getString("myEvents", "");

        calendarHelper = new CalendarHelper(this);

        //ux stuff
        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        super.initTabHost();
        // At most three tabs exist, so a limit of three keeps every tab's fragment alive and
        // findable by tag from any page.
        mViewPager.setOffscreenPageLimit(3);

        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        if (Debug.MUSIC_ENABLED) {
            // Stays null when music is disabled, which is why onResume and onDestroy null-check
            // it.
            mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        }

        //ad stuff
        initAdNetwork();

        //Data load
        getTours();
    }

    /**
     * The spinner stays visible until hideProgress runs, posted from either onDataReady (via
     * showsReady) or onDataError.
     */
    void getTours() {
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getToursUrl(categoryId);
        DataAccess.newInstance().getData(serviceUrl, "Tour", this);
    }

    void refreshMyTours() {
        // Finds the last tab's fragment by the adapter's name for that position, e.g. position 2
        // when all three tabs exist; if that fragment is not created yet nothing is reloaded.
        TourList tourListFragment = (TourList) fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));
        if (tourListFragment != null) {
            tourListFragment.getTours();
        }
    }

    CalendarHelper getCalendarHelper() {
        return calendarHelper;
    }

    TourModel getTourDataModel() {
        return dataModel;
    }

    /**
     * Sets initialized only after the tabs exist, so onResume cannot try to refresh a tab list
     * that has not been built.
     */
    private Runnable showsReady = new Runnable() {
        @Override
        public void run() {
            createTabs();
            handler.postAtTime(hideProgress, 1500);
            initialized = true;
        }
    };

    private Runnable hideProgress = new Runnable() {
        @Override
        public void run() {
            if (progress != null) {
                progress.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Clears the adapter and the counter first, so calling this again rebuilds the tabs rather
     * than appending. Each tab's "type" argument tells the fragment which list to show: 1
     * upcoming, 0 past, 2 my events.
     */
    void createTabs() {
        ViewBuilder.tabView(mTabHost.getTabWidget());
        mTabsAdapter.clearTabs();
        totalTabCount = 0;

        TabHost.TabSpec frag;
        if (dataModel.hasFutureShows()) {
            Bundle futureArgs = new Bundle();
            futureArgs.putInt(IntentExtras.get("type"), 1);
            futureArgs.putString(IntentExtras.get("categoryId"), categoryId);
            futureArgs.putString(IntentExtras.get("title"), title);

            TabView futureTabView = new TabView(this);
            String caption = getString(R.string.upcoming_shows);
            futureTabView.init(caption);
            frag = mTabHost.newTabSpec(caption).setIndicator(futureTabView);
            mTabsAdapter.addTab(frag, getListClass(), futureArgs);

            totalTabCount++;
        }

        if (dataModel.hasPastShows()) {
            Bundle pastArgs = new Bundle();
            pastArgs.putInt(IntentExtras.get("type"), 0);
            pastArgs.putString(IntentExtras.get("categoryId"), categoryId);
            pastArgs.putString(IntentExtras.get("title"), title);

            TabView pastTabView = new TabView(this);
            String caption = getString(R.string.past_shows);
            pastTabView.init(caption);
            frag = mTabHost.newTabSpec(caption).setIndicator(pastTabView);
            mTabsAdapter.addTab(frag, getListClass(), pastArgs);

            totalTabCount++;
        }

        if (Debug.SOCIAL_ENABLED) {
            Bundle myArgs = new Bundle();
            myArgs.putInt(IntentExtras.get("type"), 2);
            myArgs.putString(IntentExtras.get("categoryId"), categoryId);
            myArgs.putString(IntentExtras.get("title"), title);

            TabView myEventsTabView = new TabView(this);
            String caption = getString(R.string.my_events);
            myEventsTabView.init(caption);
            frag = mTabHost.newTabSpec(caption).setIndicator(myEventsTabView);
            mTabsAdapter.addTab(frag, getListClass(), myArgs);

            totalTabCount++;
        }

        // With a single tab the strip is hidden and the action-bar title is left unset; with zero,
        // two or three tabs the title is set.
        if (totalTabCount == 1) {
            mTabHost.getTabWidget().setVisibility(View.GONE);
        } else {
            getSupportActionBar().setTitle(title);
        }
        requestAd();
    }

    /**
     * Subclasses can override this to put a different fragment class behind every tab.
     */
    protected Class getListClass() {
        return TourList.class;
    }

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_EVENTS_BG);
    }

    @Override
    protected void onResume() {
        super.onResume();

        String freshMyEventIds = prefMan.getString("myEvents", "");
        boolean changed = !freshMyEventIds.equals(myEventIds);
        // If the preference changes before initialization, the snapshot is kept, so the first
        // resume after the tabs exist still sees the change.
        if (initialized && changed) {
            myEventIds = freshMyEventIds;
            refreshMyTours();
        }
        if (mediaPlayer != null) {
            mediaPlayer.reattach();
        }
    }

    /**
     * Resyncs the snapshot with the preference so that the next onResume sees no difference and
     * skips the reload.
     */
    public void updateEventIds() {
        myEventIds = prefMan.getString("myEvents", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.cleanup();
        }
        bitmapMgr.destroy();
    }

    @Override
    public void onDataError(Exception result) {
        handler.post(hideProgress);
    }

    @Override
    public void onDataReady(Object results) {
        dataModel = (TourModel) results;
        handler.post(showsReady);
    }

    /**
     * Runs during construction and is keyed by the runtime class's simple name, so a subclass gets
     * its own name.
     */
    private BitmapManager bitmapMgr = new BitmapManager(getClass().getSimpleName());

    BitmapManager getBitmapManager() {
        return bitmapMgr;
    }

    private class OnCalendarClickListener extends MoroActionListener {
        public OnCalendarClickListener(Activity activity) {
            super(activity);
        }

        @Override
        public void execute() {
            // Adds every row of the last tab's list to the calendar, or shows a toast when that
            // list is empty.
            TourList tourListFragment = (TourList) fragmentManager.findFragmentByTag(mTabsAdapter.getFragmentName(totalTabCount - 1));
            if (tourListFragment != null) {
                List<DataRow> items = tourListFragment.getData();
                if (!items.isEmpty()) {
                    calendarHelper.addAll(items);
                } else {
                    MoroToast.makeText(R.string.empty_my_events_title, 0);
                }
            }
        }
    }
}
