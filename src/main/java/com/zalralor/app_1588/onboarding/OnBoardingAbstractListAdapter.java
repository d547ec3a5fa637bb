/*
 * Base class for onboarding list adapters that builds boxed rows, each with an icon, a title and
 * an optional checkbox. The five-argument overload delegates to the six-argument one with the
 * checkbox left hidden. Each call inflates a fresh `action_row` layout, stores a new holder as its
 * tag and applies padding that depends on the row position. It also applies a themed box
 * background chosen by `togglable`, themed text and a checkbox that starts checked.
 */
package com.zalralor.app_1588.onboarding;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.ActionRowViewHolder;

abstract class OnBoardingAbstractListAdapter extends AbstractListAdapter {

	static final String TAG = OnBoardingAbstractListAdapter.class.getName();

	OnBoardingAbstractListAdapter(final Activity activity) {
		super(activity);
	}

	/**
	 * @param position
	 * @param parent
	 * @param iconResId
	 * @param txtResId
	 * @param togglable
	 * @return A View that has a boxed look to it.
	 */
	View createMediaBox(final int position, final ViewGroup parent, final int iconResId, final int txtResId, final boolean togglable) {
		return createMediaBox(position, parent, iconResId, txtResId, togglable, false);
	}

	/**
	 * @param position
	 * @param parent
	 * @param iconResId
	 * @param txtResId
	 * @param togglable
	 * @param showCheckBox
	 * @return A View that has a boxed look to it.
	 */
	View createMediaBox(final int position, final ViewGroup parent, final int iconResId, final int txtResId, final boolean togglable, final boolean showCheckBox) {

		final View wrapper = mInflater.inflate(R.layout.action_row, parent, false);

		final ActionRowViewHolder holder = new ActionRowViewHolder();
		// Set to false on every row built here.
		holder.parentHasBackground = false;
		wrapper.setTag(holder);
		
		final int px10 = Utils.pix(10);
		final int px8 = Utils.pix(8);
		final int px7 = Utils.pix(7);

		// Only the first row gets top padding; later rows have zero top padding and are separated
		// by the bottom padding of the row above. With three rows, only row 0 has 10-unit top
		// padding.
		if (position > 0) {
			wrapper.setPadding(px10, 0, px10, px8);
		} else {
			wrapper.setPadding(px10, px10, px10, px8);
		}

		holder.contentWrapper = (RelativeLayout) wrapper.findViewById(R.id.action_row_wrapper);
		// The `togglable` flag is passed through so the theme factory can choose the box drawable.
		holder.contentWrapper.setBackgroundDrawable(ThemeManager.FACTORY.newMediaBox(togglable));
		holder.contentWrapper.setPadding(px10, px7, Utils.pix(4), px7);
		// The 55-unit minimum height keeps short one-line rows at the same box height.
		holder.contentWrapper.setMinimumHeight(Utils.pix(55));

		holder.actionIcon = (ImageView) wrapper.findViewById(R.id.action_icon);
		holder.actionIcon.setVisibility(View.VISIBLE);
		holder.actionIcon.setImageResource(iconResId);

		holder.actionText = (TextView) wrapper.findViewById(R.id.action_text);
		ViewBuilder.titleText(holder.actionText, getString(txtResId));
		holder.actionText.setTypeface(Typeface.DEFAULT);
		holder.actionText.setTextColor(ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR));

		holder.actionCheckBox = (CheckBox) wrapper.findViewById(R.id.action_checkbox);
		ViewBuilder.checkBox(holder.actionCheckBox);
		// The checkbox starts checked and ignores direct taps. It is made visible only when
		// `showCheckBox` is true; otherwise it keeps the layout's own visibility.
		holder.actionCheckBox.setChecked(true);
		holder.actionCheckBox.setClickable(false);

		if (showCheckBox) {
			holder.actionCheckBox.setVisibility(View.VISIBLE);
		}

		return wrapper;
	}
}
