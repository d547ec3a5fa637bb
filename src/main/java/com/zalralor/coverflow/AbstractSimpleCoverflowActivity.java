/*
 * Base screen for a cover-flow view with an optional media player and progress indicator: it
 * re-lays out the cover flow on configuration changes, reattaches the player on resume and cleans
 * it up on destroy. Subclasses name the DataRow key that holds image URLs.
 */
package com.zalralor.coverflow;

import android.view.View;
import android.widget.TextView;

import com.zalralor.framework.AbstractActivityII;
import com.zalralor.mediaplayer.MediaPlayerLayout;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressView;

import java.util.List;

public abstract class AbstractSimpleCoverflowActivity extends AbstractActivityII {
	
	public static final String TAG_ABSTRACT_CF = AbstractSimpleCoverflowActivity.class.getName();
	

	protected List<DataRow> items;
	
	protected CoverFlow coverFlow;
	protected SimpleCoverFlowAdapter coverflowAdapter;
	protected MediaPlayerLayout mediaPlayer;
	
	protected TextView coverflowTitle;
	protected ProgressView progress;
	
	
	@Override
	protected void handleConfigurationChange() {
		coverFlow.forceLayout();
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
		unregisterForContextMenu(coverFlow);
		if (mediaPlayer != null) {
			mediaPlayer.cleanup();
		}
	}

  protected abstract String getImageKey();
  
  protected Runnable error = new Runnable() {
		
		@Override
		public void run() {				
			
			progress.setVisibility(View.GONE);	
			
		}
	};
  
	@Override
	public void onDataError(Exception e) {	
		// Hiding the progress view is posted through the handler rather than done here, so the
		// view change runs on the handler's thread, not the caller's.
		handler.post(error);		
	}	

}
