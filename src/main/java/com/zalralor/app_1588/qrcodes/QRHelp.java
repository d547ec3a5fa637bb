/*
 * Shows a screen of numbered QR scanning instructions. onCreate lays out the list screen and hides
 * its loading spinner. It then fills a QRHelpListAdapter with five rows built from string
 * resources. Each row is a one-field DataRow keyed by QRHelpListAdapter.KEY_HELP_TEXT, the key the
 * adapter reads back when drawing.
 */
package com.zalralor.app_1588.qrcodes;

import android.os.Bundle;
import android.view.View;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListActivityII;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class QRHelp.
 */
public class QRHelp extends AbstractListActivityII {

	public static final String 	TAG = QRHelp.class.getName();
	
	/** The list adapter. */
    private QRHelpListAdapter listAdapter;
	
    

	/* (non-Javadoc)
	 * @see com.zalralor.framework.AbstractListActivityII#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		configActionBar( getString(R.string.qr_scan_title_instructions) );
		ViewBuilder.windowBackground( findViewById( R.id.window_container ) );
		super.initBackground();
		// The large progress component is hidden at once because the items come from local
		// resources and there is nothing to wait for.
		findViewById( R.id.progress_component_large ).setVisibility( View.GONE );		
		listAdapter = new QRHelpListAdapter( this );
		// The background flag is passed to the adapter before the list view is wired to it.
		listAdapter.setListHasBackground( hasBackgroundImage() );
		ViewBuilder.listView( getListView(), listAdapter, null, hasBackgroundImage(), true );
		// Items are set last, after the list view and adapter are connected.
		listAdapter.setItems( buildHelpItems() );
    }
	
	
	/* (non-Javadoc)
	 * @see com.zalralor.framework.AbstractListActivityII#getBackgroundImageUrl()
	 */
	@Override
	protected String getBackgroundImageUrl() {
		// Uses the same background key as QRLaunch.
		return ThemeManager.get().getBackgroundUrl( R.string.K_MORE_BG ); 
	}
	
	/**
	 * Builds the help items.
	 *
	 * @return the list
	 */
	private List<DataRow> buildHelpItems() {
		// The order in which rows are added sets their displayed numbers, because the adapter
		// numbers rows by position.
		List<DataRow> items = new ArrayList<DataRow>();
		DataRow helpItem;
		
		//Pt.1	
		helpItem = new DataRow(1);
		// keys and values are parallel arrays, so the help text at index 0 belongs to the key at
		// index 0.
		helpItem.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpItem.values = new String[] {getString(R.string.qr_help_line1)};
		items.add( helpItem );

		//Pt.2
		helpItem = new DataRow(1);
		helpItem.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpItem.values = new String[] {getString(R.string.qr_help_line2)};
		items.add( helpItem );

		//Pt.3
		helpItem = new DataRow(1);
		helpItem.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpItem.values = new String[] {getString(R.string.qr_help_line3)};
		items.add( helpItem );

		//Pt.4
		helpItem = new DataRow(1);
		helpItem.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpItem.values = new String[] {getString(R.string.qr_help_line4)};
		items.add( helpItem );

		//Pt.5
		helpItem = new DataRow(1);
		helpItem.keys = new String[] {QRHelpListAdapter.KEY_HELP_TEXT};
		helpItem.values = new String[] {getString(R.string.qr_help_line5)};
		items.add( helpItem );

		return items;
	}

	
}
