/*
 * Loads the attendee list for the current category, shows it in a list, filters it from a search
 * field and shows a floating letter popup while the list scrolls. The request goes out through
 * DataAccess with this activity as receiver, and onDataReady or onDataError posts a runnable to
 * the handler that fills the adapter, hides the progress view and puts the row count in the action
 * bar title. Typing restarts a two-second countdown thread, which then starts a search thread over
 * the full list; the matches come back through the handler as the filtered list. The fields
 * attendees, filteredAttendees, searchString and mShowing are shared across these threads and
 * runnables.
 */
package com.zalralor.app_1588.attendees;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.TextWatcherAdapter;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.ThreadFactory;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

public class Attendees extends AbstractListActivityII {

	public static final String TAG = Attendees.class.getName();
	
	/**
	 * Letter last shown in the scroll popup; starting at Character.MIN_VALUE makes the first real
	 * letter always count as a change.
	 */
	private char mPrevLetter =  Character.MIN_VALUE;
	/**
	 * Whether the letter popup counts as shown. It starts true, so the first scroll only sets the
	 * text and schedules the hide; the popup becomes visible only after removeWindow or a result
	 * runnable has reset this flag.
	 */
	private boolean mShowing;
	private TextView mDialogText;
	private LinearLayout bookmarkHolder;
	private AttendeesListAdapter listAdapter;
	private List<DataRow> attendees;
	private EditText searchEdt;
	private ImageView searchBtn;
	private RelativeLayout progress;
	private String searchString;
	/**
	 * Never changed in place: the text watcher and the search result runnable each assign a new
	 * list.
	 */
	private List<DataRow> filteredAttendees = new ArrayList<DataRow>();
	private MediaPlayerLayout mediaPlayer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.attendees);
    	
    	mShowing = true;
    	configActionBar();
    	
    	ViewBuilder.windowBackground(findViewById(R.id.window_container));
	    super.initBackground();
    	
    	progress = (RelativeLayout)findViewById(R.id.progress_component_large);
    	mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
    	
    	LinearLayout searchContainer = (LinearLayout)findViewById(R.id.search_container);
    	searchContainer.setBackgroundDrawable(ThemeManager.FACTORY.newSemiTransparentDrawable());
    	
    	createSearchControls();
    	createBookmarkPopup();
    	
		// The background flag goes to the adapter before ViewBuilder builds the list, so rows
		// match the list's background.
		listAdapter = new AttendeesListAdapter(this);
        listAdapter.setListHasBackground(hasBackgroundImage());
		
		ListView lv = ViewBuilder.listView(getListView(), listAdapter, null, hasBackgroundImage(), true);
		// The activity is its own scroll listener, which feeds onScroll and the letter popup.
		lv.setOnScrollListener(this);	
		
		// The request goes out only after every view the callbacks touch (progress, adapter,
		// action bar title) exists.
		getAttendees();
	}
	
	private void getAttendees(){
    	// serviceUrl, confMan and categoryId are not declared here. The "Attendees" request
    	// reports back to this activity through onDataReady or onDataError.
    	serviceUrl = confMan.getAttendeesUrl(categoryId);
    	DataAccess.newInstance().getData(serviceUrl, "Attendees", this);
	}
	
	private void createSearchControls(){
    	TextView searchLabel = (TextView)findViewById(R.id.search_label);
    	searchLabel.setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
    	StringBuffer sb = new StringBuffer(getString(R.string.search));
    	sb.append(":");
    	searchLabel.setText(sb.toString());	
    	
    	searchEdt = (EditText)this.findViewById(R.id.search_text);
    	searchEdt.addTextChangedListener(new TextWatcherAdapter(){
			@Override
			  public void afterTextChanged(final Editable s) {
				filteredAttendees = new ArrayList<DataRow>();
				searchString = s.toString().trim().toLowerCase();
				// An empty query with a loaded list restores the full list at once. Any other
				// text, or an empty query before data arrives, restarts the countdown and shows
				// the progress view.
				if(searchString.length()==0 && !Utils.isEmpty(attendees)){
					handler.post(attendeesReady);
				}else{
					countDown();
				}
			  }
    	});
    	
    	this.searchBtn = (ImageView) findViewById(R.id.search_btn);
    	this.searchBtn.setClickable(true);  
    	this.searchBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Clearing the field fires the text watcher, which already posts attendeesReady
				// when the list is loaded, so the reset can run twice.
				searchEdt.setText("");
				if(!Utils.isEmpty(attendees)){
					handler.post(attendeesReady);
				}
			}
    	});
	}
	
	private void createBookmarkPopup(){
    	this.bookmarkHolder = (LinearLayout)findViewById(R.id.bookmark_holder);   
    	LayoutInflater inflate = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The popup is inflated without a parent and then added to bookmarkHolder. Its
        // not-focusable and not-touchable flags let touches reach the list beneath it.
        mDialogText = (TextView) inflate.inflate(R.layout.toast_text_view, null);
        mDialogText.setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));
        mDialogText.setVisibility(View.INVISIBLE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
          WindowManager.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.WRAP_CONTENT,
          WindowManager.LayoutParams.TYPE_APPLICATION,
          WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
          PixelFormat.TRANSLUCENT
        );
        bookmarkHolder.addView(mDialogText, lp);
	}
	
    @Override
    protected String getBackgroundImageUrl() { 
    	return ThemeManager.get().getBackgroundUrl(R.string.K_MORE_BG); 
    }   
    
    @Override
    protected String getShareType(){ 
    	// An empty share type is returned for this screen.
    	return ""; 
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
        	mediaPlayer.reattach();
        }
    }
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
        	mediaPlayer.cleanup();
        }
        // The adapter is released after the base class and the media player have been torn down.
        listAdapter.destroy();
    }
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
		int visibleItemCount, int totalItemCount) {
		try{
			// The letter comes from the full attendees list at the first visible position. A null
			// list, an empty last name or an index out of range throws, and the empty catch leaves
			// the popup unchanged for that event.
			DataRow dr = attendees.get(firstVisibleItem);
			String lName = dr.getValue(R.string.K_LAST_NAME);
			char firstCh = lName.charAt(0);
			firstCh = Character.toUpperCase(firstCh);
			
			// Example: scrolling from "adams" to "Baker" gives 'B' against the stored 'A', so a
			// hidden popup is shown again.
			if (!mShowing && firstCh != mPrevLetter) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setText(Character.valueOf(firstCh).toString());
			// Reposting the hide on every event keeps the popup up while scrolling goes on and
			// hides it 2000 ms after the last event.
			handler.removeCallbacks(removeWindowRunnable);
			handler.postDelayed(removeWindowRunnable, 2000);
			mPrevLetter = firstCh;
		}catch(Exception e){
		}
	}

	private Runnable removeWindowRunnable = new Runnable() {
		public void run() {
			removeWindow();
		}
	};
	
	private void removeWindow() {
		// The flag check makes repeated runs of the hide harmless.
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.INVISIBLE);
		}
	}
	
	private void searchText(){
		// Matching runs on a separate thread. Results are published only through the handler, so
		// filteredAttendees and the adapter change only on the handler's thread.
		Thread thread = ThreadFactory.newThread(new Runnable(){
			@Override
			public void run() {
				if(attendees!=null){
					final List<DataRow> results = new ArrayList<DataRow>();
					for(DataRow dr: attendees){
			    		// Each field is lowercased and the three are joined with spaces.
			    		// searchString is already trimmed and lowercased, so matching ignores case
			    		// and can span fields: "ann lee" matches first name "Ann" with last name
			    		// "Lee".
			    		String fName = dr.getValue(R.string.K_FIRST_NAME).toLowerCase();
			    		String lName = dr.getValue(R.string.K_LAST_NAME).toLowerCase();
			    		String company = dr.getValue(R.string.K_COMPANY).toLowerCase();
			    		String allTogether = Strings.build(fName, " ", lName, " ", company);
			    		
			    		if(allTogether.contains(searchString)){
			    			results.add(dr);
			    		}
					}
					handler.post(new Runnable(){
						@Override
						public void run() {
							filteredAttendees = results;
							filteredAttendeesReady.run();
						}
					});
				}
			}}, Strings.build(TAG,"->","searchText()"));		
		thread.start();
	}
	
	/**
	 * Countdown state: each countDown call resets counter to zero and interrupts the previous
	 * countdown thread before starting a new one.
	 */
	private int counter;
	private Thread counterThread;
    private void countDown(){    
    	progress.setVisibility(View.VISIBLE);
    	counter = 0;
    	if(counterThread!=null && !counterThread.isInterrupted()){
    		counterThread.interrupt();
    	}
    	counterThread = new Thread(Strings.build(TAG,"->","countDown()")){
    		@Override
    		public void run(){
    			try{
    				// Two one-second sleeps, so the search starts about two seconds after the last
    				// edit. An interrupt during a sleep ends in the catch, and that countdown
    				// starts no search.
    				while(counter < 2){
    					sleep(1000);
    					counter++;
    				}
    				if(counter >= 2){
    					searchText();
    					interrupt();
    				}
    			}catch(InterruptedException e){
    				// interrupted
    			}
    		}
    	};
    	counterThread.start();
    }
	
