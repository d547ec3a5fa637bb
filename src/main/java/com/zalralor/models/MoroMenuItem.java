package com.zalralor.models;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.zalralor.useractions.MoroActionListener;

/**
 * An action bar entry: its title, its icon (a resource or a drawable), the listener it runs and,
 * optionally, a view shown in its place. MenuHelper.addMenuOption sets the menu item it made.
 */
public class MoroMenuItem {

	private String title;
	private int resId;
	private Drawable drawable;
	private MoroActionListener actionListener;
	private View view;
	private MenuItem menuItem;

	public MoroMenuItem(String title, int resId, MoroActionListener actionListener) {
		this.title = title;
		this.resId = resId;
		this.actionListener = actionListener;
	}

	public MoroMenuItem(String title, Drawable drawable, MoroActionListener actionListener) {
		this.title = title;
		this.drawable = drawable;
		this.actionListener = actionListener;
	}

	public String getTitle() {
		return title;
	}

	public int getResId() {
		return resId;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public MoroActionListener getActionListener() {
		return actionListener;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public MenuItem getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(MenuItem menuItem) {
		this.menuItem = menuItem;
	}
}
