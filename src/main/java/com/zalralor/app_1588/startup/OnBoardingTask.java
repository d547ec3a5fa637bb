/*
 * Startup task that either opens the onboarding screen or hands control to the next task by
 * sending message 3 to Main's startup handler. When onboarding is opened it sends nothing, so the
 * chain waits for a later message.
 */
package com.zalralor.app_1588.startup;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.onboarding.OnBoarding;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Utils;

class OnBoardingTask extends StartupTaskAbstract {

    private FragmentActivity activity;

    OnBoardingTask(FragmentActivity activity, Handler target) {
        super(target);
        this.activity = activity;
    }

    @Override
    public void execute() {
        // Onboarding is shown only when the config flag is true, Debug.SOCIAL_ENABLED is on,
        // onboarding has not been completed and the user is not logged in.
        boolean show = Utils.isTrue(ConfigManager.get().getValue(R.string.K_ONBOARDING)) && Debug.SOCIAL_ENABLED;

        show &= !PreferenceManager.get().getBoolean("onboardingComplete");

        // Uses the non-short-circuit &, so isLoggedIn is always evaluated, but the result matches
        // &&.
        if (show & !Utils.isLoggedIn()) {
            Intent onboarding = new Intent(App.get(), OnBoarding.class);
            activity.startActivity(onboarding);
        } else {
            // move on to the next startup task
            Message msg = Message.obtain(Main.getStartupHandler(), 3);
            msg.sendToTarget();
        }
    }
}