//************************************************************************************
//	Listeners
//************************************************************************************
    private Runnable attendeesReady = new Runnable() {
        public void run() {
        	listAdapter.setItems(attendees);
        	progress.setVisibility(View.GONE);
        	searchBtn.requestFocus();
        	appendCount();
        }
    };
    
    private Runnable error = new Runnable() {
        public void run() {
        	progress.setVisibility(View.GONE);
        	// The progress view is hidden and the scroll popup flag cleared, and the title shows
        	// whatever count the adapter already holds.
        	mShowing = false;
        	appendCount();
        }
    };
    
    private Runnable filteredAttendeesReady = new Runnable() {
        public void run() {
        	listAdapter.setItems(filteredAttendees);
        	progress.setVisibility(View.GONE);
        	// With no matches the list is emptied and a toast reports it, and the title count
        	// drops to zero.
        	if(Utils.isEmpty(filteredAttendees)){MoroToast.makeText(R.string.error_no_search_results, 0);}
        	appendCount();
        	mShowing = false;
        }
    };
    
	@Override
	public void onDataError(Exception e) {
		// UI work on error goes through the handler instead of running on the caller's thread.
		handler.post(error);
	}

	@Override
	public void onDataReady(Object data) {
		// The data is cast to AttendeesModel, so any other type throws ClassCastException here.
		AttendeesModel dataModel = (AttendeesModel) data;
		attendees = dataModel.getData();
		handler.post(attendeesReady);
	}
	
	private void appendCount(){
		ActionBar ab = getSupportActionBar();
		if(ab!=null){
			// The title gets the adapter's current count appended, so it follows whichever list,
			// full or filtered, was set last.
			ab.setTitle(Strings.appendCount(title, listAdapter.getCount()));
		}	
	}
}
