/*
 * Resolves an extra, routes to the screen that can show it, then finishes itself. getExtra builds
 * the service URL from extraId, falling back to itemId, and fetches it through DataAccess.
 * onDataReady keeps the model's rows and child map and posts extraReady. That runnable opens
 * ExtrasChildrenList when child lists exist, or ExtrasDetail when the rows carry a URL, body or
 * header image. If neither holds, it shows a dead-link toast.
 */
package com.zalralor.app_1588.items;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ExtrasProxy extends AbstractActivity {
    public static final String TAG = ExtrasProxy.class.getName();

    private ProgressView progress;
    
    private String itemId;
    private String extraId;
    private String title;
    
    private Hashtable<String, List<DataRow>> extraChildren;
    private List<DataRow> extra;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.extras_proxy);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        
        progress = (ProgressView) findViewById(R.id.progress_component_large);
        
        itemId   = extras.getString(IntentExtras.get("itemId"));
        extraId  = extras.getString(IntentExtras.get("extraId"));
        title    = extras.getString(IntentExtras.get("title"));
        
        getExtra();
    }

    private void getExtra() {
        progress.setVisibility(View.VISIBLE);

        // A child row opened from ExtrasChildrenListAdapter sends only extraId, which is why
        // extraId takes priority over itemId.
        if (!Utils.isEmpty(extraId)) {
            serviceUrl = confMan.getExtrasUrl(extraId);

        } else {
            serviceUrl = confMan.getExtrasUrl(itemId);
        }

        DataAccess.newInstance().getData(serviceUrl, "Extras", this);
    }

    @Override
    public void onDataReady(Object data) {
        ExtrasModel dataModel = (ExtrasModel) data;
        extra = dataModel.getData();
        extraChildren = dataModel.getChildren();

        // Posting moves the screen change onto the handler's thread, away from the data callback.
        handler.post(extraReady);
    }

    @Override
    public void onDataError(Exception ex) {
        handler.post(error);
    }

    private Runnable error = new Runnable() {
        @Override
        public void run() {
            MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
            progress.setVisibility(View.GONE);
        }
    };

    private Runnable extraReady = new Runnable() {
        @Override
        public void run() {
            Intent intent = null;
            
            if (!Utils.isEmpty(extraChildren)) {
                intent = new Intent(context, ExtrasChildrenList.class);
                // The child list is looked up with the same id used for the request. The cast
                // holds because ExtrasModel stores each child list as an ArrayList, which is
                // Serializable and can travel as an extra.
                intent.putExtra(IntentExtras.get("extraChildren"), (ArrayList<DataRow>) extraChildren.get(Utils.isEmpty(extraId) ? itemId : extraId));
                intent.putExtra(IntentExtras.get("title"), title);

            } else if (!Utils.isEmpty(extra)) {
                Hashtable<String, String> allKeyValuePairs = new Hashtable<String, String>();
                List<String> keys;
                Iterator<String> itr;

                String key, intentKey, val;
                
                // Flattens every row into one table under IntentExtras keys. When a key appears in
                // several rows, the last row's value wins.
                for (DataRow item : extra) {
                    keys = item.getArrayListKeys();
                 
                    itr = keys.iterator();
                    
                    while (itr.hasNext()) {
                        key = itr.next();
                        intentKey = IntentExtras.get(key);
                        val = item.getValue(key);
                        allKeyValuePairs.put(intentKey, val);
                    }
                }
                
                String urlKey = IntentExtras.get(getString((R.string.K_URL)));
                String lUrl = allKeyValuePairs.get(urlKey);

                String bodyKey = IntentExtras.get(getString((R.string.K_BODY)));
                String body = allKeyValuePairs.get(bodyKey);

                String headerImgKey = IntentExtras.get(getString(R.string.K_HEADER_IMG));
                String headerImg = allKeyValuePairs.get(headerImgKey);

                
                // Any one of URL, body or header image is enough to open ExtrasDetail, which loads
                // the URL when the body is empty.
                if (!Utils.isEmpty(lUrl) || !Utils.isEmpty(body) || !Utils.isEmpty(headerImg)) {
                    intent = new Intent(context, ExtrasDetail.class);

                    int cnt = allKeyValuePairs.size();
                    // Each pair becomes a string extra under the same key that ExtrasDetail reads.
                    // Putting a key again replaces its value.
                    for(int i=0; i<cnt; i++) {
                        Set<String> s = allKeyValuePairs.keySet();
                        itr = s.iterator();
                        
                        String k;
                        String v;
                        
                        while(itr.hasNext()) {
                            k = itr.next();
                            v = allKeyValuePairs.get(k);
                            intent.putExtra(k, v);
                        }
                    }
                }
            }

            progress.setVisibility(View.GONE);

            if (intent != null) {
                startActivity(intent);

            } else {
                MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
            }

            // Finishing in every branch keeps this routing screen off the back stack. The error
            // runnable, by contrast, leaves it open.
            ExtrasProxy.this.finish();
        }
    };
}
