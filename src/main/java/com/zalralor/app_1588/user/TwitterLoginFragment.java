/*
 * Shows a dialog with a user name field and a password field, and on Log in posts both, trimmed,
 * to the backend's Twitter verify URL on a worker thread. The reply comes back through a handler
 * bound to the main looper, and only the exact reply "true" counts as success. On success the flag
 * and credentials are written to the preference keys that SocialShare reads for a Twitter share,
 * and the listener, if one is set, gets a LoginEvent.
 */
package com.zalralor.app_1588.user;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.events.ILoginDialogListener;
import com.zalralor.events.LoginEvent;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Twitter login dialog: the user name and password are verified by the backend, as SocialAccounts does.
 */
public class TwitterLoginFragment extends DialogFragment {

    public static final String TAG = TwitterLoginFragment.class.getName();

    /**
     * Optional; it must be set before the login reply arrives, otherwise a successful login only
     * stores the credentials.
     */
    private ILoginDialogListener listener;
    /**
     * Bound to the main looper explicitly, so the result runs on the UI thread whichever thread
     * created the fragment.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public void setLoginDialogListener(ILoginDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText username = new EditText(getActivity());
        username.setHint(R.string.username);
        username.setSingleLine();
        final EditText password = new EditText(getActivity());
        password.setHint(R.string.password);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        LinearLayout form = new LinearLayout(getActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(username);
        form.addView(password);

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.twitter)
                .setView(form)
                .setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Both values are trimmed, so spaces at either end of the password are
                        // dropped before sending.
                        login(username.getText().toString().trim(), password.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void login(final String username, final String password) {
        // The dialog has already closed on the button press, so an empty field ends the attempt
        // silently, with nothing sent and no message shown.
        if (username.length() == 0 || password.length() == 0) {
            return;
        }
        ThreadFactory.newThread(new Runnable() {
            public void run() {
                String url = ConfigManager.get().getTwitterVerifyUrl("false", "false");
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));
                final String result = HttpClient.get().postRequest(url, params);
                // The result is handed back to the main thread because handleLoginResult shows a
                // toast and calls the listener.
                handler.post(new Runnable() {
                    public void run() {
                        handleLoginResult(result, username, password);
                    }
                });
            }
        }, Strings.build(TAG, "->", "loginTwitter()")).start();
    }

    private void handleLoginResult(String result, String username, String password) {
        // Anything but exactly "true" is a failure, including a null reply, " true" with spaces,
        // or "TRUE".
        if (!"true".equals(result)) {
            MoroToast.makeText(R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG, MoroToast.BOTTOM);
            return;
        }
        PreferenceManager prefMan = PreferenceManager.get();
        // SocialShare reads these same keys to add the username and password fields to a Twitter
        // share.
        prefMan.setBoolean("isLoggedInTwitter", true);
        prefMan.setString("twitter_username", username);
        prefMan.setString("twitter_pass", password);
        // Reached only on success, so a failed login never calls the listener.
        if (listener != null) {
            LoginEvent event = new LoginEvent();
            event.state = 103;
            event.arg1 = "twitter";
            listener.loginDialogFinished(event);
        }
    }
}
