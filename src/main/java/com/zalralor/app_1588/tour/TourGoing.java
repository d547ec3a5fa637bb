/*
 * Shows how many people went to, or are going to, a tour, and lists them under a header with a
 * count and an action button. onAttach reads the tour id, the type and an initial count from the
 * extras. onCreateView builds the header, and onActivityCreated attaches it to the list and starts
 * a load, passing this fragment as the data callback. onDataReady and onDataError each post a
 * runnable to the handler, and that runnable recounts the users and rewrites the header text.
 * Pressing the button sends a request on a worker thread; on success, requestResultReady reloads
 * the list and adds the tour id to the comma-separated "myEvents" preference, which onCreateView
 * checks to disable the button.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class TourGoing extends AbstractListFragment {
    public static final String TAG = TourGoing.class.getName();

    private String id;
    private String going;
    private String requestResult;
    private int type;
    /**
     * Comma-separated tour ids from the "myEvents" preference. It is read once in onCreateView and
     * used as the base string when requestResultReady appends a new id.
     */
    private String myEventIds;
    
    private LinearLayout header;    
    private TextView goingTxt;
    private MoroButton goingButton;

    private TourGoingUsersModel dataModel;
    private TourGoingListAdapter listAdapter;
    
    /**
     * Starts as an empty list, so setGoingAmount yields "0" if the error path runs before any data
     * has arrived.
     */
    private List<DataRow> goingUsers = new ArrayList<DataRow>();
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        id = extras.getString(IntentExtras.get("id"));
        type = extras.getInt(IntentExtras.get("type")); //wentGoing WENT = 0, GOING = 1
        going = extras.getString(IntentExtras.get("going"));
        
        listAdapter = new TourGoingListAdapter(getActivity());
        listAdapter.setListHasBackground(hasBackgroundImage());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.tour_tab_detail, container, false);
        
        progress = (ProgressView) view.findViewById(R.id.progress_component_large);
        
        Activity parent = getActivity();
        
        int padding = Utils.pix(8);
        
        header = new LinearLayout(getActivity());
        header.setPadding(padding, padding, padding, padding);
        
        goingTxt = new TextView(getActivity());
        ViewBuilder.titleText(goingTxt, "");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.weight = 1;
        header.addView(goingTxt, params);
        goingButton = new MoroButton(parent);
        goingButton.setHeight(Utils.pix(45));
        goingButton.setMinWidth(Utils.pix(100));
        header.addView(goingButton);

        myEventIds = prefMan.getString("myEvents", "");
        // Commas are put around both sides so that only whole ids match. For example, the stored
        // "12,5," becomes ",12,5,": the id 5 gives ",5,", which is found, while the id 2 gives
        // ",2,", which is not. Stored ids end in a comma because requestResultReady appends "id,".
        if(!Utils.isEmpty(myEventIds) && Strings.build(",", myEventIds).contains(Strings.build(",", id, ","))){
        	ViewBuilder.button(goingButton, 
        			getString(R.string.in_my_events));
        	goingButton.setEnabled(false);
        } else {
        	ViewBuilder.button(goingButton, 
        			makeGoingButtonText(), 
					new GoingButtonRunnable());	
        }
        

        
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = getListView();
        lv.addHeaderView(header);
        lv.setHeaderDividersEnabled(true);          
        ViewBuilder.listView(lv, listAdapter, null, hasBackgroundImage(), true);
        getTours(false);
    }
    
    private void getTours(boolean isFresh){
        progress.setVisibility(View.VISIBLE);
        // serviceUrl is an inherited field and is set here before the request is made.
        serviceUrl = confMan.getToursGoingUrl(id);
        DataAccess.newInstance().getFreshData(serviceUrl, "TourGoingUsers", this);        
    }
    
    @Override
    public boolean hasBackgroundImage() {
        // Assumes the host activity is a TourDetail; any other host throws ClassCastException.
        TourDetail parent = (TourDetail) getActivity();
        return parent.hasBackgroundImage();
    }
    
    private String makeGoingText(){
        // getString needs an attached fragment, so this returns null when detached, and
        // setText(null) then shows empty text.
        if(!isAdded()) return null;
        
        String goingWentText;
        if(type == 0){
            goingWentText = getString(R.string.went);
        } else {
            goingWentText = getString(R.string.going);
        }
        
        int numPeople = 0;
        String peoplePersonText =  getString(R.string.persons);
        // A non-numeric count stays at 0 with the plural word. The result is the count, two
        // spaces, the person word, a space, then the went or going word in lower case.
        if(Utils.isNumeric(going)){
        	numPeople = Integer.parseInt(going);
        	if(numPeople == 1) {
        		peoplePersonText = getString(R.string.person);
        	}
        } 
        
        return Strings.build(
        		String.valueOf(numPeople),
        		"  ",
        		peoplePersonText,
        		" ",
        		goingWentText.toLowerCase());

    }
    
	private String makeGoingButtonText(){
		return type == 0 ? 
				getString(R.string.i_went) : 
					getString(R.string.iam_going);
	}

	@Override
    public void onResume() {
        super.onResume();
        // initialized is set only by dataReady, so the header is refreshed on resume only after a
        // successful load has happened.
        if(initialized){
            handler.post(dataReady);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        listAdapter.destroy();
    }
    
    @Override
    public void onDataError(Exception e) {
        // Uses the same header update as a successful load but leaves initialized false, so the
        // count comes from whatever goingUsers already holds.
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data) {
        // Stores the results, then hands the view updates to the handler.
        dataModel = (TourGoingUsersModel) data;
        goingUsers = dataModel.getData();
        handler.post(dataReady);
    }
    
    private Runnable dataReady = new Runnable() {
        @Override
        public void run() {
			setGoingAmount();
            goingTxt.setText(makeGoingText());
            progress.setVisibility(View.GONE);
            initialized = true;
        }
    };
    
    private Runnable error = new Runnable() {
        @Override
        public void run() {
			setGoingAmount();
            goingTxt.setText(makeGoingText());
            progress.setVisibility(View.GONE);
        }
    };
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case RequestCodes.TOUR_GOING:
            // Runs when the TOUR_GOING flow returns; the request is posted only if the user is now
            // logged in, whatever the result code is.
            if(Utils.isLoggedIn()){
                postGoing();
            }
        break;
        default:
            ((TourDetail)getActivity()).onActivityResult(requestCode, resultCode, data);
            break;
        }
    }
    
    private void postGoing(){        
        progress.setVisibility(View.VISIBLE);
        goingButton.setEnabled(false);        
        // The HTTP call runs on a separate thread. Its response is kept in requestResult and
        // picked up by requestResultReady through the handler.
        ThreadFactory.newThread(new Runnable() {
            public void run() {
                HttpClient httpClient = HttpClient.get();
                requestResult = httpClient.makeHttpGetRequestGetString(confMan.getToursGoingPostUrl(id));
                handler.post(requestResultReady);
            }
        }, Strings.build(TAG, "->", "OnGoingButtonTouchListener")).start();
    }
    
    private Runnable requestResultReady = new Runnable() {
        public void run() {            
            // The fragment may have left its activity during the request, so the UI is touched
            // only while the activity is still live.
            if(getActivity() != null && !getActivity().isFinishing()){
                progress.setVisibility(View.GONE);
                int result = 0;
                // A response that is not numeric counts as 0, meaning failure; in that case the
                // button is enabled again so the user can retry.
                if(Utils.isNumeric(requestResult)){
                    result = Integer.parseInt(requestResult);
                }
                if(result != 0){
                    getTours(true);
                } else {
                	goingButton.setEnabled(true);
                }


                // The dialog with id 0 is shown only for the going type.
                if(result != 0 && type == 1){
                    getActivity().showDialog(0);
                }
                // Appends "id," to the stored list, using the same comma-wrapped check as
                // onCreateView to avoid a duplicate entry, and then locks the button.
                if(result != 0 && (type == 1 || type == 0)){
                	String newId = Strings.build(id, ",");
                   	if(Strings.build(",", myEventIds).indexOf(Strings.build(",", newId)) < 0){
                    	prefMan.setString("myEvents", Strings.build(myEventIds, newId));
                    	goingButton.setText(getString(R.string.in_my_events));
                    	goingButton.setEnabled(false);
                	}
                	
                }
            }                        
        }
    };
    
    private class GoingButtonRunnable implements Runnable {
	    @Override
	    public void run() {
	        // If offline, shows a toast. If logged in, posts at once. Otherwise it shows dialog 1,
	        // and the outcome comes back through onActivityResult.
	        if(!Utils.isNetworkUp()){
				    MoroToast.makeText(R.string.not_available_offline, 0, MoroToast.BOTTOM);
				} else if(Utils.isLoggedIn()) {
					postGoing();
	        } else { 
	            getActivity().showDialog(1);
	        }
	    }
	};

	/**
	 * Replaces the count passed in the extras with the size of the loaded list: null gives "0",
	 * and an empty list leaves the adapter's items unchanged.
	 */
	public void setGoingAmount() {
		if(goingUsers == null){
			going = "0";

		}else{
			going = String.valueOf(goingUsers.size());
			if(goingUsers.size() > 0){
				listAdapter.setItems(goingUsers);
			}
		}
	}

	@Override
	protected String getShareType() {
		return "going";
	}
}
