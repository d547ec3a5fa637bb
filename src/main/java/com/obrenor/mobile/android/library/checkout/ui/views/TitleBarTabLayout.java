/*
 * Single title bar tab whose background depends on its position (left, centre or right) and on
 * whether it is selected. setSelected stores the flag in this class's own field and redraws
 * through updateDisplay. updateDisplay enables the text only when selected and picks the matching
 * background from TitleBarTabResource. The text view is found on first access, when it also gets
 * the typeface and the style passed to the constructor.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.tmcheckout.resource.TitleBarTabResource;

public class TitleBarTabLayout extends LinearLayout {
    public static final int LAYOUT_BACKGROUND_TYPE_NONE = 0;
    public static final int LAYOUT_BACKGROUND_LEFT = 1;
    public static final int LAYOUT_BACKGROUND_CENTER = 2;
    public static final int LAYOUT_BACKGROUND_RIGHT = 3;
    /**
     * Replaced by the constructor argument; 0 turns off all background handling in updateDisplay.
     */
    private int layoutBackgroundType = -1;

    private int textStyle;
    private TextView textview;
    private boolean selected;


    public TitleBarTabLayout(Context context, int layoutBackgroundType, int style) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tm_view_title_bar_tab, this);
        this.layoutBackgroundType = layoutBackgroundType;
        this.textStyle = style;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        // Keeps selection in this field without calling the superclass, so isSelected reports only
        // the value last passed here.
        this.selected = selected;
        updateDisplay();
    }

    public TextView getTextView() {
        if (textview == null) {
            textview = (TextView) findViewById(R.id.subtabbutton_textview);
            TmToolkitCheckout.applyHelveticaTypeface(textview, true);
            // Applied once, when the view is first fetched; textStyle is already set by then
            // because the constructor stores it.
            textview.setTextAppearance(getContext(), textStyle);
        }
        return textview;
    }

    public void setText(String text) {
        getTextView().setText(text);
    }

    private void updateDisplay() {
        if (layoutBackgroundType != LAYOUT_BACKGROUND_TYPE_NONE) {
            getTextView().setEnabled(selected);
            setBackground(getBackgroundDrawable(selected));
        }
    }

    /**
     * Overload that takes a resource id. The drawable goes on the inner text view, not on this
     * layout, and padding is zeroed and gravity centred on both.
     */
    public void setBackground(int rid) {
        getTextView().setBackgroundResource(rid);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER);
        getTextView().setPadding(0, 0, 0, 0);
        getTextView().setGravity(Gravity.CENTER);
    }

    /**
     * Maps position and state to a drawable; for example, an unselected centre tab gets
     * BACKGROUND_UNSELECTED_MID. Any type outside the three positions returns -1.
     */
    private int getBackgroundDrawable(boolean selected) {
        int rid = -1;
        switch (layoutBackgroundType) {
            case LAYOUT_BACKGROUND_LEFT:
                if (selected) {
                    rid = TitleBarTabResource.BACKGROUND_SELECTED_LEFT;
                } else {
                    rid = TitleBarTabResource.BACKGROUND_UNSELECTED_LEFT;
                }
                break;
            case LAYOUT_BACKGROUND_CENTER:
                if (selected) {
                    rid = TitleBarTabResource.BACKGROUND_SELECTED_MID;
                } else {
                    rid = TitleBarTabResource.BACKGROUND_UNSELECTED_MID;
                }
                break;
            case LAYOUT_BACKGROUND_RIGHT:
                if (selected) {
                    rid = TitleBarTabResource.BACKGROUND_SELECTED_RIGHT;
                } else {
                    rid = TitleBarTabResource.BACKGROUND_UNSELECTED_RIGHT;
                }
                break;
        }
        return rid;
    }
}
