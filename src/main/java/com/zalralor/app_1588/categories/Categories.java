/*
 * Activity that shows the categories for one controller, either as a grid or as a list. onCreate
 * maps the incoming controller name to the one used for services and defaults the category id. It
 * then starts an asynchronous load through DataAccess, with this activity as the callback. When
 * data arrives, onDataReady picks a CategoriesInterface strategy once, from the model's display
 * type, and passes it the shared categories list to fill. Teardown releases the media player,
 * bitmap manager and strategy where they exist.
 */
package com.zalralor.app_1588.categories;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivityII;
import com.zalralor.helpers.Debug;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.OnSearchClickListener;

import java.util.ArrayList;
import java.util.List;

public class Categories extends AbstractActivityII {

    public static final String TAG = Categories.class.getName();
    
    private MediaPlayerLayout mediaPlayer;
    private LinearLayout viewHolder;
    private RelativeLayout progress;
    
    private BitmapManager bitmapMgr;
    private String controller;
    private CategoriesModel dataModel;
    private List<DataRow> categories = new ArrayList<DataRow>();
    private CategoriesInterface categoriesInterface;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.categories);
        
        controller = extras.getString(IntentExtras.get("controller"));
        // Transition to generic controller functionality
        if ("ShowsCategoriesViewController".equals(controller)) {
            controller = "TourBusViewController";
        } else if ("TwitterCategoriesViewController".equals(controller)) {
            controller = "MRTwitterViewController";
        } else if ("PhotocardsCategoriesViewController".equals(controller)) { 
            controller = "MRPhotocardsViewController";
        } else {
            // Any other name loses its "Categories" part, e.g. "VideosCategoriesViewController"
            // becomes "VideosViewController", the value the grid adapter checks for its video
            // cells.
            controller = controller.replace("Categories", "");
        }
        // Fall back to category "0" when none was passed
        if (Utils.isEmpty(categoryId)) {
            categoryId = "0";
        }
        
        configActionBar();

        viewHolder = (LinearLayout) findViewById(R.id.view_holder);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        // The media player view is looked up only when music is enabled, so mediaPlayer stays null
        // otherwise and both later uses check for null.
        if (Debug.MUSIC_ENABLED) {
            mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player); 
        }
        loadCategories();
    }
    
    public LinearLayout getViewHolder() {
        return viewHolder;
    }
    
    /**
     * Shows the spinner, builds the service URL from the mapped controller and requests the data;
     * the result comes back through onDataReady or onDataError, and both hide the spinner.
     */
    private void loadCategories() {
        progress.setVisibility(View.VISIBLE);
        serviceUrl = confMan.getCategoriesUrl(controller);
        DataAccess.newInstance().getData(serviceUrl, "Categories", this);
    }
    
    public List<DataRow> getCategories() {
        return categories;
    }
    
    public String getController() {
        return controller;
    }

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_CATEGORIES_BG);
    }

    boolean isResuming;
    @Override
    protected void onResume() {
        super.onResume();
        isResuming = true;
        // Clear the resuming flag after one second
        handler.postDelayed(new Runnable() {
            public void run() {
                isResuming = false;
            }
        }, 1000);
        if (mediaPlayer != null) {
            mediaPlayer.reattach();
        }
    }
    
    public Handler getHandler() {
        return handler;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.cleanup();
        }
        if (bitmapMgr != null) {
            bitmapMgr.destroy();
        }
        if (categoriesInterface != null) {
            categoriesInterface.destroy();
        }
    }
    
    @Override
    public void onDataReady(Object data) {
        // The model is stored at once, while all view work is posted to the activity's handler.
        dataModel = (CategoriesModel) data;
        handler.post(new Runnable() {
            public void run() {
                // The strategy is created only on the first delivery; later deliveries reuse it
                // and only pass it the new data.
                if (categoriesInterface == null) {
                    // Only the display type "grid" picks the grid strategy; any other value falls
                    // back to the list.
                    if (Utils.isEqual(dataModel.getDisplayType(), "grid")) {
                        categoriesInterface = new CategoriesGridStrategy(Categories.this);
                    } else {
                        categoriesInterface = new CategoriesListStrategy(Categories.this);
                    }
                    categoriesInterface.init(categoryId);
                }
                progress.setVisibility(View.GONE);
                // The strategy receives the activity's own categories list to fill, and
                // getCategories returns that same list.
                categoriesInterface.dataReady(categories, dataModel);
            }
        });
    }

    /**
     * Kept as one field so every error posts the same task, which only hides the spinner and
     * leaves existing content in place.
     */
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }

    @Override
    protected void handleConfigurationChange() {
        // Does nothing until the first data load has created a strategy.
        handler.post(new Runnable() {
            public void run() {
                if (categoriesInterface != null) {
                    categoriesInterface.configurationChange();
                }
            }
        });
    }
    
    // SEARCH
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single search action whose listener gets the mapped controller name.
        MoroMenuItem menuItem = new MoroMenuItem(getString(R.string.info), 
                MenuHelper.getResId("ab_search_icon"), 
                new OnSearchClickListener(this, controller));
        menuHelper.addMenuOption(menu, menuItem);
        return super.onCreateOptionsMenu(menu);
    }
}
