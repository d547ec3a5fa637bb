/*
 * Fragment tab that lists a show's photos as one summary row, with an optional header offering to
 * add a photo. onAttach reads the age-gate preference and show id, onCreateView builds the header,
 * and onActivityCreated attaches the header and adapter and requests data. DataAccess calls back
 * onDataReady or onDataError, which post photosReady or error to the handler to update the list
 * and hide the progress view. The add-photo button and the summary row either open the Photos
 * screen or ask the hosting activity to show dialog 2.
 */
package com.zalralor.app_1588.tour;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.app_1588.R;
import com.zalralor.app_1588.photos.Photos;
import com.zalralor.constants.IntentExtras;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.MoroToast;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroButton;
import com.zalralor.views.ProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TourPhotos extends AbstractListFragment implements AdapterView.OnItemClickListener {
	
	/**
	 * Photo rows from the last TourPhotosModel; empty until the first callback, and its size
	 * drives the summary text and the click behavior.
	 */
	private List<DataRow> items = new ArrayList<DataRow>();
	
	private TourPhotosListAdapter listAdapter;
	
	public static final String TAG = TourPhotos.class.getName();
	private String id;
	/**
	 * True only when the stored age_gate preference equals "passed"; gates the header contents and
	 * the add-photo dialog.
	 */
	private boolean ageVerified;
	
	private LinearLayout header;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach( activity );
		ageVerified= "passed".equals( prefMan.getString("age_gate") );
		id = extras.getString( IntentExtras.get("id") );
		
		listAdapter = new TourPhotosListAdapter( getActivity() );
		listAdapter.setListHasBackground( hasBackgroundImage() );
	}
	
	public void getItems(boolean isFresh) {
		progress.setVisibility( View.VISIBLE );
		serviceUrl = confMan.getTourPhotosUrl( id );
		// getFreshData is used when isFresh is true and getData otherwise; both name this fragment
		// as the callback under the "TourPhotos" key.
		if (isFresh)
			DataAccess.newInstance( ).getFreshData( serviceUrl, "TourPhotos", this,null );
		else
			DataAccess.newInstance().getData( serviceUrl, "TourPhotos", this );
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.tour_tab_detail, container, false);
		progress = (ProgressView) this.view.findViewById(R.id.progress_component_large);
		Activity parent = getActivity();
		
		header = new LinearLayout( getActivity() );
		// Without age verification the header stays an empty LinearLayout, which is still added to
		// the list.
		if(ageVerified){
			int p8 = Utils.pix( 8 );
			header.setPadding( p8, p8, p8, p8 );
			TextView headerText = new TextView( parent );
			ViewBuilder.titleText( headerText, getString( R.string.share_photo_from_this_show ) );
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
			// Weight 1 lets the text take the row's spare width, so the button sits at the end.
			params.weight = 1;
			header.addView(headerText, params);
			
			MoroButton takePhoto = new MoroButton( parent );
			ViewBuilder.button( takePhoto, getString( R.string.add_a_photo ), new TakePhotoButtonRunnable() );
			takePhoto.setHeight( Utils.pix( 45 ) );
			takePhoto.setMinWidth( Utils.pix( 100 ) );
			header.addView( takePhoto );
		}
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated( savedInstanceState );
		lv = getListView();
		// The header is added before ViewBuilder.listView sets the adapter, because older Android
		// list views reject headers added after an adapter.
		lv.addHeaderView( header );
		lv.setHeaderDividersEnabled( true );
		ViewBuilder.listView( lv, listAdapter, this, hasBackgroundImage(), true );
		lv.setOnItemClickListener( this );
	
		// The initial load uses getData, not the fresh path.
		getItems( false );
	}
	
	@Override
	public boolean hasBackgroundImage() {
		// Requires the hosting activity to be a TourDetail; any other host throws
		// ClassCastException here, already from onAttach.
		TourDetail parent = (TourDetail) getActivity();
		return parent.hasBackgroundImage();	
	};
	
	/**
	 * Callback for data fetched runnable
	 */
	private Runnable photosReady = new Runnable() {
		public void run() {
			// The callback may arrive after the fragment is detached, when getString would throw,
			// so nothing is updated then.
			if (isAdded()) {
				ArrayList<DataRow> result = new ArrayList<DataRow>();
				
				String photos;
				// Examples: 1 item gives "1 " plus photo_added; 3 items give "3 " plus
				// photos_added; 0 items with age verification give "0 " plus photos_added, " - "
				// and add_first.
				if(items.size() == 1)
					photos = getString( R.string.photo_added );
				else{
					photos = getString( R.string.photos_added );
					if(items.size() == 0 && ageVerified)
						photos = Strings.build(photos," - ", getString( R.string.add_first ));
				}
				
				// The single row holds only a K_CAPTION value, which TourPhotosListAdapter reads
				// as the row text.
				DataRow msg = new DataRow(
					Arrays.asList(getString(R.string.K_CAPTION)),
					Arrays.asList(Strings.build(String.valueOf(items.size())," ",photos))
				);

				result.add(msg);
				
				listAdapter.setItems( result );
				progress.setVisibility( View.GONE );
			}
		}
	};
	
	
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility( View.GONE );
		}
	};
	
	/**
	 * Callback for request data from service
	 */
	@Override
	public void onDataError(Exception e) {
		handler.post( error );
	}

	@Override
	public void onDataReady(Object data) {
		// The cast assumes the "TourPhotos" request yields a TourPhotosModel; items is replaced
		// before posting so photosReady counts the new list.
		TourPhotosModel dataModel = (TourPhotosModel) data;
		items  = dataModel.getData();
		handler.post( photosReady );
	}
	
	private class TakePhotoButtonRunnable implements Runnable{
		@Override
		public void run() {
			
			// The offline check comes first, so the toast shows even for users without age
			// verification.
			if(!Utils.isNetworkUp())
				MoroToast.makeText( R.string.not_available_offline , Toast.LENGTH_SHORT, MoroToast.BOTTOM);
			else if(ageVerified)
				getActivity().showDialog( 2 );
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
		// Position 0 is the header, so 1 is the summary row.
		if(position == 1) {
			if (items.size() > 0) {
				Intent intent = new Intent( context, Photos.class);
				intent.putExtra( IntentExtras.get("initiator"), "TourPhotos" );
				intent.putExtra( IntentExtras.get("showId"), this.id);
				getActivity().startActivity(intent);
			} else {
				if(ageVerified)
					getActivity().showDialog( 2 );
			}
		} 
	}
	
	@Override
	protected String getShareType(){
		return "show";
	}

	
}
