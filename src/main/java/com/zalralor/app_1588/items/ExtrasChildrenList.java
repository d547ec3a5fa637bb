/*
 * Shows a flat list of child rows handed over by the launching intent. onCreate builds the list
 * view and its adapter, then reads the serialized child list and the title from the intent extras.
 * It then posts extrasReady to the inherited handler, which hides the progress view and hands the
 * rows to the adapter.
 */
package com.zalralor.app_1588.items;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

public class ExtrasChildrenList extends AbstractListActivityII  implements AdapterView.OnItemClickListener {
    public static final String TAG = ExtrasChildrenList.class.getName();

    private List<DataRow> children;

    private ExtrasChildrenListAdapter listAdapter;
    private RelativeLayout progress;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        configActionBar();
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        super.initBackground();

        //load the components
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        
        listAdapter = new ExtrasChildrenListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(this.getListView(), listAdapter, null, hasBackgroundImage(), true);
        
        // The extra holds the ArrayList that ExtrasProxy puts in under this key, so the unchecked
        // cast depends on that sender.
        children = (List<DataRow>) extras.getSerializable(IntentExtras.get("extraChildren"));
        title    = extras.getString(IntentExtras.get("title"));
        
        handler.post(extrasReady);
    }

    /**
     * The adapter is needed here, which is why onCreate builds it before posting this runnable.
     */
    private Runnable extrasReady = new Runnable() {
        @Override
        public void run() {
            progress.setVisibility(View.GONE);
            listAdapter.setItems(children);
        }
    };

    @Override
    protected String getBackgroundImageUrl() {
        return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG);
    }
    @Override
    protected String getShareType() {
        return "item";
    }
}
