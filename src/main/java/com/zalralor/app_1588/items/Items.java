/*
 * Shows a category's items as a coverflow. onCreate wires up the progress view, media player,
 * coverflow and title, then getItems requests the item list for a fixed item type and the
 * category. onDataReady stores the rows and posts itemsReady, which fills the adapter and marks
 * the screen initialized. Selecting an item shows its title, clicking opens its detail, and a long
 * press opens its image. The menu's list option switches to the list view of the same category.
 */
package com.zalralor.app_1588.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.ProgressView;

public class Items extends AbstractSimpleCoverflowActivity {
    public static final String TAG = Items.class.getName();

    //The type of item to display this coverflow with.
    private int itemType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.simple_coverflow);
        // The same item type goes into the items request URL and is passed on to both the detail
        // and the list screens.
        itemType = 1;
        
        configActionBar();

        //load the components
        progress = (ProgressView) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        
        //we bind to the adapter for data.
        coverflowAdapter = new SimpleCoverFlowAdapter(this, getImageKey());
        ViewBuilder.coverFlow(coverFlow, coverflowAdapter, new OnItemClick(), new OnItemSelected());
        // Registering makes a long press call onCreateContextMenu. That method opens the image
        // screen instead of building a menu.
        registerForContextMenu(coverFlow);
        
        coverflowTitle = (TextView) findViewById(R.id.title);
        ViewBuilder.coverFlowTitleText(coverflowTitle);
        
        getItems();
    }

    private void getItems() {
        progress.setVisibility(View.VISIBLE);
        // categoryId comes from the base class, and the result arrives in onDataReady because this
        // activity is passed as the listener.
        serviceUrl = confMan.getItemsUrl(itemType, categoryId);
        DataAccess.newInstance().getData(serviceUrl, "Items", Items.this);
    }

    private Runnable itemsReady = new Runnable() {
         @Override
        public void run() {
            // Progress is hidden last, so it stays on screen until the adapter has the rows.
            coverflowAdapter.setItems(items);
            initialized = true;
            progress.setVisibility(View.GONE);
         }
    };

    @Override
    protected String getImageKey() {
        return getString(R.string.K_IMG);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        coverflowAdapter.destroy();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	Intent intent = new Intent(context, ImageDetail.class);

        // The row is taken from the coverflow's current selection, and its selected id is used as
        // the index into items.
        DataRow row = items.get((int) coverFlow.getSelectedItemId());
        intent.putExtra(IntentExtras.get("thumbnail"), row.getValue(getImageKey()));
        intent.putExtra(IntentExtras.get("id"), "");
        intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));

        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single toggle option that switches to the list layout of the same items.
        MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.list), MenuHelper.getResId("ab_list_icon"), new OnToggleClickListener());
        menuHelper.addMenuOption(menu, moroMenuItem);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDataReady(Object data) {
        ItemsModel dataModel = (ItemsModel) data;
        items = dataModel.getData();

        handler.post(itemsReady);
    }

    private void showDetail(int position) {
        Intent intent = new Intent(context, ItemsDetail.class);

        // The detail screen gets the item's guid, this screen's title rather than the item's, and
        // the item type.
        intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue(R.string.K_GUID));
        intent.putExtra(IntentExtras.get("title"), title);
        intent.putExtra(IntentExtras.get("itemType"), itemType);

        startActivity(intent);
    }

    // *********************************************************************************************
    // event handlers
    // *********************************************************************************************
    private class OnItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showDetail(position);
        }
    }

    private class OnItemSelected extends OnItemSelectedAdapter {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                int position, long id) {

            // Keeps the caption under the coverflow in step with the item currently selected.
            coverflowTitle.setText(items.get(position).getValue(R.string.K_TITLE));
        }
    }

    private class OnToggleClickListener extends MoroActionListener {

        public OnToggleClickListener() {
            super(Items.this);
        }

        @Override
        public void execute() {
            // If the list screen opened this coverflow, going back returns to it instead of
            // stacking another list. Otherwise a new list opens, tagged with initiator coverflow,
            // the same extra this check reads.
            if (Utils.hasExtraValue(extras, "initiator", "ItemsList")) {
                onBackPressed();

            } else {
                Intent intent = new Intent(context, ItemsList.class);
                intent.putExtra(IntentExtras.get("section"),    "Items");
                intent.putExtra(IntentExtras.get("categoryId"), categoryId);
                intent.putExtra(IntentExtras.get("controller"), "ItemsViewController");
                intent.putExtra(IntentExtras.get("title"),      title);
                intent.putExtra(IntentExtras.get("itemType"),   itemType);
                intent.putExtra(IntentExtras.get("initiator"),  "coverflow");

                startActivity(intent);
            }
        }
    }
}
