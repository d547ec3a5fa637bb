/*
 * Home strategy that shows the rows in a cover-flow widget and displays the selected item's
 * caption above it. init makes the widget visible, builds an adapter that reads each row's image
 * under the K_IMG key, wires the selection listener and loads the rows. Taps go to the base class
 * onItemClick. The adapter, the selection listener and the click handler all index the same data
 * list, so a position means the same row in each.
 */
package com.zalralor.app_1588.home;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

//----------------------------------------------------------------------------------
class CoverFlowStrategy extends AbstractHomeStrategy {
//----------------------------------------------------------------------------------
	
	final static String TAG = CoverFlowStrategy.class.getName();
	
	private SimpleCoverFlowAdapter coverflowAdapter;
	private CoverFlow coverFlow;
	private TextView title;
	
//	================================================================================
	CoverFlowStrategy(FragmentActivity home, List<DataRow> data) {
//	================================================================================
		
		super(home, data);
	}
	
//	================================================================================
	@Override
	public void init() {
//	================================================================================
		
		coverFlow = (CoverFlow) home.findViewById(R.id.coverflow);
		coverFlow.setVisibility(View.VISIBLE);
		
		// The adapter is told which row key holds each item's image.
		coverflowAdapter = new SimpleCoverFlowAdapter(home, Keys.get(R.string.K_IMG));
		
		ViewBuilder.coverFlow(coverFlow, coverflowAdapter, null, 
				new OnCoverFlowSelectedListener());
		
		title = (TextView) home.findViewById(R.id.title);
		
		ViewBuilder.coverFlowTitleText(title);
		
		// The adapter gets the same list the base class holds, so click and selection positions
		// map to the same rows.
		coverflowAdapter.setItems(data);
		coverFlow.setOnItemClickListener(this);
	}
	
	//	================================================================================
	private class OnCoverFlowSelectedListener extends OnItemSelectedAdapter {
	//================================================================================
		
		@Override 
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		//================================================================================
			
			final String val = data.get(position).getValue(R.string.K_CAPTION);
			// An empty caption hides the title with GONE, so it takes no space, instead of showing
			// a blank line.
			if (!Utils.isEmpty(val)) {
				title.setText(val);
				title.setVisibility(View.VISIBLE);
			}
			else {
				title.setVisibility(View.GONE);
			}
		}
	}
}
