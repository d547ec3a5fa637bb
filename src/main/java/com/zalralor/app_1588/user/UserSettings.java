/*
 * Shows the user's account settings as checkboxes, fills them from the server profile, and pushes
 * changes back when the screen stops. onCreate inflates the preferences, removes options that the
 * app configuration or device does not support, and requests the profile; OnPrefDataReadyListener
 * then posts dataReady to the main thread, which sets each checkbox and finally sets initialized.
 * The change listeners only count an edit once initialized is true. When dirtyData is set, onStop
 * runs UpdateAccountTask, which saves local flags, updates push registration, posts the
 * direct-messaging and location choices, and then reloads the profile through getFreshData instead
 * of getData.
 */
package com.zalralor.app_1588.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;

import com.google.android.gcm.GCMRegistrar;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.gcm.ServerUtilities;
import com.zalralor.batchdownload.BatchDownloadManager;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSettings extends PreferenceActivity {

    /**
     * Id passed to showDialog and matched in onCreateDialog to build the offline-download prompt.
     */
    private static final int DIALOG_PROMPT_FOR_OFFLINE = 1;

    static final String TAG = UserSettings.class.getName();

    private ConfigManager confMan = ConfigManager.get();
    private PreferenceManager prefMan = PreferenceManager.get();

    private DataRow item;

    /**
     * Bound to the main looper so that profile callbacks, whatever thread they arrive on, touch
     * the preference views only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private CheckBoxPreference offlineContent;
    private CheckBoxPreference fanwallAutoRefresh;
    private CheckBoxPreference pushNotifications;
    private CheckBoxPreference directMessaging;
    private CheckBoxPreference locationServices;
    private CheckBoxPreference geofencedMessaging;
    private PreferenceScreen preferenceScreen;

    /**
     * These four feature flags are set during onCreate and decide both which checkboxes stay on
     * screen and which ones dataReady and UpdateAccountTask read or write.
     */
    private boolean clientUsesBatch;
    private boolean finishedBatch;
    private boolean fanwallEnabled;
    private boolean pushNotificationsEnabled;
    /**
     * Set in onStop and cleared in onStart; while it is true a loaded profile is stored in item
     * but not applied to the views.
     */
    private boolean stopping;
    /**
     * Only ever set to true here, so once the user changes anything, each later onStop starts
     * another update.
     */
    private boolean dirtyData;
    private boolean initialized;

    private OnPrefDataReadyListener onPrefDataReadyListener = new OnPrefDataReadyListener();
    /**
     * Returning true lets the new value be stored; the listener only marks the screen as changed.
     */
    private Preference.OnPreferenceChangeListener dirtyDataListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (initialized) {
                dirtyData = true;
            }
            return true;
        }
    };

    /**
     * The listener runs before the checkbox flips, so isChecked still reports the old state:
     * unchecked means the user is turning offline content on, which opens the prompt, and checked
     * means turning it off, which stops the download. Once the batch has finished, toggling only
     * marks the data dirty.
     */
    private Preference.OnPreferenceChangeListener offlineCheckListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (initialized) {
                dirtyData = true;
                if (!finishedBatch) {
                    if (!((CheckBoxPreference) preference).isChecked()) {
                        startBatchDownload();
                    }
                    else {
                        stopBatchDownload();
                    }
                }
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.user_settings);
        preferenceScreen = (PreferenceScreen) findPreference("preference_screen");

        // GCMRegistrar.checkDevice throws when the device cannot use GCM, which leaves
        // pushNotificationsEnabled false so that createPushNotifications removes the push option.
        if (Versions.minFroyo()) {
            try {
                GCMRegistrar.checkDevice(this);
                pushNotificationsEnabled = true;
            }
            catch (Exception e) {
                Log.e(TAG, "Exception checking for GCM", e);
            }
        }

        // These must run after the GCM check, because createPushNotifications reads
        // pushNotificationsEnabled.
        createOfflineContent();
        createLocationServices();
        createFanwallAutoRefresh();
        createPushNotifications();
        createDirectMessaging();
        createGeofencedMessaging();
        createPrivacyPolicy();

        // The first load uses getData, not getFreshData; UpdateAccountTask later asks for fresh
        // data after saving.
        getUserProfile(false);
    }

    /**
     * Both branches deliver their result to onPrefDataReadyListener under the "UserAccount" key;
     * isFresh only chooses which DataAccess call is made.
     */
    private void getUserProfile(boolean isFresh) {
        String url = confMan.getUserAccountUrl();
        if (isFresh) {
            DataAccess.newInstance().getFreshData(url, "UserAccount", onPrefDataReadyListener);
        }
        else {
            DataAccess.newInstance().getData(url, "UserAccount", onPrefDataReadyListener);
        }
    }

    private void createOfflineContent() {
        // A missing K_OFFLINE_MODE defaults to "none", so batch download counts as off; any other
        // value, whatever it is, turns it on.
        clientUsesBatch = !confMan.getValue(R.string.K_OFFLINE_MODE, "none").equals("none");
        finishedBatch = prefMan.getBoolean("batchDownloadFinished", false);
        offlineContent = (CheckBoxPreference) findPreference("offline_content");
        if (clientUsesBatch) {
            offlineContent.setOnPreferenceChangeListener(offlineCheckListener);
        }
        else {
            preferenceScreen.removePreference(offlineContent);
        }
    }

    private void createLocationServices() {
        locationServices = (CheckBoxPreference) findPreference("location_services");
        locationServices.setOnPreferenceChangeListener(dirtyDataListener);
    }

    private void createFanwallAutoRefresh() {
        fanwallAutoRefresh = (CheckBoxPreference) findPreference("fanwall_auto_refresh");
        // The fanwall option is kept only when the configuration has a FanWallViewController
        // section.
        fanwallEnabled = confMan.hasSection("FanWallViewController");
        if (fanwallEnabled) {
            fanwallAutoRefresh.setOnPreferenceChangeListener(dirtyDataListener);
        }
        else {
            preferenceScreen.removePreference(fanwallAutoRefresh);
        }

    }

    private void createPushNotifications() {
        pushNotifications = (CheckBoxPreference) findPreference("push_notifications");
        if (pushNotificationsEnabled) {
            pushNotifications.setOnPreferenceChangeListener(dirtyDataListener);
        }
        else {
            preferenceScreen.removePreference(pushNotifications);
        }
    }

    private void createDirectMessaging() {
        directMessaging = (CheckBoxPreference) findPreference("direct_messaging");
        // Direct messaging is shown only when Debug.SOCIAL_ENABLED is true; otherwise the
        // preference is removed.
        if (Debug.SOCIAL_ENABLED) {
            directMessaging.setOnPreferenceChangeListener(dirtyDataListener);
        }
        else {
            preferenceScreen.removePreference(directMessaging);
        }
    }

    private void createGeofencedMessaging() {
        geofencedMessaging = (CheckBoxPreference) findPreference("geofenced_messaging");
        geofencedMessaging.setOnPreferenceChangeListener(dirtyDataListener);
    }

    /**
     * Chooses one of two privacy-policy pages by certType, with any value other than "whitelabel",
     * null included, taking the second; tapping the preference fires an ACTION_VIEW intent for
     * that address.
     */
    private void createPrivacyPolicy() {
        String certType = prefMan.getString("certType");
        String s;
        if ("whitelabel".equals(certType)) {
            s = "http://whitelabel-apps.example/home/privacy";
        }
        else {
            s = "http://app-maker.example/home/privacy";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
        Preference privacyPolicy = findPreference("privacy_policy");
        privacyPolicy.setIntent(intent);
    }

    private class OnPrefDataReadyListener extends OnDataReadyAdapter {
        @Override
        public void onDataError(Exception e) {
            handler.post(error);
        }

        @Override
        public void onDataReady(Object data) {
            // The cast requires DataAccess to deliver a UserProfileModel for the "UserAccount"
            // key.
            UserProfileModel dataModel = (UserProfileModel) data;
            item = dataModel.getFirst();
            // item is updated even while stopping, but the views are only refreshed when the
            // activity is started.
            if (!stopping) {
                handler.post(dataReady);
            }
        }
    }

    private Runnable dataReady = new Runnable() {
        @Override
        public void run() {
            // The box is checked only for the exact text "1"; null, empty, "0" or "true" all leave
            // it unchecked.
            String val = item.getValue(R.string.K_DIRECT_MESSAGING);
            directMessaging.setChecked(!Utils.isEmpty(val) && val.equals("1"));

            String registrationId = GCMRegistrar.getRegistrationId(UserSettings.this);
            boolean isRegistereOnServer = GCMRegistrar.isRegisteredOnServer(UserSettings.this);
            if (pushNotificationsEnabled) {
                // Push shows as on only when a GCM registration id exists and the app's own server
                // registration is recorded as well.
                if (!Utils.isEmpty(registrationId) && isRegistereOnServer) {
                    pushNotifications.setChecked(true);
                }
                else {
                    pushNotifications.setChecked(false);
                }
            }

            if (clientUsesBatch) {
                // These defaults give false for offline content and true for fanwall refresh and
                // geofencing when nothing has been saved yet.
                offlineContent.setChecked(prefMan.getBoolean("userAcceptedBatch", false));
            }

            if (fanwallEnabled) {
                fanwallAutoRefresh.setChecked(prefMan.getBoolean("fanwallAutoRefreshEnabled", true));
            }

            geofencedMessaging.setChecked(prefMan.getBoolean("geofencing_enabled", true));
            val = item.getValue(R.string.K_SAVE_LOCATION);
            locationServices.setChecked(!Utils.isEmpty(val) && val.equals("1"));
            // Set last, so the dirty-data listeners start counting only after every checkbox holds
            // its loaded value.
            initialized = true;
        }
    };

    private Runnable error = new Runnable() {
        @Override
        public void run() {
            MoroToast.makeText(R.string.error_loading_user_settings, 0);
        }
    };

    /**
     * onPreExecute runs on the UI thread and reads the checkboxes there; directMsgChecked and
     * locationChecked carry those snapshots into doInBackground.
     */
    private class UpdateAccountTask extends AsyncTask<Void, Void, String> {
        private boolean directMsgChecked;
        private boolean locationChecked;

        @Override
        protected void onPreExecute() {
            if (clientUsesBatch) {
                prefMan.setBoolean("userAcceptedBatch", offlineContent.isChecked());
            }

            if (fanwallEnabled) {
                prefMan.setBoolean("fanwallAutoRefreshEnabled", fanwallAutoRefresh.isChecked());
            }

            prefMan.setBoolean("geofencing_enabled", geofencedMessaging.isChecked());

            // When push is checked and there is no registration id, GCM registration starts; when
            // there is an id but no server registration, the id is sent to the server; when push
            // is unchecked, the current id is unregistered.
            if (pushNotificationsEnabled) {
                String registrationId = GCMRegistrar.getRegistrationId(UserSettings.this);
                if (pushNotifications.isChecked()) {
                    if (Utils.isEmpty(registrationId)) {
                        GCMRegistrar.register(UserSettings.this, "YOUR_GCM_SENDER_ID");
                    }
                    else if (!GCMRegistrar.isRegisteredOnServer(UserSettings.this)) {
                        ServerUtilities.register(UserSettings.this, registrationId);
                    }
                }
                else {
                    ServerUtilities.unregister(UserSettings.this, registrationId);
                }
            }
            directMsgChecked = directMessaging.isChecked();
            locationChecked = locationServices.isChecked();
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = confMan.getUserProfileUpdateUrl();
            ArrayList<NameValuePair> args = new ArrayList<NameValuePair>();
            // The values are sent as the text "true" or "false", while dataReady reads them back
            // by comparing against "1".
            args.add(new BasicNameValuePair("direct_messaging", Boolean.toString(directMsgChecked)));
            args.add(new BasicNameValuePair("save_location", Boolean.toString(locationChecked)));
            // The response string is handed to onPostExecute, which ignores it and reloads either
            // way.
            return HttpClient.get().postRequest(url, args);
        }

        @Override
        protected void onPostExecute(String result) {
            // Because onStop has already set stopping, the reloaded values reach the views only if
            // the activity has been started again.
            getUserProfile(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Set before the update starts, so that a profile arriving now is stored but not shown on
        // a screen that is no longer visible.
        stopping = true;
        if (dirtyData) {
            new UpdateAccountTask().execute();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        stopping = false;
    }

    private void startBatchDownload() {
        // Goes through the activity's managed dialogs, which call onCreateDialog with this id.
        showDialog(DIALOG_PROMPT_FOR_OFFLINE);
    }

    private void stopBatchDownload() {
        BatchDownloadManager.get().stop();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_PROMPT_FOR_OFFLINE:
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.icon).setTitle(R.string.offline_caching)
                    .setMessage(R.string.offline_caching_question_now)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Yes starts the batch download; No only closes the dialog, and the
                            // offline checkbox stays checked either way.
                            BatchDownloadManager.get().start(UserSettings.this);
                        }
                    }).setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).create();
            break;
        default:
            // Ids this screen does not know get no dialog.
            dialog = null;
        }
        return dialog;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Item id 0 is taken out of the menu each time it is prepared, before the superclass
        // handles it.
        menu.removeItem(0);
        return super.onPrepareOptionsMenu(menu);
    }

}
