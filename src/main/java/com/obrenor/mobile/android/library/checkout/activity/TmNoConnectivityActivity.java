/*
 * Shows a static no-connectivity message built in code from an InfoView, and applies the theme's
 * backgrounds and text colours to that view's parts.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.InfoView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmNoConnectivityActivity extends TmAbstractActivity {
    private static Logger logger = LoggerFactory.getLogger(TmNoConnectivityActivity.class);

    @Override
    public void onCreated(Bundle savedInstanceState) {
        // The screen is built from an InfoView instead of a layout resource, and its main and sub
        // text are set before it becomes the content view.
        InfoView view = new InfoView(this);
        view.getMainTextView().setText(getString(R.string.tm_no_connectivity_main_text));
        view.getSubTextView().setText(getString(R.string.tm_no_connectivity_sub_text));

        setContentView(view);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!TmToolkitCheckout.isConnected()) {
        }
    }
    
    @Override
    protected void cancelRequest() {
    }
    
	@Override
	protected void onUpdateCustomUI() {
        // findViewById searches the content view, which is only the InfoView, so each id here must
        // belong to views inside it.
        LinearLayout bgLayout = (LinearLayout) findViewById(R.id.view_info);
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND_ALT_EVEN);
        bgLayout = (LinearLayout) findViewById(R.id.LinearLayout01);
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND_INSET);

        TextView tv = (TextView) findViewById(R.id.info_view_main_textview);
		UIFactory.updateTextColor(tv, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        tv = (TextView) findViewById(R.id.info_view_sub_textview);
		UIFactory.updateTextColor(tv, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	}
}
