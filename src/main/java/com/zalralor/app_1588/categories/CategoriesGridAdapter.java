/*
 * Adapter that builds the cells of the categories grid. getView picks a video cell when the
 * controller is "VideosViewController" and a photo cell for any other controller. Both cell
 * builders size the image from the strategy's column width, set the title and item count, and
 * choose the image URL. They then load a size-capped bitmap through the adapter's BitmapManager,
 * falling back to a default image. The data model must be set through setDataModel before cells
 * are built, because the row titled with the localized "all" string takes its image from it.
 */
package com.zalralor.app_1588.categories;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.dataaccess.BitmapManager.Parameters;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

class CategoriesGridAdapter extends AbstractListAdapter {
    
    static final String TAG = CategoriesGridAdapter.class.getName();
    
    /**
     * Source of the column width and offset used to size each cell.
     */
    private CategoriesGridStrategy strategy;
    private String controller;
    /**
     * Recomputed by each cell builder on every call, so it only holds the size of the most
     * recently built cell.
     */
    private int gridItemHeight;
    private CategoriesModel dataModel;
    
    CategoriesGridAdapter(CategoriesGridStrategy pStrategy, Activity activity, 
            String pController) {
        super(activity);
        // Sets the inherited bitmap manager that both cell builders use to load images.
        bitmapMgr = new BitmapManager(getClass().getSimpleName());
        strategy = pStrategy;
        controller = pController;
    }

    /**
     * Must be called before cells are built; both cell builders read the "all" image from this
     * model.
     */
    void setDataModel(CategoriesModel pDataModel) {
        dataModel = pDataModel;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataRow row = items.get(position);
        
        // Only this exact controller name gets the video cell; every other name gets the photo
        // cell.
        if (Utils.isEqual(controller, "VideosViewController")) {
            return initVideosGridItem(convertView, parent, row);
        }
        return initPhotosGridItem(convertView, parent, row);
    }

    /**
     * Builds a video cell. Its height is taken from the column width, its width is derived from
     * that height, and the image request is capped to both.
     */
    private View initVideosGridItem(View convertView, ViewGroup parent, DataRow row) {
        View gridView = convertView;
        if (convertView == null) {
            gridView = mInflater.inflate(R.layout.categories_grid_videos, parent, false);
        }
        // Equals the grid column width set by the strategy, which is the item width plus the
        // negative offset.
        gridItemHeight = strategy.getGridItemOffset() + strategy.getGridItemWidth();
        
        // The width is the height divided by 1.77777, rounded up; e.g. a height of 300 gives 300 /
        // 1.77777 = 168.75..., so 169.
        int gridItemWidth = (int) Math.ceil(gridItemHeight / 1.77777);
        
        TextView title = (TextView) gridView.findViewById(R.id.title);
        String titleString = row.getValue(R.string.K_NAME);
        ViewBuilder.titleText(title, titleString);
        
        TextView itemCount = (TextView) gridView.findViewById(R.id.item_count);
        itemCount.setTextColor(Color.WHITE);
        String cnt = row.getValue(R.string.K_CONTENT_COUNT);
        // The count container shows only for a count that parses to more than zero; an empty, zero
        // or negative count hides it, and text that is not an integer makes parseInt throw.
        if (!Utils.isEmpty(cnt) && Integer.parseInt(cnt) > 0) {
            itemCount.setText(cnt);
            gridView.findViewById(R.id.item_count_container).setVisibility(View.VISIBLE);
        } else {
            gridView.findViewById(R.id.item_count_container).setVisibility(View.GONE);
        }
        
        final ThreadedImageView avatar 
        = (ThreadedImageView) gridView.findViewById(R.id.category_image);
        String imgUrl;
        // The row whose name equals the localized "all" string uses the model's shared image
        // instead of its row image.
        if (Utils.isEqual(titleString, getString(R.string.all))) {
            imgUrl = dataModel.getAllImage();
        } else {
            imgUrl = row.getValue(R.string.K_ROW_IMAGE);
        }
        
        // Only a freshly inflated cell is initialised; a recycled cell keeps the setup it got when
        // first inflated.
        if (convertView == null) {
            avatar.init(null, null, gridItemHeight, gridItemWidth, false);
        }
        
        if (!Utils.isEmpty(imgUrl)) {
            // Request a thumbnail capped to the grid item size
            final String scaledImgUrl = UrlUtils.capSize(imgUrl, gridItemHeight, 
                    gridItemWidth);
            
            final Parameters params = new Parameters(scaledImgUrl, avatar.getImageView());
            
            // Runs when loading ends: the spinner is hidden either way, and a failed load shows
            // the default image.
            params.imageFinished = new Runnable() {
                public void run() {
                    avatar.setProgressVisibility(View.INVISIBLE);
                    if (!params.success) {
                        avatar.getImageView().setImageResource(R.drawable.default_image);
                    }
                }
            };
            // Load directly before Honeycomb, otherwise defer to the handler
            if (Versions.preHoneycomb()) {
                bitmapMgr.loadBitmap(params);
            } else {
                // Posting defers the load until the handler runs the task, after getView has
                // returned the cell.
                handler.post(new Runnable() {
                    public void run() {
                        bitmapMgr.loadBitmap(params);
                    }
                });
            }
        } else {
            // With no image URL, the image view becomes a centred AVATAR_MEDIUM square that shows
            // the default image, with no spinner.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    AVATAR_MEDIUM, AVATAR_MEDIUM);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            avatar.getImageView().setLayoutParams(lp);
            avatar.setProgressVisibility(View.GONE);
            avatar.getImageView().setImageResource(R.drawable.default_image);
        }
        return gridView;
    }
    
