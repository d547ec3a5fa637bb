/*
 * Base for click actions that routes menu item clicks, view clicks and list item clicks into one
 * execute() step that each subclass supplies. Subclasses share several pieces of state: a Handler
 * bound to the constructing thread's looper for posting results back from worker threads, the
 * preference store, the hosting activity, and an optional callback. They also share a map from
 * dialog ids to the dialogs they have shown, which dismissDialog looks up by id.
 */
package com.zalralor.useractions;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.zalralor.helpers.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public abstract class MoroActionListener implements MenuItem.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {
	protected Handler handler = new Handler();
	protected PreferenceManager prefMan = PreferenceManager.get();
	protected Map<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
	protected Activity activity;
	protected MoroActionCallback callback;
	
	public MoroActionListener(Activity activity) {
		this.activity = activity;
	}
	
	public MoroActionListener(MoroActionCallback callback, Activity activity) {
		this(activity);
		this.callback = callback;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		execute();
		// Returning false leaves the menu item click unconsumed, so other handling of the item
		// still runs.
		return false;
	}
	
	@Override
	public void onClick(View v) {
		execute();
	}
	
	/**
	 * Defining to implement an AdapterView callback
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		execute();
	}
	
	/**
	 * Ids with no stored dialog are ignored rather than failing.
	 */
	protected void dismissDialog(int dialogId) {
		Dialog d = dialogs.get(dialogId);
		if (d != null) {
			d.dismiss();
		}
	}
	
	protected abstract void execute();
}
