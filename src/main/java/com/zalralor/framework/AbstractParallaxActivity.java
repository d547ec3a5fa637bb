/*
 * Base activity for portrait detail screens built in a ParallaxScrollView. onCreate first builds
 * the comment row, when comments are enabled, and then calls init, which reads the guid and
 * initiator extras and creates the share and comment listeners around itemId. Subclasses stack
 * titled WebView sections into the scroll view through helpers that record them for later removal,
 * then add the comment row. The row fetches comments through DataAccess. Results arrive in
 * onDataReady or onDataError and are posted to the main thread, where the count and commenter
 * images are drawn. The options menu and onActivityResult send comment, share, favorite, like and
 * age-gate flows back into the same listeners.
 */
package com.zalralor.framework;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.Comments;
import com.zalralor.app_1588.fanwall.CommentsModel;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.AnimationAdapter;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.App;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ParallaxScrollView;
import com.zalralor.views.ProgressView;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public abstract class AbstractParallaxActivity extends AbstractActivityII implements OnDataReadyListener,
        OnUserActionCommentPost,
        OnUserActionLiked {

    public static final String TAG_ABS_PARALLAX = AbstractParallaxActivity.class.getName();
    /**
     * Read from the guid extra. It feeds the listeners, the comments URL, the favorite key and the
     * Comments activity, and stays null when no extras are present.
     */
    protected String itemId;
    /**
     * Passed as the parent id to the comment listener.
     */
    protected String parentId = "0";
    protected String initiator;
    protected String commentsServiceUrl;
    /**
     * Empty unless a subclass sets it. It goes into the comments URL and the Comments activity
     * intent.
     */
    protected String commentType = "";
    protected OnCommentClickListener commentClickListener;
    protected OnShareClickListener shareClickListener;
    protected String controller;
    /**
     * Written by onDataReady and read by commentsReady on the main thread. It holds only the
     * latest comments result.
     */
    private List<DataRow> mComments;
    /**
     * When true, constructCommentsSection fetches fresh comments right after adding the row. It
     * defaults to false.
     */
    protected boolean initCommentsEnabled;
    /**
     * One image slot is profileImageSize plus profileImagePadding on each side. With a scale of 2
     * that is 90 + 2 * 10 = 110 pixels.
     */
    private int profileImageSize = Utils.pix(45);
    private int profileImagePadding = Utils.pix(5);
    private Animation fadeOut;
    private MoroButton addFirstComment;
    private MoroButton viewComments;
    private View.OnClickListener commentActionListener;
    private View.OnClickListener commentActivityListener;
    private RelativeLayout commentRow;
    private LinearLayout commentImagesContainer;
    private ProgressBar commentsProgress;
    private LinearLayout commentsHolder;
    private HeaderTextView commentsHeader;
    private Animation fadeInCommentHolder;
    /**
     * Every view added through the detail helpers, so removeDetailViews can strip them without
     * touching the comment header or row.
     */
    private ArrayList<View> detailSections = new ArrayList<View>();
    protected BitmapManager bitmapMgr;
    protected ProgressView progress;
    protected ImageView backgroundImageView;
    protected MediaPlayerLayout mediaPlayer;

    /**
     * Subclasses override this. It is read only when initListeners first creates the share
     * listener.
     */
    protected String getShareType() {
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Replaces the inherited context with the application context; launchCommentActivity
        // builds its intent from it.
        context = App.get();

        if (confMan.isCommentFeatureEnabled()) {
            // Every later use of the comment views depends on this having run, so those paths
            // re-check the same feature flag.
            createCommentRow();
        }

        // Runs after the comment row exists, so listeners created in init are ready before the row
        // can be clicked.
        init();
    }

    private void createCommentRow() {
        commentRow = (RelativeLayout) ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.comment_row, null, false);

        commentsProgress = (ProgressBar) commentRow.findViewById(R.id.progress_bar);
        commentsHolder = (LinearLayout) commentRow.findViewById(R.id.comments_holder);

        commentsHeader = new HeaderTextView(this, getString(R.string.comments), false);
        commentsHeader.setPadding(Utils.pix(16), 0, Utils.pix(16), 0);

        commentImagesContainer = (LinearLayout) commentRow.findViewById(R.id.comment_images_container);
        // Keeps the strip at least one image slot high before any images arrive, for example 45 +
        // 2 * 5 units.
        commentImagesContainer.setMinimumHeight(profileImagePadding * 2 + profileImageSize);
        commentActionListener = new View.OnClickListener() {
            public void onClick(View v) {
                // commentClickListener is assigned in initListeners, which runs after this row is
                // built but before any click can reach it.
                commentClickListener.execute();
            }
        };

        commentActivityListener = new View.OnClickListener() {
            public void onClick(View v) {
                launchCommentActivity();
            }
        };

        viewComments = (MoroButton) commentRow.findViewById(R.id.view_comments);
        // Shows a count of 0 until commentsReady rewrites the text with the real size.
        ViewBuilder.button(viewComments, String.format(getString(R.string.see_all), 0), commentActivityListener);
        addFirstComment = (MoroButton) commentRow.findViewById(R.id.add_first);
        if (confMan.isCommentFeatureEnabled()) {
            ViewBuilder.button(addFirstComment, getString(R.string.post_comment), commentActionListener);
        } else {
            addFirstComment.setVisibility(View.GONE);
        }

        fadeOut = Anims.newFadeOut();
        // Fill-after keeps the holder faded out after the animation ends, not just during it.
        fadeOut.setFillAfter(true);

        fadeInCommentHolder = Anims.newFadeInSlow();
        fadeInCommentHolder.setFillAfter(true);
        // Once the fade-in starts, the spinner is hidden, the holder is shown and the whole row
        // becomes a link to the Comments screen. The row only opens comments after a successful
        // load.
        fadeInCommentHolder.setAnimationListener(new AnimationAdapter() {

            @Override
            public void onAnimationStart(Animation animation) {
                commentsProgress.setVisibility(View.INVISIBLE);
                commentsHolder.setVisibility(View.VISIBLE);
                commentRow.setOnClickListener(commentActivityListener);
            }

        });
    }

    protected void init() {
        // Extras are read first because initListeners captures itemId.
        processExtras();
        initListeners();
    }

    @Override
    protected void processExtras() {
        super.processExtras();
        if (extras != null) {
            itemId = extras.getString(IntentExtras.get("guid"));
            initiator = extras.getString(IntentExtras.get("initiator"));
        }
    }

    protected void initListeners() {
        // An existing share listener is kept and only given the new item id. The comment listener
        // is always recreated.
        if (shareClickListener == null) {
            shareClickListener = new OnShareClickListener(this, itemId, getShareType());
        } else {
            shareClickListener.setItemId(itemId);
        }

        commentClickListener = new OnCommentClickListener(this, itemId,
                parentId, commentType, this);

    }

    @TargetApi(11)
    protected void constructDetailSection(ParallaxScrollView scrollView, String pTitle, String detail) {
        String formattedContent = WebHelper.constructWebDetail(detail);
        addDetailTitle(scrollView, pTitle);

        RelativeLayout detailViewContainer = new RelativeLayout(this);
        WebView infoView = new WebView(this);
        detailViewContainer.addView(infoView);

        infoView.setWebViewClient(new MoroWebViewClient(this));
        // setLayerType exists from API 11, which @TargetApi(11) covers. Both the WebView and the
        // scroll view are switched to software layers.
        if (Versions.minHoneycomb()) {
            infoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            scrollView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebHelper.loadWebPage(infoView, formattedContent);
        // Fully transparent, so the scroll view's background shows behind the HTML.
        infoView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Only the container is recorded, not the WebView inside it; removing the container
        // removes both.
        detailSections.add(detailViewContainer);
        scrollView.addView(detailViewContainer);
    }

    protected void addDetailTitle(ParallaxScrollView scrollView, String pTitle) {
        HeaderTextView detailHeader = new HeaderTextView(this, pTitle, false);
        detailHeader.setPadding(Utils.pix(16), 0, Utils.pix(16), 0);
        scrollView.addView(detailHeader);
        detailSections.add(detailHeader);
    }

    protected void addDetailSection(ParallaxScrollView scrollView, View detailViewContainer) {
        detailSections.add(detailViewContainer);
        scrollView.addView(detailViewContainer);
    }

    protected void removeDetailViews(ParallaxScrollView scrollView) {
        for (View detailSection : detailSections) {
            scrollView.removeView(detailSection);
        }
        // The list is cleared after removal, so a second call removes nothing. The scroll view is
        // then redrawn.
        detailSections.clear();
        scrollView.invalidate();
    }

    /**
     * The header and row are single instances built in onCreate, so they can belong to only one
     * parent. Call this once per screen.
     */
    protected void constructCommentsSection(ParallaxScrollView scrollView) {
        if (confMan.isCommentFeatureEnabled()) {
            scrollView.addView(commentsHeader);
            scrollView.addView(commentRow);

            if (initCommentsEnabled) {
                getComments(true);
            }
        }
    }

    protected void launchCommentActivity() {
        launchCommentActivity("");
    }

    /**
     * The no-argument overload passes an empty body. onCommentPostedSuccessfully passes the text
     * the user just posted.
     */
    protected void launchCommentActivity(String commentBody) {
        Intent intent = new Intent(context, Comments.class);
        intent.putExtra(IntentExtras.get("comment_type"), commentType);
        intent.putExtra(IntentExtras.get("guid"), itemId);
        intent.putExtra(IntentExtras.get("commentBody"), commentBody);
        startActivity(intent);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be built before setup has completed, so init runs here to make sure the
        // listeners exist.
        if (!initialized) {
            init();
        }

        // Cleared first so repeated menu creation does not stack duplicate items.
        menu.clear();

        MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.comment), MenuHelper
                .getResId("ab_comment_icon"), commentClickListener);

        menuHelper.addMenuOption(menu, moroMenuItem);

        moroMenuItem = new MoroMenuItem(getString(R.string.share), MenuHelper
                .getResId("ab_share_icon"), shareClickListener);
        menuHelper.addMenuOption(menu, moroMenuItem);

        // Strings.build assembles the key from the prefix, controller and itemId with underscore
        // separators. The matching preference marks the item as a favorite.
        String favKey = Strings.build("favortie", "_", controller, "_",
                itemId);
        int favIconRes = MenuHelper.getResId("ab_favorite_icon");

        // A favorited item gets its icon tinted with K_ALT_TEXT_COLOR instead of the plain
        // resource.
        if (prefMan.getBoolean(favKey)) {
            moroMenuItem = new MoroMenuItem(getString(R.string.favorite),
                    ThemeManager.FACTORY.newColoredBitmap(favIconRes, R.string.K_ALT_TEXT_COLOR),
                    new OnFavoriteClickListener(this, itemId, controller, null));
        } else {
            moroMenuItem = new MoroMenuItem(getString(R.string.favorite), favIconRes,
                    new OnFavoriteClickListener(this, itemId, controller, null));
        }
        menuHelper.addMenuOption(menu, moroMenuItem);

        OnLikeClickListener likeListener = new OnLikeClickListener(this, itemId, controller, this);
        moroMenuItem = new MoroMenuItem(getString(R.string.like),
                MenuHelper.getResId("ab_like_icon"), likeListener);
        // The like item uses the view from LikeActionHelper in place of a plain icon, wired to the
        // same like listener.
        LikeActionHelper lah = new LikeActionHelper(this, itemId, controller, likeListener);
        moroMenuItem.setView(lah.getView());
        menuHelper.addMenuOption(menu, moroMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri capturedImageURI;

        switch (requestCode) {

            case 117:
                capturedImageURI = commentClickListener.getCapturedImageURI();
                // -1 is Activity.RESULT_OK. The listener's own captured URI is attached only on
                // success, but the comment flow resumes in every case.
                if (resultCode == -1 && capturedImageURI != null) {
                    commentClickListener.setUploadPictureUri(capturedImageURI);
                }
                commentClickListener.execute();
                break;
            case 118:
                // The picture URI comes from the returned intent's data, attached only on success.
                // Again the comment flow resumes regardless.
                if (resultCode == -1 && data != null && data.getData() != null) {
                    commentClickListener.setUploadPictureUri(data.getData());
                }
                commentClickListener.execute();
                break;

            case RequestCodes.SHARE:
                // cancel, back
                if (resultCode != ResultCodes.SHARE_TRACKED && resultCode != ResultCodes.SHARE_FAILED) {
                    // A logged-in user returning with a non-empty accountType triggers a social
                    // share of that type. Any other return is tracked as an Email share.
                    if (Utils.isLoggedIn()
                            && data != null
                            && data.hasExtra(IntentExtras.get("accountType"))) {

                        String shareType = data.getStringExtra(IntentExtras.get("accountType"));

                        if (!Utils.isEmpty(shareType)) {
                            shareClickListener.socialShare(shareType);
                        }
                    } else {
                        ShareActionHelper.trackShare(itemId, "Email");
                    }
                }
                break;

            case RequestCodes.COMMENT:
                // The comment flow resumes only if the user is now logged in, for example after a
                // login screen.
                if (Utils.isLoggedIn()) {
                    commentClickListener.execute();
                }
                break;
            case RequestCodes.AGE_GATE:
                // Nothing resumes unless the stored age_gate value is "passed". Result code 7 then
                // resumes sharing and 8 resumes commenting.
                if ("passed".equals(prefMan.getString("age_gate"))) {
                    if (resultCode == 7) {
                        shareClickListener.execute();
                    } else if (resultCode == 8) {
                        commentClickListener.execute();
                    }
                }
                break;
        }
    }

    @Override
    public void onCommentPostedSuccessfully(String commentBody) {
        // Reloads fresh comments for the row, then opens the full list with the posted text.
        getComments(true);
        launchCommentActivity(commentBody);
    }

    @Override
    public void onLikedSuccess(String serverResponse) {
        // A successful like is passed on to the share listener.
        shareClickListener.shareLike();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // The media player, if a subclass created one, is reattached on every resume and
            // cleaned up after the activity is destroyed.
            mediaPlayer.reattach();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.cleanup();
        }
    }

    /**
     * Hides progress, so a subclass must assign progress before any data error is posted.
     */
    protected Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };

    public void onDataError(Exception e) {
        // A "Zero Records" error means no comments yet. The add-first button is shown, the spinner
        // hidden and the holder faded out. The visibility check skips the work when the button is
        // already showing.
        if (e != null && Utils.isEqual(e.getMessage(), "Zero Records")) {
            if (addFirstComment.getVisibility() != View.VISIBLE) {
                // Posted through the button, so the view changes run on its UI thread.
                addFirstComment.post(new Runnable() {

                    @Override
                    public void run() {
                        addFirstComment.setVisibility(View.VISIBLE);
                        commentsProgress.setVisibility(View.INVISIBLE);
                        commentsHolder.setVisibility(View.INVISIBLE);
                        commentsHolder.startAnimation(fadeOut);
                    }
                });
            }
        } else {
            handler.post(error);
        }
    }

    public void onDataReady(Object data) {

        // Anything other than a CommentsModel is ignored here; subclasses can override to handle
        // their own data.
        if (data instanceof CommentsModel) {
            CommentsModel commentsModel = ((CommentsModel) data);
            mComments = commentsModel.getData();
            handler.post(commentsReady);
        }
    }

    private Runnable commentsReady = new Runnable() {

        // shows the comment count and the commenters' profile images
        public void run() {
            if (confMan.isCommentFeatureEnabled()) {
                // Integer division gives how many slots fit. A 330-pixel strip with 55-pixel slots
                // holds 6 images, and an unmeasured strip of width 0 holds none.
                int imageLimit = commentImagesContainer.getMeasuredWidth()
                        / (profileImageSize + profileImagePadding * 2);
                commentImagesContainer.removeAllViews();

                // The label shows the full comment count even when fewer images fit.
                viewComments.setText(String.format(getString(R.string.see_all),
                        mComments.size()));

                for (int i = 0; i < mComments.size()
                        && i < imageLimit; i++) {
                    commentImagesContainer.addView(constructProfileView(mComments.get(i).getValue(R.string.K_PROFILE_IMAGE)));
                }
                addFirstComment.setVisibility(View.INVISIBLE);
                commentsHolder.startAnimation(fadeInCommentHolder);
            }
        }
    };

    public void getComments(boolean isFresh) {
        // Always builds the URL with "0" and 0 as its last arguments. isFresh chooses between the
        // two DataAccess calls, both of which report back to this activity.
        commentsServiceUrl = confMan.getCommentsUrl(commentType, itemId, "0", 0);
        if (isFresh) {
            DataAccess.newInstance().getFreshData(commentsServiceUrl, "Comments", this, null);
        } else {
            DataAccess.newInstance().getData(commentsServiceUrl, "Comments", this);
        }
    }

    private ThreadedImageView constructProfileView(String url) {
        ThreadedImageView image = new ThreadedImageView(this);
        // Each image is square at profileImageSize, with profileImagePadding as its first init
        // argument.
        image.init(profileImagePadding, 0, profileImageSize, profileImageSize, false);
        image.setImageUrl(url);
        return image;
    }
}
