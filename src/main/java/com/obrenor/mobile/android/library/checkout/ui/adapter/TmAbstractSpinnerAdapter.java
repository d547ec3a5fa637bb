/*
 * Base adapter for spinners whose rows are single lines of text. Subclasses supply only
 * getTextAtPosition; the closed spinner view and the drop-down rows are both built here from one
 * shared inflater. When a custom theme is active, the text gets the bold link colour. Drop-down
 * rows also get alternating backgrounds, taken from the theme or otherwise from
 * TmBackgroundResource.
 */
package com.obrenor.mobile.android.library.checkout.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.resource.TmBackgroundResource;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

import java.util.List;

public abstract class TmAbstractSpinnerAdapter<T> extends
        TmAbstractListAdapter<T> {

    /**
     * Created once from the constructor's context and reused for every row this adapter inflates.
     */
    private LayoutInflater layoutInflater;

    public TmAbstractSpinnerAdapter(Context ctx, List<T> data) {
        super(ctx, data);

        layoutInflater = LayoutInflater.from(ctx);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;

        // A recycled row is reused when one is given. Only a new row is inflated, and it is
        // inflated with no parent.
        if(ret == null) {
            ret = layoutInflater.inflate(R.layout.tm_view_spinner_row, null);
        }

        // Both row layouts must contain a TextView with the platform id text1, because the cast
        // and setText depend on it.
        TextView tv = (TextView)ret.findViewById(android.R.id.text1);

        if (UIFactory.hasCustomTheme()) {
        	UIFactory.updateTextColor(tv, FontColor.LINK_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        }
        
        TmToolkitCheckout.applyHelveticaTypeface(tv, true);
        
        tv.setText(getTextAtPosition(position));

        return ret;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View ret = convertView;

        if(ret == null) {
            ret = layoutInflater.inflate(R.layout.tm_view_spinner_row_dropdown, null);
        }

        TextView tv = (TextView)ret.findViewById(android.R.id.text1);
        
        TmToolkitCheckout.applyHelveticaTypeface(tv, true);
        
        tv.setText(getTextAtPosition(position));
        
        // Position 0 counts as the first, odd row: positions 0, 2 and 4 get the ODD background and
        // positions 1 and 3 get the EVEN one.
        if (UIFactory.hasCustomTheme()) {
        	 UIFactory.updateTextColor(tv, FontColor.LINK_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
             UIFactory.updateBackground(ret, position % 2 == 0 ? UICompontentType.TM_BACKGROUND_ALT_ODD : UICompontentType.TM_BACKGROUND_ALT_EVEN);
        } else {
        	 ret.setBackgroundResource(position % 2 == 0 ? TmBackgroundResource.BG_ODD : TmBackgroundResource.BG_EVEN);
        }
        
        return ret;
    }

    /**
     * Returns the text shown for the item at position, in both the closed view and the drop-down.
     */
    protected abstract String getTextAtPosition(int position);
}
