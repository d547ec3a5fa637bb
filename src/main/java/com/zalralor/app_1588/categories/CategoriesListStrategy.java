/*
 * Shows a category screen as a list of subcategories under an optional strip of featured images
 * that fade through in turn. init builds both views once, and dataReady fills the category list
 * and the featured rows. dataReady then posts work to the activity's handler to build the image
 * strip and refresh the adapter. The strip keeps three image views that rotate: one on screen, one
 * preloaded with the next featured image, and one spare. activeImageView and activeDataRowIdx
 * track which view and which featured row are showing, and each fade-in advances them.
 */
package com.zalralor.app_1588.categories;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.Anims;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoriesListStrategy implements CategoriesInterface {
    public static final String TAG = CategoriesListStrategy.class.getName();
    /**
     * Name given to the BitmapManager that loads the strip's images.
     */
    private static final String FEATURED_FLIPPER = "Categories ViewFlipper";

    private ViewFlipper flipper;
    private int activeDataRowIdx;
    private CView activeImageView, imageView1, imageView2, imageView3;
    private CategoriesListAdapter listAdapter;
    private BitmapManager bitmapMgr;
    private Categories categoriesActivity;
    private String categoryId;
    /**
     * initialized turns true once the adapter has first been filled, or on the first Honeycomb
     * fade-in; shouldFlip is true only when more than one featured row has an image.
     */
    private boolean initialized = false, shouldFlip;
    private List<DataRow> featured = new ArrayList<DataRow>();

    /**
     * Rebuilds the strip from scratch: it drops old image views, creates the bitmap manager on
     * first use, then adds three new views and loads the first image. It runs on the handler both
     * after data arrives and after a configuration change.
     */
    private Runnable initFlipper = new Runnable() {
        public void run() {
            Log.d(TAG, "init flipper");

            flipper.removeAllViews();

            if (bitmapMgr == null)
                bitmapMgr = new BitmapManager(FEATURED_FLIPPER);

            createImageViews();
        }
    };

    public CategoriesListStrategy(Categories activity) {
        this.categoriesActivity = activity;
    }

    @Override
    public void init(String categoryId) {
        this.categoryId = categoryId;
        flipper = new ViewFlipper(categoriesActivity);
        flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Stays hidden until the first featured image has loaded, so a category without featured
        // images shows only the list.
        flipper.setVisibility(View.GONE);
        // A fixed id is needed so the list can be placed below the flipper with
        // RelativeLayout.BELOW.
        flipper.setId(999);
        Animation in = Anims.newFadeIn();
        in.setDetachWallpaper(true);
        flipper.setInAnimation(in);
        Animation out = Anims.newFadeOut();
        out.setDetachWallpaper(true);
        flipper.setOutAnimation(out);
        flipper.setAnimateFirstView(true);
        // Flipping does not start by itself; setFirst starts it only after the first image has
        // loaded.
        flipper.setAutoStart(false);
        flipper.setFlipInterval(5000);
        categoriesActivity.getViewHolder().addView(flipper);
        HeaderTextView header = new HeaderTextView(categoriesActivity, categoriesActivity.getString(R.string.label_categories_browse));
        listAdapter = new CategoriesListAdapter(categoriesActivity);
        listAdapter.setListHasBackground(categoriesActivity.hasBackgroundImage());
        ListView lv = new ListView(categoriesActivity);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        p.addRule(RelativeLayout.BELOW, flipper.getId());
        lv.setLayoutParams(p);
        lv.addHeaderView(header);
        lv.setCacheColorHint(Color.TRANSPARENT);
        categoriesActivity.getViewHolder().addView(lv);
        // Passing false makes OnCategoryClickListener skip position 0, which is the header added
        // above, and read row position - 1.
        ViewBuilder.listView(lv, listAdapter, new OnCategoryClickListener(categoriesActivity, false), categoriesActivity.hasBackgroundImage(), true);
    }

    @Override
    public void configurationChange() {
        // Rebuilds only once data has arrived and there is something to show; a rebuild restarts
        // the strip in imageView1 with featured row 0.
        if (initialized && !featured.isEmpty()){
            categoriesActivity.getHandler().post(initFlipper);
        }
    }

    @Override
    public void destroy() {
        listAdapter.destroy();
    }

    @Override
    public void dataReady(final List<DataRow> categories, final CategoriesModel dataModel) {
        // The caller's list is emptied and refilled in place, so its old contents are replaced
        // rather than appended to.
        categories.clear();

        // apps with in-app purchase don't get the "All" category
        boolean addAllCat = true;
        if(ConfigManager.get().getData(R.string.K_IA_PURCHASE_ANDROID) != null){
            addAllCat = false;
        }

        categories.addAll(dataModel.getCategories(categoryId, addAllCat));

        // Rows with an empty featured image are removed. With three featured rows of which one
        // lacks an image, two remain and shouldFlip becomes true.
        featured.addAll(dataModel.getFeatured(categoryId));
        List<DataRow> noImages = new ArrayList<DataRow>();
        for (DataRow item : featured) {
            if (Utils.isEmpty(item.getValue(CategoriesModel.FEATURED_IMAGE))) {
                noImages.add(item);
            }
        }
        featured.removeAll(noImages);
        if (!featured.isEmpty()) {
            categoriesActivity.getHandler().post(initFlipper);
            shouldFlip = featured.size() > 1;
        }
        // Posted after initFlipper on the same handler, so it runs after it. initialized is set
        // here, so configurationChange ignores changes until the list is filled.
        categoriesActivity.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listAdapter.setItems(Collections.<DataRow> emptyList());
                listAdapter.setItems(categoriesActivity.getCategories());
                initialized = true;
            }
        });
        
    }

    /**
     * All three views share one height from Utils.getPreviewAvatarHeight with factor 0.27. They
     * are added in the order 1, 2, 3, which is the order in which the flipper shows them.
     */
    private void createImageViews() {
        imageView1 = new CView(categoriesActivity);
        int height = Utils.getPreviewAvatarHeight(0.27F);
        flipper.addView(imageView1, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));

        imageView2 = new CView(categoriesActivity);
        flipper.addView(imageView2, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));

        imageView3 = new CView(categoriesActivity);
        flipper.addView(imageView3, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height));
        setFirst();
    }

    /**
     * Loads featured row 0 into imageView1 and makes it active. Only after that image has loaded
     * does the strip become visible and, with more than one row, start flipping and preload the
     * next row into imageView2.
     */
    private void setFirst() {
        final DataRow row = featured.get(0);
        final String firstPhotoUrl = row.getValue(R.string.K_FEATURED_IMAGE);
        activeImageView = imageView1;
        imageView1.setOnClickListener(new OnCategoryClickListener(categoriesActivity, row));
        BitmapManager.Parameters params = new BitmapManager.Parameters(firstPhotoUrl, imageView1);
        params.scaleType = ImageView.ScaleType.CENTER_CROP;
        params.ensureVisibility = false;
        params.imageFinished = new Runnable() {

            @Override
            public void run() {
                if (shouldFlip) {
                    flipper.startFlipping();
                    prepareNextView(featured.get(getNextIndex()));
                }
                flipper.setVisibility(View.VISIBLE);
            }
        };
        bitmapMgr.loadBitmap(params);
    }

    /**
     * Picks the view after the active one in the cycle imageView1, imageView2, imageView3, which
     * matches the flipper's own order, so the image loads before that view fades in. The bitmap is
     * cleared first so the old picture does not show while the new one loads, and the click
     * listener is replaced so a tap opens this row.
     */
    private void prepareNextView(final DataRow row) {
        final CView next;
        if (activeImageView == imageView1) {
            next = imageView2;
        } else if (activeImageView == imageView2) {
            next = imageView3;
        } else {
            next = imageView1;
        }
        next.setImageBitmap(null);
        next.setOnClickListener(new OnCategoryClickListener(categoriesActivity, row));
        String url = row.getValue(R.string.K_FEATURED_IMAGE);
        BitmapManager.Parameters params = new BitmapManager.Parameters(url, next);
        params.ensureVisibility = false;
        params.scaleType = ImageView.ScaleType.CENTER_CROP;
        bitmapMgr.loadBitmap(params);
    }

    /**
     * Wraps to 0 after the last row: with 3 featured rows, index 2 gives 0 and index 1 gives 2.
     */
    private int getNextIndex() {
        return activeDataRowIdx == featured.size() - 1 ? 0 : activeDataRowIdx + 1;
    }

    /**
     * Uses the same wrap as getNextIndex, so afterwards the active row matches the view that just
     * came in.
     */
    private void setActiveIndex() {
        if (activeDataRowIdx < featured.size() - 1) {
            activeDataRowIdx = activeDataRowIdx + 1;
        } else {
            activeDataRowIdx = 0;
        }
    }

    /**
     * Follows the same 1, 2, 3 cycle as prepareNextView; if activeImageView is none of the three,
     * it is left unchanged.
     */
    private void setActiveImageView() {
        if (activeImageView == imageView1) {
            activeImageView = imageView2;
        } else if (activeImageView == imageView2) {
            activeImageView = imageView3;
        } else if (activeImageView == imageView3) {
            activeImageView = imageView1;
        }
    }

    /**
     * Image view that uses the start of its own animation to advance the strip's state at the
     * moment it is flipped in.
     */
    private class CView extends ImageView {

        public CView(Context context) {
            super(context);
        }

        @Override
        protected void onAnimationStart() {
            // Only the incoming view's fade-in counts, while the outgoing view's fade-out is
            // ignored, so each flip advances the state once; nothing advances while the activity
            // is resuming.
            if (getAnimation() == flipper.getInAnimation()) {
                if (!categoriesActivity.isResuming) {
                    if(!initialized && Versions.minHoneycomb()){
                        // on Honeycomb and later the first in-animation does not advance the flipper
                        initialized = true;
                        super.onAnimationStart();
                        return;
                    }
                    // The index and view must move to the newly shown ones before the following
                    // row is loaded. With three rows and row 0 in imageView1, the flip to
                    // imageView2 makes row 1 active and loads row 2 into imageView3.
                    setActiveIndex();
                    setActiveImageView();
                    prepareNextView(featured.get(getNextIndex()));
                }
            }
            super.onAnimationStart();
        }
    }
}
