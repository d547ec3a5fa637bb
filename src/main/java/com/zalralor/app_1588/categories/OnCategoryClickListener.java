/*
 * Opens a category when it is tapped, either as a list item or as a featured image. A row with
 * more than one child opens a new Categories screen for that category. Any other row is launched
 * through LaunchActionHelper with its URL, or with a URL built from the controller and id when it
 * has none.
 */
package com.zalralor.app_1588.categories;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class OnCategoryClickListener implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Categories activity;
    private DataRow row;
    /**
     * When false, list positions are offset by a header at position 0.
     */
    private boolean trueRowPosition = false;

    public OnCategoryClickListener(Categories activity) {
        this.activity = activity;
    }

    public OnCategoryClickListener(Categories activity, DataRow row) {
        this.activity = activity;
        this.row = row;
    }

    public OnCategoryClickListener(Categories activity, boolean truePosition) {
        this.activity = activity;
        this.trueRowPosition = truePosition;
    }

    @Override
    public void onItemClick(
            AdapterView<?> parent, 
            View view, 
            int position, 
            long id) {
    	
    	if (trueRowPosition){
            // The resolved row is stored in the field, replacing any row given at construction.
            row = activity.getCategories().get(position);
    	}else{
        	// position 0 is the list header
        	if (position == 0)
        		return;
        	
        	row = activity.getCategories().get(position - 1);
    	}
    	
    	execute();
    }
    
    private void execute(){

        String sTitle = row.getValue(CategoriesModel.NAME);
        String sUrl = row.getValue(CategoriesModel.URL);

        // Exactly one child counts as a leaf, so a row with CHILDREN 1 is launched directly rather
        // than opened as a new screen.
        if (row.getInt(CategoriesModel.CHILDREN) > 1 ){
        	Intent intent = new Intent(activity, Categories.class);
            // The new screen receives the same controller and uses this row's id as its
            // categoryId, which its CategoriesModel lookups then filter by.
            intent.putExtra(IntentExtras.get("controller"), activity.getController());
            intent.putExtra(IntentExtras.get("title"), sTitle);
            intent.putExtra(IntentExtras.get("categoryId"), row.getValue(CategoriesModel.ID));
            activity.startActivity(intent);
        }else{
            if(Utils.isEmpty(sUrl)){
                sUrl = UrlUtils.buildMoroUrl(activity.getController(), row.getValue(CategoriesModel.ID), null, null);
            }

            new LaunchActionHelper(activity, sUrl, "Categories", sTitle).run();
        }	
    }

	@Override
	public void onClick(View v) {
		execute();
	}
}
