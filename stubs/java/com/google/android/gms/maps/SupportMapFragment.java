/*
 * Stand-in for Google Maps (Google Play services), which no registry serves: a plain renderer that
 * keeps the markers and camera the app sets and draws the markers as dots, with their info windows.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment showing a map. */
public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	/** @return the map, once the fragment is attached to its activity */
	public GoogleMap getMap() {
		if (map == null && getActivity() != null) {
			map = new GoogleMap(getActivity());
		}
		return map;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = getMap().getView();
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}
}
