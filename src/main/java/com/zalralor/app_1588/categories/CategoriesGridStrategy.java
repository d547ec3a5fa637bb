/*
 * Grid presentation of the categories screen. The constructor derives a device-scaled item width
 * and the horizontal spacing. init inflates a GridView into the activity's view holder, with a
 * click listener and a CategoriesGridAdapter. dataReady refills the shared list and hands it to
 * the adapter, which reads the width and offset back to size its cells.
 */
package com.zalralor.app_1588.categories;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.GridView;

import com.zalralor.app_1588.R;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

class CategoriesGridStrategy implements CategoriesInterface {

    static final String TAG = CategoriesGridStrategy.class.getName();
    
    private Categories activity;
    
    private String categoryId;
    private GridView gridView;
    private CategoriesGridAdapter adapter;
    private int gridItemWidth;
    private int gridItemHorizontalSpacing;
    private int gridItemOffset;
    
    CategoriesGridStrategy(Categories _categoriesActivity) {
        activity = _categoriesActivity;
        gridItemWidth = Utils.pix(Utils.deviceSizeConversion(
                new Point(160, 0)).x);
        gridItemHorizontalSpacing = Utils.pix(2);
        // The offset is minus twice the spacing, so each column is the item width less 2 ×
        // spacing; e.g. spacing 4 and width 320 give columns of 312.
        gridItemOffset = -gridItemHorizontalSpacing*2;
    }
    
    @Override
    public void init(String _categoryId) {
        categoryId = _categoryId;
        LayoutInflater mInflater = LayoutInflater.from(activity);
        gridView = (GridView) mInflater.inflate(R.layout.categories_gridlayout, activity.getViewHolder(), false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOnItemClickListener(new OnCategoryClickListener(activity, true));

        adapter = new CategoriesGridAdapter(this, activity, activity.getController());
        gridView.setAdapter(adapter);
        gridView.setHorizontalSpacing(gridItemHorizontalSpacing);
        gridView.setColumnWidth(gridItemWidth + gridItemOffset);
        
        activity.getViewHolder().addView(gridView);
    }

    @Override
    public void configurationChange() {
    }
    
    GridView getGridView() {
        return gridView;
    }

    @Override
    public void destroy() {
        
    }

    @Override
    public void dataReady(List<DataRow> categories, CategoriesModel dataModel) {
        // The model goes in first so that cells built for the new items can read its "all" image.
        adapter.setDataModel(dataModel);
        categories.clear();
        categories.addAll(dataModel.getCategories(categoryId, true));
        adapter.setItems(categories);
    }
    
    int getGridItemOffset() {
        return gridItemOffset;
    }
    
    int getGridItemWidth() {
        return gridItemWidth;
    }
}
