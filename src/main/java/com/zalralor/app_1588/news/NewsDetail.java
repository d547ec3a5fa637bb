/*
 * Shows one news item's full post in a WebView, with its title, an elapsed-time stamp, a
 * comment-count row and action-bar items for comment, share, favorite and like. onCreate reads the
 * guid and type from the launch extras in createListeners, builds the WebView and requests the
 * detail URL for that guid through DataAccess. onDataReady takes the model's first row and posts
 * newsReady or error to handler, and newsReady fills the views and replaces guid and newsType with
 * the row's values. Results of picture picking, camera capture, the age gate, sharing and login
 * return through onActivityResult and go to the comment or share listener.
 */
package com.zalralor.app_1588.news;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.app_1588.fanwall.Comments;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.constants.ResultCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnCommentClickListener;
import com.zalralor.useractions.OnFavoriteClickListener;
import com.zalralor.useractions.OnLikeClickListener;
import com.zalralor.useractions.OnShareClickListener;
import com.zalralor.useractions.OnUserActionCommentPost;
import com.zalralor.useractions.OnUserActionLiked;
import com.zalralor.viewHolders.ActionRowViewHolder;

public class NewsDetail extends AbstractActivityII 
		implements OnUserActionCommentPost, OnUserActionLiked {
	
	public static final String TAG = NewsDetail.class.getName();
	
	private RelativeLayout container;

	private RelativeLayout headerWrapper;
	
	private RelativeLayout progress;
	
	private WebView webView;

	private DataRow item;
	
	private TextView txtTitle, timestamp;

   private String guid;

   private String newsType;

   private final String parentId = "0";

	/**
	 * Comment action row
	 */

   private ActionRowViewHolder commentActionRow;

   /**
    * Listeners
    */
   private OnCommentClickListener commentClickListener;

   private OnShareClickListener shareClickListener;

	@Override
	@TargetApi(11)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_detail);

		// Must run first: it reads guid from the extras, and getNews at the end of onCreate builds
		// the detail URL from that guid.
		createListeners();

		configActionBar();
		
		// register the ad container with the network
		initAdNetwork();

		super.initBackground();

		if (hasBackgroundImage()) {
			ImageView backgroundOverlay = (ImageView) findViewById(R.id.background_image_overlay);
			backgroundOverlay.setVisibility(View.VISIBLE);

			backgroundOverlay.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		}

		container = (RelativeLayout) findViewById(R.id.container);
		ViewBuilder.windowBackground(container);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		txtTitle = (TextView) findViewById(R.id.title);
		timestamp = (TextView) findViewById(R.id.timestamp);
		
		headerWrapper = (RelativeLayout) findViewById(R.id.header_wrapper);
		setHeaderPadding();

		RelativeLayout webContainer = (RelativeLayout) findViewById(R.id.webview_container);
		// The WebView is created in code and added to the layout's container; JavaScript is on for
		// the loaded post.
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new MoroWebViewClient(this));
		
		if(Versions.minHoneycomb()) {
			// setLayerType exists only from API 11, hence the version check; @TargetApi(11) on
			// onCreate covers this guarded call.
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			
			//disable hardware accelerated for container view
			webContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		// Fills the container's width and takes only the height its content needs.
		webContainer.addView(webView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

		getNews();
	}

	
	private void getNews() {
		progress.setVisibility( View.VISIBLE );

		serviceUrl = confMan.getNewsDetailUrl(guid);
		DataAccess.newInstance().getData(serviceUrl, "NewsDetail", this);
	}
	
	private void setHeaderPadding() {
		if(Utils.isLandscapeMode()) {
			// Raw pixel padding: 12 on every side in landscape, 20 top and bottom in portrait.
			headerWrapper.setPadding(12, 12, 12, 12);
		}
		else {
			headerWrapper.setPadding(12, 20, 12, 20);
		}
	}
	
	@Override
	protected void handleConfigurationChange() {
		setHeaderPadding();
	}


	private Runnable newsReady = new Runnable() {
		@Override
		public void run() {
			
         // newsType is replaced even when the row's value is empty, but the comment listener gets
         // the new type only when it is non-empty.
         newsType = item.getValue(R.string.K_TYPE);
         if (!Utils.isEmpty(newsType) && commentClickListener != null) {
            commentClickListener.setCommentType(newsType);
         }
			// From here on commentListener uses the row's guid, while the share and comment
			// listeners keep the guid they were built with.
			guid = item.getValue(R.string.K_GUID);
			String fullPost = item.getValue(R.string.K_FULLPOST);
			String title = item.getValue(R.string.K_TITLE);
			String posted = "";
			String val = item.getValue(R.string.K_PUB_DATE);
			// With no publish date the timestamp text stays empty; otherwise it reads the posted
			// label, a space and the elapsed time.
			if(!Utils.isEmpty(val)) {
				posted = Strings.build(getString(R.string.posted), " ", DateUtil.getTimeElapsed(val));
			}
			
			// start the creation of the detail for
			// the page.
			txtTitle.setText(title);
			txtTitle.setTextColor(ThemeManager.FACTORY.newTextColorStates(R.string.K_GLOBAL_TEXT_COLOR));

			ViewBuilder.RtlText(txtTitle);
		 	ViewBuilder.RtlText(ViewBuilder.infoText(timestamp, posted, true));

         findViewById(R.id.comment_divider_top).setBackgroundDrawable(listDivider);
         findViewById(R.id.comment_divider_bottom).setBackgroundDrawable(listDivider);

         View rowView = container.findViewById(R.id.action_row_control);

         // When comments are on, tapping the row opens the comment list; when off, the row and its
         // bottom divider are hidden.
         if(confMan.isCommentFeatureEnabled()) {
            rowView.setOnClickListener(new View.OnClickListener(){
               @Override
               public void onClick(View v) {
                  commentListener.run();
               }
            });
            commentActionRow = new ActionRowViewHolder();
            rowView.setTag(commentActionRow);

            commentActionRow.actionText = (TextView)rowView.findViewById(R.id.action_text);
            commentActionRow.actionValue = (TextView)rowView.findViewById(R.id.action_value);
            commentActionRow.actionIcon = (ImageView)rowView.findViewById(R.id.action_icon);
            ViewBuilder.actionRow(rowView, getString(R.string.comments), item.getValue(R.string.K_TOTAL_COMMENTS), R.drawable.ab_comment_icon_light, true, 0, true, true);
         } else {
            rowView.setVisibility(View.GONE);
            findViewById(R.id.comment_divider_bottom).setVisibility(View.GONE);
         }

         // The full post is merged into the HTML template, and the page is loaded only if that
         // gives non-empty content.
         String content = WebHelper.constructWebDetail(fullPost, "htmltemplates/news_detail.html");

			if (!Utils.isEmpty(content)) {
				WebHelper.loadWebPage(webView, content);
			}
			
			// Color 0 is fully transparent, so the themed background shows through the page.
			webView.setBackgroundColor(0);
			
			shareClickListener.setShareTitle(title);

			webView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
			
			requestAd();

			// initialized turns true only here, after a first successful load.
			initialized = true;
		}
	};
	
	private Runnable commentListener = new Runnable() {
		@Override
		public void run() {
			// Opens the comment list for the current newsType and guid, including any values that
			// newsReady replaced.
			Intent in = new Intent(context, Comments.class);
			in.putExtra(IntentExtras.get("comment_type"), newsType);
			in.putExtra(IntentExtras.get("guid"), guid);
			startActivity(in);
		}
	};

	private Runnable error = new Runnable() {
		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onDestroy() {
		// The WebView is destroyed and nulled before super, so an onDataReady arriving later sees
		// null and does nothing.
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object caller) {
		if (webView != null) {
			NewsModel model = (NewsModel) caller;
			// A model with no first row goes down the error path, which only hides the spinner.
			item = model.getFirst();
			if (item == null) {
				handler.post(error);
			} else {
				handler.post(newsReady);
			}
		}
	}


	@Override
	protected String getBackgroundImageUrl() {

		return ThemeManager.get().getBackgroundUrl(R.string.K_NEWS_BG);
	}

   private void createListeners() {

      // Each call rereads the extras, so a rebuild of the options menu sets newsType and guid back
      // to the launch values even after newsReady replaced them.
      newsType = extras.getString(IntentExtras.get("newsType"));
      guid = extras.getString(IntentExtras.get("guid"));

      // Each listener is created only once, so its guid and type are those of the first call.
      if (shareClickListener == null) {
         shareClickListener = new OnShareClickListener(this, guid, "news");
      }
      if (commentClickListener == null) {
         commentClickListener = new OnCommentClickListener(this, guid, parentId, newsType, this);
      }
   }

   @Override
   public void onCommentPostedSuccessfully(String comment) {

      if (commentActionRow != null) {
         // The count is bumped only when the shown text is numeric, e.g. "4" becomes "5"; any
         // other text is left as it is. The new comment is then passed to the share listener.
         String currentCount = (String) commentActionRow.actionValue.getText();
         if (Utils.isNumeric(currentCount)) {
            commentActionRow.actionValue.setText(String.valueOf(Integer
                  .parseInt(currentCount) + 1));
         }
      }

      shareClickListener.shareComment(comment);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {

      String controller = "NewsViewController";

      // Cleared first so that rebuilding the menu does not add every item twice.
      menu.clear();

      createListeners();
      MoroMenuItem comment = new MoroMenuItem(
            getString(R.string.comment),
            MenuHelper.getResId("ab_comment_icon"),
            commentClickListener);
      menuHelper.addMenuOption(menu, comment);

      MoroMenuItem share = new MoroMenuItem(getString(R.string.share),
            MenuHelper.getResId("ab_share_icon"),
            shareClickListener);
      menuHelper.addMenuOption(menu, share);

      // The key has the form favortie_NewsViewController_ followed by the guid, and it is read as
      // a boolean from prefMan.
      final String favKey = Strings.build("favortie", "_",
            controller, "_", guid);

      MoroMenuItem favorite;
      int favIconRes = MenuHelper.getResId("ab_favorite_icon");
      // A favorited item gets its icon tinted with the alternate text color; otherwise the plain
      // icon resource is used.
      if (prefMan.getBoolean(favKey)) {
         Drawable iconD = ThemeManager.FACTORY.newColoredBitmap(favIconRes, R.string.K_ALT_TEXT_COLOR);
         favorite = new MoroMenuItem(getString(R.string.favorite),
               iconD,
               new OnFavoriteClickListener(this, guid, controller, null));
      } else {
         favorite = new MoroMenuItem(getString(R.string.favorite),
               favIconRes,
               new OnFavoriteClickListener(this, guid, controller, null));
      }

      menuHelper.addMenuOption(menu, favorite);
      
      OnLikeClickListener likeListener = new OnLikeClickListener(this, guid, controller, this);
		MoroMenuItem like = new MoroMenuItem(getString(R.string.like),
				MenuHelper.getResId("ab_like_icon"),
				likeListener);
		// The like item shows a custom view from LikeActionHelper, built around the same listener
		// as the menu item.
		LikeActionHelper likeActionHelper = new LikeActionHelper(this, guid, controller, likeListener);
		like.setView(likeActionHelper.getView());
		menuHelper.addMenuOption(menu, like);


		return super.onCreateOptionsMenu(menu);
   }

   @Override
   @SuppressLint("NewApi")
   public void onActivityResult(int requestCode, int resultCode, Intent data) {

      switch (requestCode) {
         case 118:
         	// Request 118 returns a Uri in the intent's data. It is attached when the result is
         	// OK, and the comment is posted in every case.
         	if(resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
         		//if action was successful, and data exists in intent, set it for upload
         		//otherwise just let upload happen without pic
            commentClickListener.setUploadPictureUri(data.getData());
         	}
            commentClickListener.execute();
            break;

         case 117:
            // The captured image's Uri comes from the comment listener, not from the result
            // intent, and is attached only when the result is OK.
            Uri capturedImageURI = commentClickListener.getCapturedImageURI();

         	if(resultCode == Activity.RESULT_OK && capturedImageURI != null) {
         		//if action was successful, and a captured image exists, set it for upload
         		//otherwise just let upload happen without pic
				commentClickListener.setUploadPictureUri(capturedImageURI);
         	}

            commentClickListener.execute();
            break;

         case RequestCodes.AGE_GATE:
            // Only once the stored age_gate value is "passed": result 7 resumes the share and
            // result 8 resumes the comment.
            if ("passed".equals(prefMan.getString("age_gate"))) {
               if (resultCode == 7) {
                  shareClickListener.execute();
               } else if (resultCode == 8) {
                  commentClickListener.execute();
               }
            }
            break;

         case RequestCodes.SHARE:
            // Tracked and failed shares need no further handling. A logged-in user whose result
            // carries an account type gets a social share of that type.
            if (resultCode != ResultCodes.SHARE_TRACKED && resultCode != ResultCodes.SHARE_FAILED) {
               if (Utils.isLoggedIn() && data != null && data.hasExtra(IntentExtras
                     .get("accountType"))) {

                  String shareType = data
                        .getStringExtra(IntentExtras
                              .get("accountType"));

                  if (!Utils.isEmpty(shareType)) {
                     shareClickListener.socialShare(shareType);
                  }
               } else {
                  // track as an email share when no social account type is returned
                  ShareActionHelper.trackShare(guid, "Email");
               }
            }
            break;
         case RequestCodes.COMMENT:
            // The comment is posted only if the user is logged in by the time this result comes
            // back.
            if (Utils.isLoggedIn()) {
               commentClickListener.execute();
            }
            break;
      }
   }

	@Override
	public void onLikedSuccess(String serverResponse) {
		// A successful like is passed on to the share listener.
		shareClickListener.shareLike();
	}
}
