/*
 * Header text view for the title bar that fills its parent. It inflates the title bar text layout
 * and gives itself match-parent width and height. On first access to its text view, it applies the
 * Helvetica typeface and the text style given to the constructor.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

public class TitleBarTextLayout extends LinearLayout {

    private int textStyle = -1;
    private TextView textview;

    public TitleBarTextLayout(Context context, int style) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tm_view_titlebar_text, this);
        // Set on itself so the params travel with the view when TitleBarLayout adds it to the
        // centre area.
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.textStyle = style;
    }

    public TextView getTextView() {
        if (textview == null) {
            textview = (TextView) findViewById(R.id.subtabbutton_textview);
            TmToolkitCheckout.applyHelveticaTypeface(textview, true);
            textview.setTextAppearance(getContext(), textStyle);
        }
        return textview;
    }

    public void setText(String text) {
        getTextView().setText(text);
    }
}
