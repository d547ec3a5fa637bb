/*
 * Info tab fragment that lists an item's description and its extra rows. onAttach reads the
 * description and a purchase URL from the extras and installs the list adapter, and onCreateView
 * builds a hidden buy row. onActivityCreated configures the list and calls getItems. getItems puts
 * the description row first and appends the extras from a host ItemsDetail. It then posts either
 * itemsReady, which fills the adapter and hides the progress view, or error, which only hides it.
 * The adapter's WebViews are destroyed in onDestroy.
 */
package com.zalralor.app_1588.items;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ItemsInfo extends AbstractListFragment {
	
    public static final String TAG = ItemsInfo.class.getName();
    
    private ItemsInfoListAdapter       listAdapter;
    /**
     * Filled by getItems, with the description row at index 0 when there is one, then handed to
     * the adapter in itemsReady.
     */
    private List<DataRow> items = new ArrayList<DataRow>();
    private String                     description;
    private String                     sevenDigitalUrl;
    private RelativeLayout buyRow;
    
    private Runnable itemsReady = new Runnable() {
        @Override
        public void run() {
            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            // The buy row appears only when a purchase URL was passed in; onCreateView hid it.
            if (!Utils.isEmpty(sevenDigitalUrl)) {
                buyRow.setVisibility(View.VISIBLE);
            }
        }//eomthd: run      
    };//eo: itemsReady
    
    /**
     * Posted when getItems finds nothing to show. It hides the spinner and leaves the list empty.
     */
    private Runnable error = new Runnable() {
        @Override
        public void run() {
        	progress.setVisibility(View.GONE);
        }//eomthd: run      
    };//eo: error
    
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The extras are read here, before any view exists, so that getItems can use the
        // description later.
        description = extras.getString(IntentExtras.get("description"));
        sevenDigitalUrl = extras.getString( IntentExtras.get("sevenDigitalUrl") );
        listAdapter = new ItemsInfoListAdapter(getActivity());
        listAdapter.setListHasBackground( hasBackgroundImage() );
        setListAdapter(listAdapter);
    }//eomthd: onAttach
  

    @Override 
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.items_info, container, false);
        buyRow = (RelativeLayout) view.findViewById(R.id.action_row_control);
        // Stays hidden until itemsReady finds a non-empty purchase URL.
        buyRow.setVisibility(View.GONE);
        progress = (ProgressView) view.findViewById(R.id.progress_component_large);
        
        //create buy button that opens the purchase link
        ImageView buyIcon = (ImageView) view.findViewById(R.id.action_icon);
        buyIcon.setBackgroundDrawable( ThemeManager.FACTORY.newColoredBitmap(R.drawable.buy_icon_light, R.string.K_GLOBAL_TEXT_COLOR) );
        TextView titleTxt = (TextView) view.findViewById(R.id.action_text);
        ViewBuilder.titleText(titleTxt, getString(R.string.buy));
        // Tapping the row runs BuyButtonRunnable, and titleTxt is highlighted along with the row.
        ViewBuilder.rowColorHighlight(buyRow, 0, new BuyButtonRunnable(), Arrays.asList(new View[] {titleTxt}));

        return view;
    }//eomthd: onCreateView
    
    @Override
    @TargetApi(11)
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewBuilder.listView(getListView(), listAdapter, null,
            hasBackgroundImage(),
            true
        );
        // software layer for the embedded web content
        if (Versions.minHoneycomb() )
        	getListView().setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        getItems();
    }//eoMthd onActivityCreated
    
    
    private void getItems() {
        if (!Utils.isEmpty(description)) {
        	DataRow descr = new DataRow(Arrays.asList("description"), Arrays.asList(description));
            items.add( descr );
        }
        Activity activity = getActivity();
        // Extras come only from an ItemsDetail host, whose model is already loaded by the time
        // this tab exists. Under any other activity, only the description row is listed.
        if (activity instanceof ItemsDetail ) {
            items.addAll(((ItemsDetail) getActivity()).getExtras());
        }
        // With no description and no extras, the error path runs, passing null because there is no
        // exception.
        if (items.isEmpty()) {
            onDataError(null);
        }
        else {
            handler.post(itemsReady);
        }
    }//eomthd: getItems

    @Override
	protected String getBackgroundImageUrl() {
		return ThemeManager.get().getBackgroundUrl( R.string.K_MORE_BG );
	}

    @Override
    public void onDestroy() {
        // Destroys every WebView the adapter created before the fragment itself is torn down.
        listAdapter.destroyWebViews();
        super.onDestroy();
    }

    @Override
    public void onDataError(Exception e) {
        handler.post( error );
    }//eomthd: onDataError
    
    
    private class BuyButtonRunnable implements Runnable {
        @Override
        public void run() {
	        // Opens the purchase URL in whichever app handles ACTION_VIEW. This runs only from the
	        // buy row, which becomes visible only when the URL is non-empty.
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl)); 
	        startActivity(intent);
        }//eomthd: run
    }//eoc BuyButtonRunnable
    
    
}//eoc ItemsInfo
