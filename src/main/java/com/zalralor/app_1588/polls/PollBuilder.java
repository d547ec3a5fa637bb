/*
 * Static helpers style the poll screens' widgets with theme colors and drawables. Two of them set
 * up the option ListView and the result ExpandableListView. Two others fill a row through the view
 * holder already stored in its tag. The drawable factories build the row background and the
 * clipped progress fill that PollResultsProgressView puts in as its layers. Each view method
 * changes and returns the object passed in, so calls can be chained.
 */
package com.zalralor.app_1588.polls;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

final class PollBuilder {
    static final String TAG = PollBuilder.class.getName();

    static ListView optionListView(ListView lv, AbstractListAdapter adapter, View headerView) {
        // The divider is cleared before its height is set because ListView.setDivider resets the
        // divider height to the new drawable's intrinsic height; setting the height first would
        // lose the padding value.
        lv.setDivider(null);
        int padding = Utils.pix(10);
        lv.setPadding(Utils.pix(20), padding, Utils.pix(20), padding);
        lv.setDividerHeight(padding);
        lv.setSmoothScrollbarEnabled(true);
        lv.setScrollbarFadingEnabled(true);
        lv.setVerticalFadingEdgeEnabled(false);
        
        if (headerView != null) {
            // On older Android releases a header view must be added before setAdapter, which is
            // why this comes first; passing false makes the header unselectable.
            lv.addHeaderView(headerView, null, false);
            lv.setHeaderDividersEnabled(false);
        }
        
        lv.setAdapter(adapter);
        Drawable d = ThemeManager.FACTORY.newTransparentDrawable();
        lv.setSelector(d);
        return lv;
    }

    static ExpandableListView resultListView(ExpandableListView lv, AbstractExpandableListAdapter adapter, View headerView) {
        int padding = Utils.pix(15);
        lv.setPadding(padding, 0, padding, 0);
        Drawable d = ThemeManager.FACTORY.newDividerHorizontal();
        // Groups and children share one divider drawable, and the height of 1 is set afterwards so
        // setDivider's intrinsic height does not replace it.
        lv.setDivider(d);
        lv.setChildDivider(d);
        lv.setDividerHeight(1);
        lv.setSmoothScrollbarEnabled(true);
        lv.setScrollbarFadingEnabled(true);
        lv.setVerticalFadingEdgeEnabled(false);
        
        if (headerView != null) {
            lv.addHeaderView(headerView, null, false);
            lv.setHeaderDividersEnabled(false);
        }
        
        // Returning true consumes group taps, so ExpandableListView never runs its default expand
        // or collapse; with the group indicator removed below, no arrow suggests that a group can
        // toggle.
        lv.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                return true;
            }
        });
        lv.setGroupIndicator(null);
        d = ThemeManager.FACTORY.newTransparentDrawable();
        lv.setSelector(d);
        
        lv.setAdapter(adapter);
        return lv;
    }
    
    static View resultViewRow(View row, String value, String label) {
        // The row must already carry a PollResultsViewHolder as its tag, or this cast throws
        // ClassCastException.
        PollsResultsListAdapter.PollResultsViewHolder holder = (PollsResultsListAdapter.PollResultsViewHolder)row.getTag();
        int textColor = ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR);
        ViewBuilder.bodyText(holder.resultLabel, label);
        holder.resultLabel.setTextColor(textColor);
        
        // The %s%% pattern appends a literal percent sign, so a value of 42 is displayed as 42%.
        ViewBuilder.bodyText(holder.resultValue, Strings.formatString(value, "%s%%", value));
        holder.resultValue.setTextColor(textColor);
        // The same string must parse as an integer: "42" sets progress 42, while "42.5" or an
        // empty string makes Integer.valueOf throw NumberFormatException.
        holder.resultProgress.setProgress(Integer.valueOf(value));
        return row;
    }
    
    static View optionViewRow(View row, String label) {
        PollsOptionsListAdapter.PollOptionViewHolder holder = (PollsOptionsListAdapter.PollOptionViewHolder)row.getTag();
        Drawable d = newRowBackground();
        row.setBackgroundDrawable(d);
        int textColor = ThemeManager.get().getColor(R.string.K_GLOBAL_TEXT_COLOR);
        // The view returned by bodyText is stored back in the holder, so later binds of this row
        // use it.
        holder.label = ViewBuilder.bodyText(holder.label, label);
        holder.label.setTextColor(textColor);
        return row;
    }
    
    static CompoundButton compoundButton(CompoundButton cb) {
        int size = Utils.pix(32);
        cb.setId(android.R.id.checkbox);
        // The button is kept unfocusable so that it does not take focus from its list row, which
        // would stop the list from receiving item clicks.
        cb.setFocusable(false);
        cb.setFocusableInTouchMode(false);
        cb.setWidth(size);
        cb.setHeight(size);
        Drawable d = ThemeManager.FACTORY.newCompoundButtonDrawable();
        cb.setButtonDrawable(d);
        return cb;
    }

    static Drawable newProgressBar() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int color = ThemeManager.get().getColor(R.string.K_ALT_TEXT_COLOR);
        drawable.setColor(color);
        drawable.setAlpha(ThemeManager.TRANSPARENCY_80);
        // The clip shows only the left part of the tinted rectangle, in proportion to the drawable
        // level of 0 to 10000 that ProgressBar derives from progress; at progress 42 of max 100
        // the level is 4200 and 42% of the width is drawn.
        ClipDrawable clip = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        return clip;
    }
    
    static GradientDrawable newRowBackground() {
        // A new drawable is built on every call, so rows and progress bars never share one
        // instance's color or bounds.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        int color = GraphicsHelper.getHighlightColor();
        color = GraphicsHelper.changeAlpha(color, ThemeManager.TRANSPARENCY_90);
        drawable.setColor(color);
        return drawable;
    }
}
