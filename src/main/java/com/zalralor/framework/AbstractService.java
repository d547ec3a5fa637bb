/*
 * Base for unbound background services. onBind returns null, so clients cannot bind. A main-looper
 * handler and the preference manager are set in the constructor and the config manager in
 * onCreate. Every OnDataReadyListener callback is empty, so subclasses override only the ones they
 * need.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalralor.config.ConfigManager;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.PreferenceManager;

public abstract class AbstractService extends Service implements OnDataReadyListener {
    public static final String TAG_ = AbstractService.class.getName();

    /**
     * Stays null until onCreate runs, so subclasses must not use it in a constructor or field
     * initializer.
     */
    protected ConfigManager confMan;
    protected Handler handler;
    protected PreferenceManager prefMan;
    protected Context context;

    public AbstractService() {
        handler = new Handler(Looper.getMainLooper());
        prefMan = PreferenceManager.get();
        // The service itself serves as the context for subclasses.
        context = this;
    }

    public void onCreate() {
        super.onCreate();

        confMan = ConfigManager.get();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataError(Exception e) {

    }

    public void onDataError(Exception e, String tag) {

    }

    public void onDataReady(Object data) {

    }

    public void onDataReady(Object data, String tag) {

    }

    public void onDataError(Exception e, String tag, Object data) {

    }

    public void onDataReady(Object data, String tag, Object data2) {

    }

}
