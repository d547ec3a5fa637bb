/*
 * Home launcher activity: it shows a progress dialog on first launch, then builds and runs two
 * groups of IHomeTask objects. The tasks in runningTasks are created and executed together once,
 * just after the first onStart. Five seconds later the ordered tasks are built and run one at a
 * time, each advancing a shared Handler to the next. Resume, pause and destroy are forwarded to
 * both groups, so a task can get these calls before its own execute. A headset-plug receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.zalralor.app_1588.home;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_1588.AudioStateBroadcastReceiver;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.locations.Venues;
import com.zalralor.config.ConfigManager;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.App;
import com.zalralor.useractions.OnCheckinClickListener;
import com.zalralor.views.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Home extends AbstractActivityII {
    static final String TAG = Home.class.getName();

    /**
     * The LinkedHashMap keeps insertion order, which is the order startTasks executes them in, so
     * the interface task runs first; keys are each task's TAG, which getNavigationBitmapMgr relies
     * on.
     */
    private Map<String, IHomeTask> runningTasks = new LinkedHashMap<String, IHomeTask>();
    /**
     * Filled only when startOrderedTasks runs, five seconds after startTasks; until then lifecycle
     * calls reach only runningTasks.
     */
    private List<IHomeTask> orderedTasks = new ArrayList<IHomeTask>();
    private ProgressDialogFragment progress;
    /**
     * Copy of the homePhotosRetrieved preference taken on first start; false means the progress
     * dialog is shown and the delayed flag write is scheduled.
     */
    private boolean resourcesRetrieved;
    /**
     * Guards onStart so the tasks are built once per activity instance; later starts skip the
     * whole block.
     */
    private boolean started;

    private AudioStateBroadcastReceiver audioStateReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideActionBar();

        audioStateReceiver = new AudioStateBroadcastReceiver();
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        registerReceiver(audioStateReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Even a zero delay posts startTasks to the handler's queue, so it runs later rather than
        // inside onStart.
        int delay = 0;
        if (started == false) {
            resourcesRetrieved = prefMan.getBoolean("homePhotosRetrieved");
            if (resourcesRetrieved == false) {
                // Dismissed in startOrderedTasks, about five seconds after the tasks start.
                progress = new ProgressDialogFragment();
                progress.show(getSupportFragmentManager(), "progress");
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startTasks();
                }
            }, delay);

            started = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IHomeTask task : runningTasks.values()) task.resume();
        for (IHomeTask task : orderedTasks) task.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(audioStateReceiver);

        // Tasks are destroyed even if they never executed, since ordered tasks may still be
        // waiting for their turn.
        for (IHomeTask task : runningTasks.values()) task.destroy();
        for (IHomeTask task : orderedTasks) task.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IHomeTask task : runningTasks.values()) task.pause();
        for (IHomeTask task : orderedTasks) task.pause();
    }

    /**
     * Exposes the inherited isPaused flag to other classes in this package.
     */
    protected boolean isPausing() { return isPaused; }

    /**
     * Start the tasks that do block starting the application
     */
    private void startTasks() {
        // Core configurations get the legacy interface task, all others HomeUserInterfaceTask;
        // each uses its own TAG, so the map holds only one interface key.
        if (ConfigManager.get().isCore()) {
            runningTasks.put(HomeUserInterfaceLegacyTask.TAG, new HomeUserInterfaceLegacyTask(this));
        } else {
            runningTasks.put(HomeUserInterfaceTask.TAG, new HomeUserInterfaceTask(this));
        }
        runningTasks.put(MoroConnectSensorTask.TAG, new MoroConnectSensorTask(this));
        runningTasks.put(MediaPlayerTask.TAG, new MediaPlayerTask(this));
        runningTasks.put(UserLocationTask.TAG, new UserLocationTask(this));
        runningTasks.put(CleanupTask.TAG, new CleanupTask(this));

        // Each execute is called directly on this thread in map order, so a task that blocks here
        // delays the ones after it.
        for (IHomeTask task : runningTasks.values()) {
            task.execute();
        }

        // Start ordered tasks in the background, but make sure not all happen at once
        handler.postDelayed(new Runnable() {
            public void run() {
                startOrderedTasks();
            }
        }, 5000);

        // Only on first run; the flag write itself waits 15 seconds.
        if (resourcesRetrieved == false) {
            setHomeResourcesRetrieved();
        }
    }

    /**
     * Starting/initializing some tasks as they become available
     */
    private void startOrderedTasks() {
        // Sequencer shared by every ordered task as its target handler: what 3 moves to the next
        // task after 500 ms, what 4 re-runs the current one, any other value sets initialized.
        // Example: with five tasks, GoldenTicketTask at index 4 sending 3 raises the index to 5,
        // which is not below 5, so the chain stops.
        Handler taskHandler = new Handler() {
            int startupTaskIdx = 0;
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 3) { // next task
                    startupTaskIdx++;
                    if (startupTaskIdx < orderedTasks.size()) {
                        final IHomeTask next = orderedTasks.get(startupTaskIdx);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() { next.execute(); }
                        }, 500);
                    }
                } else if (msg.what == 4) { // do this task
                    orderedTasks.get(startupTaskIdx).execute();
                } else {
                    initialized = true;
                }
            }
        };

        // List order is execution order; the chain advances only when the running task sends what
        // 3 to taskHandler.
        orderedTasks.add(new BatchDownloadTask(this, taskHandler));
        orderedTasks.add(new PushNotificationsTask(this, taskHandler));
        orderedTasks.add(new GeoFencingTask(this, taskHandler));
        orderedTasks.add(new MailingListTask(this, taskHandler));
        orderedTasks.add(new GoldenTicketTask(this, taskHandler));

        // Skipped while finishing; progress is null when resources were already retrieved.
        if (isFinishing() == false) {
            if (progress != null) progress.dismiss();
        }
        // Only the first task is executed directly; the rest wait for messages.
        orderedTasks.get(0).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only these two request codes and never calls super.onActivityResult.
        switch (requestCode) {
            case RequestCodes.CHECKIN:
                // A null intent skips the checkin; otherwise the account type extra selects the
                // service.
                if (data != null) {
                    OnCheckinClickListener checkin = new OnCheckinClickListener(this);
                    checkin.checkin(data.getStringExtra(IntentExtras.get("accountType")));
                }
                break;
            case RequestCodes.LOGIN_FOURSQUARE:
                if (prefMan.getBoolean("isLoggedInFoursquare")) {
                    Intent intent = new Intent(App.get(), Venues.class);
                    intent.putExtra(IntentExtras.get("type"), "foursquare");
                    startActivity(intent);
                }
                break;
            default:
                // nothing
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Menu item id 1 is retitled and re-iconed as the share action on every preparation.
        MenuItem homeMenu = menu.findItem(1);
        if (homeMenu != null) {
            menu.findItem(1)
                    .setTitle(R.string.share_app)
                    .setIcon(R.drawable.ic_menu_share);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void setHomeResourcesRetrieved() {
        // Flag the home resources as retrieved once the initial downloads had time to finish
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                prefMan.setBoolean("homePhotosRetrieved", true);
                Log.i(TAG, "Home resources retrieved flag written");
            }
        }, 15000);
    }

    /**
     * Override default back press result. This is basically required for the
     * MoroConnect SDK
     */
    public void onBackPressed() {
        if (prefMan.getBoolean("is_moro_connect", false)) {
            /* Don't call super as it will exit the app
               Destroying this activity allows the
               MoroConnect onResume() method to re-trigger */
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the task stored under HomeUserInterfaceTask.TAG, an entry startTasks creates only for
     * non-core configurations.
     */
    BitmapManager getNavigationBitmapMgr() {
        return ((HomeUserInterfaceTask)runningTasks.get(HomeUserInterfaceTask.TAG)).bitmapMgr;
    }

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_LAUNCHER_BG);
    }
}
