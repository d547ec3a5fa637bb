/*
 * Shows one social network account screen, chosen by an account-type extra, where the user logs in
 * or out of Facebook, Foursquare, Twitter, Weibo or RenRen. onCreate first requires a passed age
 * gate, read from preferences or obtained through an AgeGate activity result, and only then does
 * setup bind views and dispatch to a per-network method. Each of those methods either redirects to
 * a dedicated login activity and finishes, or turns the submit button into a login or logout
 * action. Network calls run on worker threads, which store their reply in a field and post a
 * matching Runnable through handler. That Runnable updates prefMan keys, shows a toast, sets the
 * activity result and finishes.
 */
package com.zalralor.app_1588.user;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.locations.Venues;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.useractions.OnUserActionLogin;
import com.zalralor.views.MoroButton;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class SocialAccounts extends AbstractActivityII {

    /**
     * Used as the log tag and as the prefix of every worker thread's name.
     */
    public final static String TAG = SocialAccounts.class.getName();
    private ImageView icon;
    private MoroButton submitBtn;
    private TextView screenMessage;
    private EditText usernameTxt, passTxt;
    private String deviceId;
    /**
     * Captured from the form on the UI thread when the Twitter submit is tapped, then read by the
     * login worker and again by twitterLoginResultReady, which stores them.
     */
    private String username, password;
    /**
     * Each of these result fields is written by one worker thread and read only by the Runnable
     * that thread posts; a null value selects the error branch in that Runnable.
     */
    private String facebookResetResult;
    private String twitterLoginResult;
    private String twitterResetResult;
    private String foursquareResetResult;
    private String weiboResetResult;
    private String renrenResetResult;
    /**
     * Checked for null before every use, so the screen still completes its flows when no callback
     * is set.
     */
    private OnUserActionLogin loginCallback;
    /**
     * Filled from extras in setup; when true, the Facebook and Foursquare logged-in views leave
     * the check-in button hidden.
     */
    private boolean hideCheckInButton = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so it is already in place while the base
        // class initialises; operationRunning later toggles the indeterminate progress indicator.
        needsFeatureProgress = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_accounts);

        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        initBackground();

        ScrollView sv = (ScrollView) findViewById(R.id.scrollview);

        // Only when a themed background image exists does the scroll view get a semi-transparent
        // drawable layered over it.
        if(hasBackgroundImage()) {
            sv.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
        }

        // The age gate must read exactly "passed"; any other or missing value starts AgeGate for a
        // result, and no views are bound until onActivityResult decides.
        if(!"passed".equals(prefMan.getString("age_gate"))) {
            Intent intent = new Intent(context, AgeGate.class);
            startActivityForResult(intent, RequestCodes.AGE_GATE);
        } else {
            setup();
        }
    }

    /**
     * Must run after setContentView and after the age gate, because every process method uses the
     * views bound here. Dispatch matches facebook, foursquare and twitter exactly, while weibo and
     * renren ignore case; a null or unknown type matches no branch and leaves the plain form with
     * no submit listener.
     */
    private void setup() {

        String accountType = extras.getString(IntentExtras.get("accountType"));
        hideCheckInButton = extras.getBoolean(IntentExtras.get("hideCheckInButton"), false);
        deviceId = confMan.getDeviceId();

        icon = (ImageView) findViewById(R.id.icon);

        submitBtn = (MoroButton) findViewById(R.id.submit_button);
        ViewBuilder.button(submitBtn, getString(R.string.login_btn));

        screenMessage = (TextView) findViewById(R.id.message);

        usernameTxt = (EditText) findViewById(R.id.username_edit);
        // ViewBuilder.editText returns the view to keep, so the field is reassigned from its
        // result.
        usernameTxt = ViewBuilder.editText(usernameTxt, "");

        passTxt = (EditText) findViewById(R.id.password_edit);
        passTxt = ViewBuilder.editText(passTxt, "");

        TextView passwordLabel = (TextView) findViewById(R.id.password_label_text);
        ViewBuilder.titleText(passwordLabel, getString(R.string.password));

        TextView usernameLabel = (TextView) findViewById(R.id.username_label_text);
        ViewBuilder.titleText(usernameLabel, getString(R.string.username));

        if("facebook".equals(accountType)) {
            processFacebook();
        } else if("foursquare".equals(accountType)) {
            processFoursquare();
        } else if("twitter".equals(accountType)) {
            processTwitter();
        } else if("weibo".equalsIgnoreCase(accountType)) {
            processWeibo();
        } else if("renren".equalsIgnoreCase(accountType)) {
            processRenRen();
        }

    }

    /**
     * Facebook has no in-screen login, so the form is hidden up front. When isLoggedInFacebook is
     * unset, the user is sent to FacebookLogin and this screen finishes. When it is set, submit
     * becomes a logout that starts logoutFacebook.
     */
    private void processFacebook() {
        findViewById(R.id.social_form).setVisibility(View.GONE);

        title = getString(R.string.facebook);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.facebook_large));

        if(prefMan.getBoolean("isLoggedInFacebook")) {
            if(!hideCheckInButton) {
                // The check-in button opens Venues and passes the network name under the type
                // extra.
                MoroButton checkinBtn = (MoroButton) findViewById(R.id.checkin_btn);
                ViewBuilder.button(checkinBtn, getString(R.string.check_in));
                checkinBtn.setVisibility(View.VISIBLE);
                checkinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Venues.class);
                        intent.putExtra(IntentExtras.get("type"), "facebook");
                        startActivity(intent);
                    }
                });

            }
            screenMessage.setText(getString(R.string.loggedin_foursquare));

            submitBtn.setText(getString(R.string.logout_btn));
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling submit before the thread starts stops a second tap from launching
                    // a parallel logout; each failure branch re-enables it.
                    operationRunning(true);
                    logoutFacebook();
                }
            });
        } else {    //Not logged in
            Intent intent = new Intent(context, FacebookLogin.class);
            startActivity(intent);
            finish();
        }

    }

    /**
     * Unlike Facebook, the form is hidden only in the logged-in branch, because the other branch
     * leaves for FoursquareLogin straight away.
     */
    private void processFoursquare() {
        title = getString(R.string.foursquare);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.foursquare_large));

        if(prefMan.getBoolean("isLoggedInFoursquare")) { 	//logged in
            findViewById(R.id.social_form).setVisibility(View.GONE);

            if(!hideCheckInButton) {
                MoroButton checkinBtn = (MoroButton) findViewById(R.id.checkin_btn);
                ViewBuilder.button(checkinBtn, getString(R.string.check_in));
                checkinBtn.setVisibility(View.VISIBLE);
                checkinBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, Venues.class);
                        intent.putExtra(IntentExtras.get("type"), "foursquare");
                        startActivity(intent);
                    }
                });
            }

            screenMessage.setText(getString(R.string.loggedin_foursquare));

            submitBtn.setText(getString(R.string.logout_btn));
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationRunning(true);
                    logoutFoursquare();
                }
            });
        } else {	// Not logged in
            Intent intent = new Intent(context, FoursquareLogin.class);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Twitter is the only network logged into on this screen. Logged out, the form stays visible
     * and submit sends the typed credentials; logged in, the form hides and submit logs out.
     * Either way, createTwitterMessage then fills the message view with link text.
     */
    private void processTwitter() {
        title = getString(R.string.twitter);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.twitter_large));

        if(prefMan.getBoolean("isLoggedInTwitter")) { 	//logged in
            // hide the login
            findViewById(R.id.social_form).setVisibility(View.GONE);

            submitBtn.setText(getString(R.string.logout_btn));
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationRunning(true);
                    logoutTwitter();
                }
            });
        } else {	// Not logged in
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    username = usernameTxt.getText().toString().trim();
                    password = passTxt.getText().toString().trim();
                    // Blank input after trimming is ignored silently, so a tap with an empty field
                    // neither shows progress nor starts a request.
                    if(username.length() > 0 && password.length() > 0) {
                        operationRunning(true);
                        loginTwitter();
                    }
                }
            });
        }

        createTwitterMessage();
    }

    /**
     * Login state comes from Utils.isLoggedIn over the weibo_token and weibo_exp keys, the same
     * keys weiboLogoutResultReady blanks on logout.
     */
    private void processWeibo() {
        title = getString(R.string.weibo);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.weibo_large));

        if(Utils.isLoggedIn("weibo_token", "weibo_exp")) { 	//logged in
            findViewById(R.id.social_form).setVisibility(View.GONE);

            submitBtn.setText(getString(R.string.logout_btn));
            screenMessage.setText(getString(R.string.loggedin_foursquare));
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationRunning(true);
                    logoutWeibo();
                }
            });
        } else {	// Not logged in
            Intent intent = new Intent(context, WeiboLogin.class);
            finish();
            startActivity(intent);
        }

    }

    /**
     * Mirrors processWeibo using the renren_token and renren_exp keys, which
     * renrenLogoutResultReady blanks.
     */
    private void processRenRen() {
        title = getString(R.string.renren);
        icon.setImageDrawable(getResources().getDrawable(R.drawable.renren_large));

        if(Utils.isLoggedIn("renren_token", "renren_exp")) { 	//logged in
            findViewById(R.id.social_form).setVisibility(View.GONE);

            submitBtn.setText(getString(R.string.logout_btn));
            screenMessage.setText(getString(R.string.loggedin_foursquare));
            submitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    operationRunning(true);
                    logoutRenren();
                }
            });
        } else {	// Not logged in
            Intent intent = new Intent(context, RenrenLogin.class);
            finish();
            startActivity(intent);
        }
    }

    /**
     * Shows the indeterminate progress indicator and disables submit together, so the button
     * cannot be tapped while a request is outstanding; every failure callback calls this with
     * false to restore it.
     */
    private void operationRunning(boolean running) {
        setSupportProgressBarIndeterminateVisibility(running);
        submitBtn.setEnabled(!running);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_TOPUSER_BG);
    }


    /**
     * Sends the username and password fields as form parameters to the configured Twitter verify
     * URL on a worker thread, keeping the network call off the UI thread. It then hands the reply
     * string to twitterLoginResultReady through handler.
     */
    private void loginTwitter() {

        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = HttpClient.get();
                String url = confMan.getTwitterVerifyUrl("false", "false");
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("username", username));
                params.add(new BasicNameValuePair("password", password));
                twitterLoginResult = httpClient.postRequest(url, params);
                handler.post(twitterLoginResultReady);
            }
        }, Strings.build(TAG,"->","loginTwitter()")).start();

    }

    /**
     * On a non-null result, clears the Facebook flag, session and uid, returns
     * FACEBOOK_LOGOUT_SUCCESS with the launching intent and closes. Unlike the other logout
     * callbacks, it does not notify loginCallback.
     */
    private Runnable facebookLogoutReady = new Runnable() {
        public void run() {
            if(facebookResetResult != null) {
                prefMan.setBoolean("isLoggedInFacebook", false);
                prefMan.setString("fbsession", "");
                prefMan.setString("fbuid", "");
                MoroToast.makeText(R.string.logged_out_msg,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                setResult(ResultCodes.FACEBOOK_LOGOUT_SUCCESS, getIntent());
                finish();
            } else {
                MoroToast.makeText(R.string.logged_out_error,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                operationRunning(false);
            }
        }
    };

    /**
     * Only the exact reply "true" counts as success; any other text or a null reply shows the
     * incorrect-credentials toast and re-enables submit for a retry. On success the credentials
     * are stored, loginCallback receives the device id, and result code 103 goes back with the
     * launching intent.
     */
    private Runnable twitterLoginResultReady = new Runnable() {
        public void run() {
            if(twitterLoginResult != null  && twitterLoginResult.equals("true")) {
                prefMan.setBoolean("isLoggedInTwitter", true);
                prefMan.setString("twitter_username", username);
                prefMan.setString("twitter_pass", password);
                MoroToast.makeText(R.string.logged_in_msg,Toast.LENGTH_LONG,MoroToast.BOTTOM);

                if(loginCallback != null){
                    loginCallback.onUserLoginSuccessfully(deviceId);
                }

                final Intent returnIntent = getIntent();

                setResult(103, returnIntent);
                finish();
                return;
            } else {
                MoroToast.makeText(R.string.error_msg_incorrect_username_pass,Toast.LENGTH_LONG,MoroToast.BOTTOM);
                operationRunning(false);
            }
        }
    };

    /**
     * Success needs the exact reply "true". logoutTwitter already cleared the stored Twitter
     * preferences before the request, so the failure branch only shows an error and re-enables
     * submit.
     */
    private Runnable twitterLogoutResultReady = new Runnable() {
        public void run() {
            if(twitterResetResult != null && twitterResetResult.equals("true")) {

                MoroToast.makeText(R.string.logged_out_msg,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                if(loginCallback != null){
                    loginCallback.onUserLogoutSuccessfully(deviceId);
                }
                final Intent returnIntent = getIntent();
                setResult(ResultCodes.TWITTER_LOGOUT_SUCCESS, returnIntent);
                finish();
                return;
            } else {
                MoroToast.makeText(R.string.logged_out_error,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                operationRunning(false);
            }
        }
    };

    /**
     * Clears the stored Twitter flag and credentials before calling the reset URL, then passes the
     * GET reply to twitterLogoutResultReady.
     */
    private void logoutTwitter() {
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                prefMan.setBoolean("isLoggedInTwitter", false);
                prefMan.setString("twitter_username", "");
                prefMan.setString("twitter_pass", "");
                HttpClient httpClient = HttpClient.get();
                String url = confMan.getTwitterResetUrl();
                twitterResetResult = httpClient.makeHttpGetRequestGetString(url);
                handler.post(twitterLogoutResultReady);
            }
        }, Strings.build(TAG, "->", "logoutTwitter()")).start();

    }

    /**
     * Clears the Foursquare flag and token, notifies loginCallback, and returns
     * FOURSQUARE_LOGOUT_SUCCESS with the launching intent.
     */
    private Runnable foursquareLogoutResultReady = new Runnable() {
        public void run() {
            if(foursquareResetResult != null) {
                prefMan.setBoolean("isLoggedInFoursquare", false);
                prefMan.setString("token", "");
                MoroToast.makeText(R.string.logged_out_msg,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                if(loginCallback != null){
                    loginCallback.onUserLogoutSuccessfully(deviceId);
                }
                setResult(ResultCodes.FOURSQUARE_LOGOUT_SUCCESS, getIntent());
                finish();
            } else {
                MoroToast.makeText(R.string.logged_out_error,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                operationRunning(false);
            }
        }
    };

    /**
     * Blanks both Weibo keys, notifies loginCallback, and returns WEIBO_LOGOUT_SUCCESS.
     */
    private Runnable weiboLogoutResultReady = new Runnable() {
        public void run() {
            if(weiboResetResult != null) {
                prefMan.setString("weibo_token", "");
                prefMan.setString("weibo_exp", "");
                MoroToast.makeText(R.string.logged_out_msg,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                if(loginCallback != null){
                    loginCallback.onUserLogoutSuccessfully(deviceId);
                }
                setResult(ResultCodes.WEIBO_LOGOUT_SUCCESS, getIntent());
                finish();
            } else {
                MoroToast.makeText(R.string.logged_out_error,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                operationRunning(false);
            }
        }
    };

    /**
     * Blanks both RenRen keys, notifies loginCallback, and returns RENREN_LOGOUT_SUCCESS.
     */
    private Runnable renrenLogoutResultReady = new Runnable() {
        public void run() {
            if(renrenResetResult != null) {
                prefMan.setString("renren_token", "");
                prefMan.setString("renren_exp", "");
                MoroToast.makeText(R.string.logged_out_msg,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                if(loginCallback != null){
                    loginCallback.onUserLogoutSuccessfully(deviceId);
                }
                setResult(ResultCodes.RENREN_LOGOUT_SUCCESS, getIntent());
                finish();
            } else {
                MoroToast.makeText(R.string.logged_out_error,Toast.LENGTH_SHORT,MoroToast.BOTTOM);
                operationRunning(false);
            }
        }
    };

    /**
     * Runs on a worker thread and reports through foursquareLogoutResultReady. Exceptions inside
     * the try are logged, not propagated, so the callback is posted in every case.
     */
    private void logoutFoursquare() {
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = confMan.getFoursquareLoginUrl();
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("token", prefMan.getString("token")));
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                } catch(Exception e) {
                    Log.e(TAG, "An error occured on logout", e);
                }
                foursquareResetResult = "true";
                handler.post(foursquareLogoutResultReady);
            }
        }, Strings.build(TAG,"->","logoutFoursquare()")).start();

    }

    /**
     * Posts fbuid and fbsession to the Facebook logout URL with its own DefaultHttpClient. Any
     * exception, including the one BasicResponseHandler raises for a status of 300 or above, is
     * logged, and facebookLogoutReady is posted afterwards either way.
     */
    private void logoutFacebook() {
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = confMan.getFacebookLogoutUrl();
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("fbuid", prefMan.getString("fbuid")));
                    params.add(new BasicNameValuePair("session", prefMan.getString("fbsession")));
                    DefaultHttpClient httpclient = new DefaultHttpClient();
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse response = httpclient.execute(httppost);
                    ResponseHandler<String> responseHandler = new BasicResponseHandler();
                    String data = responseHandler.handleResponse(response);
                    boolean result = "true".equalsIgnoreCase(data);
                } catch(Exception e) {
                    Log.e(TAG, "An error occured on logout", e);
                }
                facebookResetResult = "true";
                handler.post(facebookLogoutReady);
            }
        }, Strings.build(TAG,"->","logoutFacebook()")).start();

    }

    /**
     * Same shape as logoutFoursquare, using the Weibo URL and weibo_token, reporting through
     * weiboLogoutResultReady.
     */
    private void logoutWeibo() {
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = confMan.getWeiboLoginUrl();
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("token", prefMan.getString("weibo_token")));
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                } catch(Exception e) {
                    Log.e(TAG, "An error occured on logout", e);
                }
                weiboResetResult = "true";
                handler.post(weiboLogoutResultReady);
            }
        }, Strings.build(TAG,"->","logoutWeibo()")).start();

    }

    /**
     * Same shape as logoutWeibo, using the RenRen URL and renren_token, reporting through
     * renrenLogoutResultReady.
     */
    private void logoutRenren() {
        ThreadFactory.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = confMan.getRenrenLoginUrl();
                    ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("token", prefMan.getString("renren_token")));
                    HttpPost httppost = new HttpPost(url);
                    httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                } catch(Exception e) {
                    Log.e(TAG, "An error occured on logout", e);
                }
                renrenResetResult = "true";
                handler.post(renrenLogoutResultReady);
            }
        }, Strings.build(TAG, "->", "logoutWeibo()")).start();

    }

    /**
     * Only AGE_GATE results are handled, and the result code is ignored. The preference is
     * re-read, so setup runs only if AgeGate stored "passed"; otherwise the screen closes without
     * binding views.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == RequestCodes.AGE_GATE) {
            if("passed".equals(prefMan.getString("age_gate"))) {
                setup();
            } else {
                finish();
            }
        }
    }

    /**
     * Builds the message text with clickable links. While logged out it holds the sign-up
     * sentence, a blank line and the terms text, with both spans. While logged in it holds only
     * the terms text and its span.
     */
    private void createTwitterMessage(){

        String signUp = getString(R.string.sign_up_now);
        // not_a_member needs a format placeholder that receives signUp, because the span below
        // finds its position by searching for signUp in the finished text.
        String becomeMember = String.format(getString(R.string.not_a_member), signUp);
        String termsLink = getString(R.string.terms_link);
        String fullMessage;

        final TextView message = (TextView) findViewById(R.id.message);
        message.setVisibility(View.VISIBLE);

        if(!prefMan.getBoolean("isLoggedInTwitter")) {
            fullMessage = Strings.build(becomeMember, "\n", "\n", termsLink );
        }else{
            fullMessage = termsLink;
        }

        SpannableStringBuilder sb = new SpannableStringBuilder(fullMessage);

        // Read once and captured by both spans' updateDrawState, so both links share the theme's
        // alternate text colour and underline.
        final int linkColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);

        final ClickableSpan signupLauncher = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                Intent launcher = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.twitter.com"));
                startActivity(launcher);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(linkColor);
            }
        };

        final ClickableSpan termsLauncher = new ClickableSpan() {

            @Override
            public void onClick(View view) {
                new LaunchActionHelper(SocialAccounts.this, "https://twitter.com/tos", "Twitter").run();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(linkColor);
            }
        };

        // Spans are positioned at the first occurrence of each string. For example, with
        // becomeMember "Not a member? Sign up now" and signUp "Sign up now", signUpStart is 14 and
        // signUpEnd is 25. If signUp were absent, indexOf would give -1 and setSpan would reject
        // the range.
        int signUpStart = fullMessage.indexOf(signUp);
        int signUpEnd = signUpStart + signUp.length();

        int termsStart = fullMessage.indexOf(termsLink);
        int termsEnd = termsStart + termsLink.length();

        // The sign-up span is applied only in the logged-out case, matching the text built above,
        // since signUp is absent from the logged-in text.
        if(!prefMan.getBoolean("isLoggedInTwitter")){
            sb.setSpan(signupLauncher, signUpStart, signUpEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        sb.setSpan(termsLauncher, termsStart, termsEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        message.setText(sb);
        // LinkMovementMethod routes taps on the TextView to the ClickableSpans; without it the
        // links render but do not respond.
        message.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
