/*
 * List adapter for the Info tab that renders each DataRow either as HTML in a WebView or as a
 * plain title row. getView inflates a row only when no recycled view is given, adds a WebView to
 * it in code, and keeps that WebView in webViews so destroyWebViews can release them all when the
 * fragment is destroyed. Rows with a description go to the WebView, and rows with only a title go
 * to the text container. Tapping a row that has an id opens ExtrasProxy for it.
 */
package com.zalralor.app_1588.items;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MoroWebViewClient;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class ItemsInfoListAdapter extends AbstractListAdapter {
    
    static final String TAG = ItemsInfoListAdapter.class.getName();

    
    /**
     * Grows by one WebView for each row view inflated, not for each getView call, since recycled
     * rows reuse their holder.
     */
    private List<WebView> webViews = new ArrayList<WebView>();
    
    
    ItemsInfoListAdapter(Activity activity) {
        super(activity);
    }//eo: Constructor
    
    
    @TargetApi(11)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        ViewHolder holder;
        
        // A fresh row gets its own WebView with a MoroWebViewClient, while a recycled row takes
        // its holder from the tag.
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.items_info_item_row, parent, false);
            
            // configure viewHolder
            holder = new ViewHolder();
            holder.title            = (TextView) rowView.findViewById(R.id.title);
            holder.webview          = new WebView(activity);
            holder.webview.setWebViewClient( new MoroWebViewClient(activity) );
            // Software layering on Honeycomb and later, matching the list view setup in ItemsInfo.
            if (Versions.minHoneycomb() )
            	holder.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webViews.add(holder.webview);
            holder.textContainer    = (RelativeLayout) rowView.findViewById(R.id.text_container);
            holder.webviewContainer = (RelativeLayout) rowView.findViewById(R.id.webview_container);
            
            // The WebView fills its container. It is created in code rather than inflated, so it
            // has to be added here.
            holder.webviewContainer.addView(holder.webview, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            
            rowView.setTag(holder);
        }//eo: if convertView is null
        
        else {
            holder = (ViewHolder) rowView.getTag();
        }
        
        // fill data
        DataRow row = items.get(position);
        String description = row.getValue(R.string.K_DESCRIPTION);
        String extraTitle = row.getValue(R.string.K_TITLE);
        
        // A description wins over a title: the row shows only the web container, and the text
        // container is hidden.
        if (!Utils.isEmpty(description)) {
            String formattedContent = WebHelper.constructWebDetail(description);
            // If the HTML built from the description is empty, nothing is loaded, but the web
            // containers are still made visible below.
            if (!Utils.isEmpty(formattedContent)) {
            	if (Versions.minHoneycomb() )
            		holder.webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);	
                WebHelper.loadWebPage(holder.webview, formattedContent);
            }
            
            holder.textContainer.setVisibility(View.GONE);
            holder.webview.setVisibility(View.VISIBLE);
            holder.webviewContainer.setVisibility(View.VISIBLE);
            // transparent webview background
            holder.webview.setBackgroundColor(0);
            ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
        }
        else if (!Utils.isEmpty(extraTitle)) {
            holder.webviewContainer.setVisibility(View.GONE);
            holder.webview.setVisibility(View.GONE);
            holder.textContainer.setVisibility(View.VISIBLE);
            // The keywords "buy" and "description", in any letter case, are replaced by the
            // capitalized localized strings. For example, "BUY" shows as the capitalized
            // R.string.buy text, and any other title is shown unchanged.
            if(extraTitle.equalsIgnoreCase("buy")) {
                extraTitle = Strings.capitalize(activity.getString(R.string.buy));
            }
            else if(extraTitle.equalsIgnoreCase("description")) {
                extraTitle = Strings.capitalize(activity.getString(R.string.description));
            }
            ViewBuilder.titleText(holder.title, extraTitle);
            ViewBuilder.listViewRow(rowView, position);
        }

        return rowView;  
        
    }//eoMthd getView
    
    
    /**
     * Destroys every WebView that getView made, including those in rows no longer on screen; the
     * list itself is not cleared.
     */
    void destroyWebViews() {
        for (WebView webView : webViews) {
            webView.destroy();
        }
    }//eomthd: destroyWebViews

  
    /**
     * Stored in each row view's tag so getView finds the child views without searching again.
     */
    private static class ViewHolder {
        TextView       title;
        WebView        webview;
        RelativeLayout textContainer;
        RelativeLayout webviewContainer;
    }//eoc
    
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DataRow row = items.get(position);
        String guid = row.getValue(R.string.K_ID);
        // Rows without an id ignore taps. Otherwise ExtrasProxy receives the id and the row's
        // title.
        if (!Utils.isEmpty(guid)) {
            Intent intent = new Intent(App.get(), ExtrasProxy.class);
            intent.putExtra(IntentExtras.get("extraId"), guid);
            intent.putExtra(IntentExtras.get("title"), row.getValue(R.string.K_TITLE));
            activity.startActivity(intent);
        }//eo: if guid exists
    }//eomthd: onItemClick
    
}//eoc ItemsInfoListAdapter
