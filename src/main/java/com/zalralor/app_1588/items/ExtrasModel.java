/*
 * Downloads a binary property list and turns its extras array into data rows. Each entry becomes
 * one row in the inherited dataRows list, minus bookkeeping keys. An entry with a children array
 * also gets its children parsed, keeping every key, into a list stored under the entry's id.
 * Callers read the rows through getData and the child lists through getChildren.
 */
package com.zalralor.app_1588.items;

import android.util.Log;

import com.zalralor.app_1588.R;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.NSUtils;
import com.zalralor.models.DataRow;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class ExtrasModel extends AbstractDataRowModel {
    public static final String TAG = ExtrasModel.class.getName();
    private static final long serialVersionUID = 1l;
    
    /**
     * These keys are dropped from top-level rows only; child rows keep all of their keys.
     */
    private List<String> omittedKeys;
    
    public static final int ID = R.string.K_ID;
    public static final int TITLE = R.string.K_TITLE;
    public static final int URL = R.string.K_URL;
    public static final int BODY = R.string.K_BODY;
    public static final int HEADER_IMG = R.string.K_HEADER_IMG;

    /**
     * Maps a parent entry's id to its child rows. Only entries that have a children array get a
     * key here.
     */
    private Hashtable<String, List<DataRow>> extraChildren;
    
    public ExtrasModel(String url) throws Exception {
        super();

        omittedKeys = Arrays.asList("entity_id", "parent_id", "bg_img", "created", "modified", "hidden", "extras_section_id", "sortorder");
        extraChildren = new Hashtable<String, List<DataRow>>();
        
        HttpClient client = HttpClient.get();
        // The network fetch runs inside the constructor, so building the model blocks. A fetch or
        // parse failure here is thrown to the caller.
        byte[] binaryData = client.getBinary(url);

        NSDictionary rootDict = (NSDictionary) PropertyListParser.parse(binaryData);
        
        parseExtrasData(rootDict, "extras");
    }

    private void parseExtrasData(NSDictionary rootDict, String listKey) {
        // Any failure, such as a missing list key or an entry that is not a dictionary, is logged
        // and swallowed. Rows and children added before the failure are kept.
        try {
            NSArray topArray = (NSArray) rootDict.objectForKey(listKey);
            NSObject[] items = topArray.getArray();

            NSDictionary dict;

            NSObject[] childs;
            NSObject obj;
            
            DataRow childRow;
            List<DataRow> children;
            
            for (NSObject item : items) {

                dict = (NSDictionary) item;

                obj = dict.objectForKey("children");
                
                if (obj != null && obj instanceof NSArray) {
                    childs = ((NSArray) obj).getArray();
                    children = new ArrayList<DataRow>();
                    
                    for (NSObject childItems : childs) {
                        childRow = NSUtils.parseDictComplete((NSDictionary) childItems, Collections.<String>emptyList());
                        children.add(childRow);
                    }
                    
                    extraChildren.put(NSUtils.parseString(dict, "id"), children);
                    
                    NSUtils.nullArray(childs);
                }
                
                DataRow row = NSUtils.parseDictComplete(dict, omittedKeys);
                dataRows.add(row);
                
                // The entry dictionary is emptied once its row is built, so the parsed tree no
                // longer holds its values.
                dict.clear();
            }

        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    public Hashtable<String, List<DataRow>> getChildren() {
        return extraChildren;
    }
}