    /**
     * Builds a photo cell: a square whose side is the column width less three times Utils.pix(10).
     */
    private View initPhotosGridItem(View convertView, ViewGroup parent, DataRow row) {
        View gridView = convertView;
        if (convertView == null) {
            gridView = mInflater.inflate(R.layout.categories_grid_photos, parent, false);
        }
        gridItemHeight = strategy.getGridItemOffset() + strategy.getGridItemWidth();
        // E.g. a column width of 300 and Utils.pix(10) returning 20 give a side of 300 - 60 = 240.
        gridItemHeight = gridItemHeight - (Utils.pix(10) * 3); 
        
        TextView title = (TextView) gridView.findViewById(R.id.title);
        String titleString = row.getValue(R.string.K_NAME);
        ViewBuilder.titleText(title, titleString);
        
        TextView itemCount = (TextView) gridView.findViewById(R.id.item_count);
        itemCount.setTextColor(Color.WHITE);
        String cnt = row.getValue(R.string.K_CONTENT_COUNT);
        if (!Utils.isEmpty(cnt) && Integer.parseInt(cnt) > 0) {
            itemCount.setText(cnt);
            gridView.findViewById(R.id.item_count_container).setVisibility(View.VISIBLE);
        } else {
            gridView.findViewById(R.id.item_count_container).setVisibility(View.GONE);
        }
        
        final ThreadedImageView avatar 
        = (ThreadedImageView) gridView.findViewById(R.id.category_image);
        String imgUrl;
        if (Utils.isEqual(titleString, getString(R.string.all))) {
            imgUrl = dataModel.getAllImage();
        } else {
            imgUrl = row.getValue(R.string.K_ROW_IMAGE);
        }
        
        if (convertView == null) {
            // The same side is used for both dimensions, unlike the video cell.
            avatar.init(null, null, gridItemHeight, gridItemHeight, false);
        }
        
        if (!Utils.isEmpty(imgUrl)) {
            // Request a thumbnail capped to the grid item size
            final String scaledImgUrl 
            = UrlUtils.capSize(imgUrl, gridItemHeight, gridItemHeight);
            
            final Parameters params = new Parameters(scaledImgUrl, avatar.getImageView());
            
            params.imageFinished = new Runnable() {
                public void run() {
                    avatar.setProgressVisibility(View.INVISIBLE);
                    if (!params.success) {
                        avatar.getImageView().setImageResource(R.drawable.default_image);
                    }
                }
            };
            // Load directly before Honeycomb, otherwise defer to the handler
            if (Versions.preHoneycomb()) {
                bitmapMgr.loadBitmap(params);
            } else {
                handler.post(new Runnable() {
                    public void run() {
                        bitmapMgr.loadBitmap(params);
                    }
                });
            }
        } else {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    AVATAR_MEDIUM, AVATAR_MEDIUM);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            avatar.getImageView().setLayoutParams(lp);
            avatar.setProgressVisibility(View.GONE);
            avatar.getImageView().setImageResource(R.drawable.default_image);
        }
        return gridView;
    }

    @SuppressWarnings("unused")
    private View initNewsGridItem(View convertView, ViewGroup parent, DataRow row) {
        View gridView = convertView;
        if (convertView == null) {
            gridView = mInflater.inflate(R.layout.categories_grid_news, parent, false);
        }
        TextView itemCount = (TextView) gridView.findViewById(R.id.item_count);
        String cnt = row.getValue(R.string.K_CONTENT_COUNT);
        if (!Utils.isEmpty(cnt) && Integer.parseInt(cnt) > 0) {
            itemCount.setText(cnt);
        }
        
        TextView title = (TextView) gridView.findViewById(R.id.title);
        ViewBuilder.titleText(title, "News Article Title");
        
        TextView articleTitle = (TextView) gridView.findViewById(R.id.article_title);
        ViewBuilder.titleText(articleTitle, title.getText() 
                + ": this is the title for an article");
        
        TextView articleContent = (TextView) gridView.findViewById(R.id.article_content);
        ViewBuilder.titleText(articleContent, "This is content in the article, there "
                + "can be a lot of text here as you can see by my pointless blabbering");
        
        ThreadedImageView avatar = (ThreadedImageView) gridView.findViewById(R.id.category_image);
        String imgUrl = row.getValue(R.string.K_ROW_IMAGE);
        
        // See if we're actually getting an image from the data
        imgUrl = HttpClient.get().executeHttpMethod(imgUrl);
        if (!Utils.isEmpty(imgUrl)) {
            avatar.init(null, null, -1, -2);
            avatar.setImageUrl(imgUrl);
        } else {
            avatar.setVisibility(View.GONE);
            articleContent.setVisibility(View.VISIBLE);
        }
        
        return gridView;
    }
}
