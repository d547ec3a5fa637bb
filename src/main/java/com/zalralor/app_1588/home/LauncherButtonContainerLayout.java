/*
 * A button container that loads its background image through the Home activity's navigation bitmap
 * manager and can lay a full-size colour overlay on top. After each load finishes, it checks 250
 * ms later whether a background was actually set. If not, it reloads the same URL up to five more
 * times.
 */
package com.zalralor.app_1588.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;

@SuppressLint("ViewConstructor") public class LauncherButtonContainerLayout extends RelativeLayout {

    public static final String TAG = LauncherButtonContainerLayout.class.getName();
    /**
     * Created on the constructing thread's looper, which is where verifyImage gets posted.
     */
    private Handler handler = new Handler();
    /**
     * Shared by every load of this instance and never reset, so the retries are counted over its
     * whole lifetime.
     */
    private int attempts = 1;
    private String url;
    private static final int MAX_ATTEMPTS = 5;

    public LauncherButtonContainerLayout(Activity activity) {
        super(activity);
    }

    public void setBackgroundUrl(String url) {
        this.url = url;
        BitmapManager.Parameters params = new BitmapManager.Parameters(url, this);
        params.strongReference = true;
        params.setImageEagerly = true;
        params.fadeImageIn = false;
        params.imageFinished = new Runnable() {
            @Override public void run() {
                handler.postDelayed(verifyImage, 250);
            }
        };

        // The context must be the Home activity, because of this cast.
        Home home = (Home) getContext();
        home.getNavigationBitmapMgr().loadBitmap(params);
    }

    public void setOverlay(int color) {
        LinearLayout ll = new LinearLayout(App.get());
        ll.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ll.setBackgroundColor(color);
        addView(ll);
    }

    private Runnable verifyImage = new Runnable() {
        @Override public void run() {
            if (getBackground() == null) {
                // The old count is compared, so counts 1 to 5 each trigger a reload: at most six
                // loads in all.
                if (attempts++ <= MAX_ATTEMPTS) {
                    Log.i(TAG, Strings.build("Retrying home button background; url:", url));
                    setBackgroundUrl(url);
                }
            } else if (attempts > 1) {
                Log.i(TAG, "Nav button background NOT NULL on attempt #" + String.valueOf(attempts));
            }
        }
    };
}
