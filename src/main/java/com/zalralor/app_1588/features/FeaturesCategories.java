/*
 * Shows one feature's detail: a header image and title, then a list of its categories. onCreate
 * wires the views, reads the guid extra and prepares a hidden empty view, then
 * getFeaturesCategories requests the detail URL for that guid through DataAccess. onDataReady
 * stores the FeaturesModel, copies its categories into items and posts dataReady. dataReady fills
 * the list or shows the empty view, and starts FeaturedImageTask to load the header image.
 * FeaturedImageTask reads featuresModel again in onPostExecute, so that field must stay set until
 * the image finishes.
 */
package com.zalralor.app_1588.features;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.List;

public class FeaturesCategories extends AbstractListActivityII {

	public static final String TAG = Features.class.getName();

	private FeaturesCategoriesListAdapter listAdapter;

	private List<DataRow> items = new ArrayList<DataRow>();

	private RelativeLayout progress;
	private RelativeLayout emptyView;
	
	/**
	 * Kept from onDataReady because both dataReady and FeaturedImageTask read the featured row
	 * from it.
	 */
	private FeaturesModel featuresModel;
	
	private  ImageView featureImage;
	private  HeaderTextView featureTitle;
	private  HeaderTextView sectionsTitle;


	private RelativeLayout featureHeader;

	/**
	 * Taken from the intent extras; when there are no extras it stays null and is passed as-is to
	 * getFeaturesDetailUrl.
	 */
	private String guid;


	/**
	 * On failure only the spinner is hidden; unlike the success path with no rows, the empty view
	 * is not shown here.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}			
	};

	private Runnable dataReady = new Runnable() {
		public void run() {
			sectionsTitle.setText(R.string.sections);
			sectionsTitle.setVisibility(View.VISIBLE);
	
			DataRow featured = featuresModel.getItem();
			// The header image is fetched even when the category list is empty; in that case
			// featureHeader is hidden below, so the loaded image is not seen.
			new FeaturedImageTask().execute( featured.getValue(R.string.K_IMGURL));
			
			if(!Utils.isEmpty(items)) {
				listAdapter.setItems(items);
			} else {
				// With no categories the empty view takes the header's place, leaving only the
				// section title and the empty message.
				emptyView.setVisibility(View.VISIBLE);
				featureHeader.setVisibility(View.GONE);
			}
			progress.setVisibility(View.GONE);
		}			
	};

	
	
	/*
	 * LIFECYCLE 
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.features_categories);
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		featureImage = (ImageView) findViewById(R.id.feature_image);
		featureTitle = (HeaderTextView) findViewById(R.id.feature_title);
		sectionsTitle = (HeaderTextView) findViewById(R.id.sections_title);
		featureHeader = (RelativeLayout) findViewById(R.id.feature_header);
		
		if (extras != null) {
			guid = extras.getString(IntentExtras.get("guid"));
		}

		configActionBar();
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();

		listAdapter = new FeaturesCategoriesListAdapter(this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), false);
		
		// The empty view is configured once here and stays GONE until dataReady finds no
		// categories; a semi-transparent backdrop is used when a background image sits behind it.
		emptyView = (RelativeLayout) findViewById(R.id.container);
		emptyView.setVisibility(View.GONE);
		if(hasBackgroundImage()) {
			emptyView.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
		} else {
			emptyView.setBackgroundDrawable(ThemeManager.FACTORY.newTransparentDrawable());
		}
		
		int altColor = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);

		TextView emptyTitle = (TextView) findViewById(R.id.title);
		emptyTitle.setText(getString(R.string.empty_content_title));
		emptyTitle.setTextColor(altColor);

		TextView emptyBody = (TextView) findViewById(R.id.body);
		emptyBody.setTextColor(altColor);
		emptyBody.setText(getString(R.string.empty_content_body));
		
		((ImageView)findViewById(R.id.icon)).setImageResource(R.drawable.icon);	
		
		getFeaturesCategories();		
	}

	private void getFeaturesCategories() {
		progress.setVisibility(View.VISIBLE);
		serviceUrl = confMan.getFeaturesDetailUrl(guid);
		DataAccess.newInstance().getData(serviceUrl, "FeaturesCategories", this);		
	}

	/**
	 * Supplies the themed categories background that initBackground uses.
	 */
	@Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl(R.string.K_CATEGORIES_BG);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listAdapter.destroy();
	}	

	/*
	 * CALLBACKS
	 */

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		featuresModel = (FeaturesModel) data;

		items.clear();
		items.addAll(featuresModel.getCategories());

		handler.post(dataReady);
	}

	
	/*
	 * MEMBERS 
	 */
	private class FeaturedImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(final String... params) {
			// Runs off the main thread; params holds the single URL that was passed to execute.
			return ImageAccess.get().getImage( params[0]);

		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if(result != null) {				
				// A positive K_IMG_HEIGHT on the feature row overrides the bitmap's own height.
				// For example, a 300 pixel tall bitmap with K_IMG_HEIGHT 180 gets a view height of
				// Utils.pix(180), while a value of 0 or less keeps Utils.pix(300).
				int imgHeight = featuresModel.getItem().getInt(R.string.K_IMG_HEIGHT);
				
				int rowHeight = result.getHeight();
				if(imgHeight > 0) {
					rowHeight = imgHeight;
				}
				
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, Utils.pix(rowHeight));
				featureImage.setLayoutParams(lp);
				
				featureImage.setImageBitmap(result);
				featureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				featureImage.setVisibility(View.VISIBLE);
			} else {
				// With no bitmap the image view is removed, but the title below is still applied.
				featureImage.setVisibility(View.GONE);
			}
			
			String fTitle = featuresModel.getItem().getValue(R.string.K_TITLE);
			// An empty title leaves featureTitle in whatever visibility the layout gave it.
			if(!Utils.isEmpty(fTitle)) {
				featureTitle.setText(fTitle);
				featureTitle.setVisibility(View.VISIBLE);
			}
		}
	}
}
