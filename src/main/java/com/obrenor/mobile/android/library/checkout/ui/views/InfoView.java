/*
 * Compound view that inflates the info layout into itself and hands out its main and sub text
 * views. Each getter finds its view by id only on the first call and applies the Helvetica
 * typeface at that point. It then caches the view, so the typeface is applied once however often
 * the getter is called.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

public class InfoView extends LinearLayout {
    private TextView mainTextView;
    private TextView subTextView;
    private ImageView backgroundImageView;
    private Context context;

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tm_view_info, this);
    }

    public InfoView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tm_view_info, this);
    }

    /**
     * Returns the cached view after the first lookup, and the lookup can only find the view after
     * a constructor has inflated the layout.
     */
    public TextView getMainTextView() {
        if (mainTextView == null) {
            mainTextView = (TextView) findViewById(R.id.info_view_main_textview);
            TmToolkitCheckout.applyHelveticaTypeface(mainTextView, true);
        }
        return mainTextView;
    }

    public TextView getSubTextView() {
        if (subTextView == null) {
            subTextView = (TextView) findViewById(R.id.info_view_sub_textview);
            TmToolkitCheckout.applyHelveticaTypeface(subTextView, false);
        }
        return subTextView;
    }
}
