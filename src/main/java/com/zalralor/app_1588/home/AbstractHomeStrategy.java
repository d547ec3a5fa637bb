/*
 * Base class for home-screen gallery strategies. It holds the host activity, the row list, a
 * bitmap manager and a Handler, picks an image scale type from the configured gallery style, and
 * turns a tapped item into a launch of that row's URL. Subclasses supply init() and register
 * themselves as the item click listener, so onItemClick indexes the same list their adapter shows.
 * destroy() releases and nulls the bitmap manager, so it has to be the last call on a strategy.
 */
package com.zalralor.app_1588.home;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView.ScaleType;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.BitmapManager;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.List;

//----------------------------------------------------------------------------------
abstract class AbstractHomeStrategy implements IHomeStrategy, OnItemClickListener  {
//----------------------------------------------------------------------------------
	
	final static String TAG_ABS_HOME_STRATEGY = AbstractHomeStrategy.class.getName();
	
	FragmentActivity home;
	List<DataRow> data;
	BitmapManager bitmapMgr;
	Handler handler;
	ScaleType scaleType;
	
//	================================================================================
	AbstractHomeStrategy (FragmentActivity home, List<DataRow> data) {
//	================================================================================
		
		handler = new Handler();
		// CENTER_CROP is the fallback. Any style other than "bottom", "top" or "center", including
		// the "default" returned when the key is unset, keeps it.
		scaleType = ScaleType.CENTER_CROP;
		
		this.home = home;
		this.data = data;
		
		// The manager is named after the concrete subclass, for example "CoverFlowStrategy", and
		// its queue is limited to 5.
		bitmapMgr = new BitmapManager(getClass().getSimpleName());
		bitmapMgr.setQueueRestriction(5);
		
		String style = ConfigManager.get().getValue(R.string.K_HOME_GALLERY_STYLE, "default");

		if (style.equals("bottom")) {
			scaleType = ScaleType.FIT_END;
		}
		else if (style.equals("top")) {
			scaleType = ScaleType.FIT_START;
		}
		else if (style.equals("center")) {
			scaleType = ScaleType.FIT_CENTER;
		}
	}
	
//	================================================================================
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
//	================================================================================
		
		launchURL(data.get(position).getValue(R.string.K_URL));
	}

//	================================================================================
	void launchURL(String url) {
//	================================================================================
		
		if (!Utils.isEmpty(url)) {
			// This runs only when the row has a non-empty URL value, so tapping a row without one
			// does nothing.
			new LaunchActionHelper(home, url, "Home").run();
		}
	}
	
//	================================================================================
	void destroy() {
//	================================================================================
		
		bitmapMgr.destroy();
		// After this, any use of bitmapMgr on this strategy throws NullPointerException.
		bitmapMgr = null;
	}

//	================================================================================
	@Override
	public void pause() {
//	================================================================================
		
		Log.i(TAG_ABS_HOME_STRATEGY, getClass().getSimpleName() + " pausing");
	}

//	================================================================================
	@Override
	public void resume() {
//	================================================================================

		Log.i(TAG_ABS_HOME_STRATEGY, getClass().getSimpleName() + " resuming");
	}
}
