/*
 * Shows a team roster as a cover flow of headshots. onCreate builds the views and calls getRoster,
 * which asks DataAccess for data with this activity as callback; onDataReady and onDataError post
 * Runnables to handler for the view changes. Selecting a cover shows the athlete's name and
 * number, tapping one opens SportsAthleteDetail, and the context menu opens ImageDetail with the
 * headshot.
 */
package com.zalralor.app_1588.sports;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.ImageDetail;
import com.zalralor.app_1588.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.AbstractSimpleCoverflowActivity;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.useractions.MoroActionListener;
import com.zalralor.views.ProgressView;

public class Roster extends AbstractSimpleCoverflowActivity {

	public static final String TAG = Roster.class.getName();
	
	private AthleteModel dataModel;
	
	private RosterCoverFlowAdapter listAdapter;
	private RelativeLayout bottomBar;
	private TextView coverflowNumber;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roster_coverflow);
		
		this.configActionBar();
		
		listAdapter = new RosterCoverFlowAdapter(this);

		// coverFlow, coverflowTitle and progress are inherited fields, assigned here before
		// getRoster so the callbacks find them set.
		coverFlow = (CoverFlow) findViewById(R.id.coverflow);
		ViewBuilder.coverFlow(coverFlow, listAdapter,
				new OnRosterItemClick(), new OnRosterItemSelected());
		coverFlow.setSpacing(Utils.pix(-50));
		
		// Context Menu
		registerForContextMenu(coverFlow);
		
		coverflowTitle = (TextView) this.findViewById(R.id.title);
		ViewBuilder.coverFlowTitleText(coverflowTitle);
		
		coverflowNumber = (TextView) this.findViewById(R.id.number);
		ViewBuilder.coverFlowTitleText(coverflowNumber);
		
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		
		bottomBar = (RelativeLayout) findViewById(R.id.bottombar);
		bottomBar.setBackgroundResource(R.drawable.mrs_footerbar);
		
		getRoster();
	}
	
	private void getRoster() {
		// The bottom bar stays hidden until dataReady shows it, so it is not seen while the list
		// is still loading.
		bottomBar.setVisibility(View.GONE);
		// serviceUrl, confMan and categoryId are inherited; the roster URL is chosen per
		// categoryId.
		serviceUrl = confMan.getRosterUrl(categoryId);
		DataAccess.newInstance().getData(serviceUrl, "Roster", this);
	}
	
	
	@Override
	protected String getImageKey() {
		return this.getString(R.string.K_HEADSHOT);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Uses the cover flow's selected item id as an index into items, narrowed from long to
		// int, so it relies on ids matching list positions.
		DataRow selectedItem = items.get((int) coverFlow.getSelectedItemId());
		Intent i = new Intent(context, ImageDetail.class);
		i.putExtra(IntentExtras.get("thumbnail"), selectedItem.getValue(getImageKey()));
		// The id extra is an empty string; only the headshot value and the title describe the
		// image.
		i.putExtra(IntentExtras.get("id"), "");
		i.putExtra(IntentExtras.get("title"), title);
		startActivity(i);
	}
	
	@Override
	public void onDataReady(Object data) {
		// The cast requires DataAccess to deliver an AthleteModel for the "Roster" request; items
		// is replaced before dataReady runs, so the adapter and the listeners read the new list.
		dataModel = (AthleteModel) data;
		items = dataModel.getData();
		handler.post(dataReady);
	}

	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	/** Run on UI thread when data is ready */
	private Runnable dataReady = new Runnable() {
		@Override
		public void run() {
			listAdapter.setItems(items);
			progress.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);
		}
	};

	private void showPreview(int position) {
		Intent i = new Intent(context, SportsAthleteDetail.class);
		// The click position indexes the same items list the adapter shows; the extra carries that
		// row's player id.
		i.putExtra(IntentExtras.get("id"), items.get(position).getValue(R.string.K_PLAYER_ID));
		i.putExtra(IntentExtras.get("title"), title);
		this.startActivity(i);
	}

	private class OnToggleClickListener extends MoroActionListener {

		public OnToggleClickListener () {
			super(Roster.this);
		}

		@Override
		public void execute() {
		}
	}
	
	private class OnRosterItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			showPreview(position);
		}
	}
	
	/** Shows the selected athlete's name and number */
	private class OnRosterItemSelected extends OnItemSelectedAdapter {
		@Override
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			DataRow item = items.get(position);
			
			// First name, a space, then last name, e.g. values A and B give "A B".
			String formattedCoverflowTitle =
				Strings.build(new String[] {
						item.getValue(R.string.K_FIRST_NAME),
						" ",
						item.getValue(R.string.K_LAST_NAME)
					});
			
			String number = item.getValue(R.string.K_NUMBER);

			coverflowTitle.setText(formattedCoverflowTitle);
			coverflowNumber.setText(number);
			
		}
	}
	
}
