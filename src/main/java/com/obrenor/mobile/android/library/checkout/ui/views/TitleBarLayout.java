/*
 * Title bar with a centre area that holds either a header text or a row of tabs, flanked by left
 * and right image and text buttons. The centre area is one LinearLayout. The first time setText
 * needs it, a single TitleBarTextLayout replaces whatever was there, while the add-tab methods
 * append tabs in call order. clearLayout empties the centre, forgets the header view, and hides
 * all four buttons after removing their click listeners, so a screen can reset the bar before
 * setting it up again. Each child lookup is cached after its first findViewById.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;

public class TitleBarLayout extends LinearLayout {
    private Context context;
    private TitleBarTextLayout textview;
    private LinearLayout tabLayout;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private Button leftTextButton;
    private Button rightTextButton;

    public TitleBarLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tm_view_titlebar_tab, this);
    }

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tm_view_titlebar_tab, this);
    }

    /**
     * On first use this clears the centre area before adding the header, so tabs added earlier
     * disappear. After that, later calls reuse the header, and tabs added afterwards sit beside
     * it.
     */
    private TitleBarTextLayout getText() throws Exception {
        if (textview == null) {
            textview = createTextView();
            getLayout().removeAllViews();
            getLayout().addView(textview);
        }
        return textview;
    }

    public void clearLayout() {
        getLayout().removeAllViews();
        // Dropping the reference makes the next setText build a fresh header, because the old one
        // has just been removed from the layout.
        textview = null;

        getImageButtonLeft().setOnClickListener(null);
        getImageButtonRight().setOnClickListener(null);
        getTextButtonLeft().setOnClickListener(null);
        getTextButtonRight().setOnClickListener(null);

        // Image buttons become INVISIBLE and still take up space, while the text buttons become
        // GONE and take none.
        getImageButtonLeft().setVisibility(View.INVISIBLE);
        getImageButtonRight().setVisibility(View.INVISIBLE);
        getTextButtonLeft().setVisibility(View.GONE);
        getTextButtonRight().setVisibility(View.GONE);
    }

    /**
     * Any exception from building or updating the header is printed and swallowed, so the caller
     * never sees a failure.
     */
    public void setText(String header) {
        try {
            getText().setText(header);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private TitleBarTextLayout createTextView() {
        TitleBarTextLayout view = new TitleBarTextLayout(context, R.style.tm_background_title_bar_header);
        return view;
    }

    /**
     * Tabs start unselected, and the caller selects one by calling setSelected on the returned
     * view. The centre tab uses a different text style from the first and last tabs.
     */
    public TitleBarTabLayout addCenterTab(String text) {
        TitleBarTabLayout view = new TitleBarTabLayout(this.context, TitleBarTabLayout.LAYOUT_BACKGROUND_CENTER, R.style.tm_title_bar_tab_textview);
        getLayout().addView(view);
        view.setSelected(false);
        view.setText(text);
        return view;
    }

    public TitleBarTabLayout addFirstTab(String text) {
        TitleBarTabLayout view = new TitleBarTabLayout(this.context, TitleBarTabLayout.LAYOUT_BACKGROUND_LEFT, R.style.tm_title_bar_tab_text);
        getLayout().addView(view);
        view.setSelected(false);
        view.setText(text);
        return view;
    }

    public TitleBarTabLayout addLastTab(String text) {
        TitleBarTabLayout view = new TitleBarTabLayout(this.context, TitleBarTabLayout.LAYOUT_BACKGROUND_RIGHT, R.style.tm_title_bar_tab_text);
        getLayout().addView(view);
        view.setSelected(false);
        view.setText(text);
        return view;
    }

    public ImageButton getImageButtonRight() {
        if (rightImageButton == null) {
            rightImageButton = (ImageButton) findViewById(R.id.image_button_right);
        }
        return rightImageButton;
    }

    public ImageButton getImageButtonLeft() {
        if (leftImageButton == null) {
            leftImageButton = (ImageButton) findViewById(R.id.image_button_left);
        }
        return leftImageButton;
    }

    public Button getTextButtonRight() {
        if (rightTextButton == null) {
            rightTextButton = (Button) findViewById(R.id.text_button_right);
            TmToolkitCheckout.applyHelveticaTypeface(rightTextButton, true);
        }
        return rightTextButton;
    }

    public Button getTextButtonLeft() {
        if (leftTextButton == null) {
            leftTextButton = (Button) findViewById(R.id.text_button_left);
            TmToolkitCheckout.applyHelveticaTypeface(leftTextButton, true);
        }
        return leftTextButton;
    }


    /**
     * Gravity is set only when the container is first found, which centres whatever the centre
     * area later holds.
     */
    public LinearLayout getLayout() {
        if (tabLayout == null) {
            tabLayout = (LinearLayout) findViewById(R.id.tablayout);
            tabLayout.setGravity(Gravity.CENTER);
        }

        return tabLayout;
    }
}
