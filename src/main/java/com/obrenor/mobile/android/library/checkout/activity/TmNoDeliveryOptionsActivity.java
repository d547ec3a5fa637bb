/*
 * Shows a screen telling the user that no delivery method is available, along with a venue phone
 * number they can call. onCreated sets up the content view, writes the number formatted by
 * TmToolkitCheckout into its text field, then wires the back button. onUpdateCustomUI applies
 * UIFactory backgrounds, text colours and button styles to views in the same layout. The back
 * button is looked up once and cached, and both initUI and onClick reach it through getBackButton.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

/**
 * This Activity notifies the user that there are no delivery options for the given
 * tickets purchased. We include a TM Remediation number so that the user can call
 * and get help with fixing the problem
 */
public class TmNoDeliveryOptionsActivity extends TmAbstractActivity implements View.OnClickListener {


    /**
     * Cached back button, null until getBackButton first runs; onCreated triggers that through
     * initUI.
     */
    private Button btnBack;

    @Override
    public void onCreated(Bundle savedInstanceState) {

        LayoutInflater li = LayoutInflater.from(getApplicationContext());
        View contentView = findViewById(R.layout.tm_activity_no_delivery_options);

        // If the lookup finds nothing, the layout is inflated with no parent view and used as the
        // whole content view.
        if (contentView == null) {
            contentView = li.inflate(R.layout.tm_activity_no_delivery_options, null);
        }

        // The content view must be set before the lookups below, otherwise findViewById returns
        // null and setText throws.
        this.setContentView(contentView);

        // Set our TM Remediation number here
        String remediationNumber = TmToolkitCheckout.formatPhoneNumber(TmToolkitCheckout.getSingleVenuePhoneNumber());
        // The same remediation field is given its theme colour again in onUpdateCustomUI.
        TextView remediationNumberView = (TextView) findViewById(R.id.nodeliveryoptions_remediation_number);
        remediationNumberView.setText(remediationNumber);

        // Runs after setContentView so that getBackButton can find back_button in the new layout.
        this.initUI();

    }

    private void initUI() {
        getBackButton();
    }

    /**
     * On the first call it finds back_button and registers this activity as its click listener,
     * then caches it; later calls return the cached button. Calling it before the content view is
     * set makes setOnClickListener throw.
     */
    public Button getBackButton() {
        if (this.btnBack == null) {
            this.btnBack = (Button) findViewById(R.id.back_button);
            this.btnBack.setOnClickListener(this);
        }
        return btnBack;
    }

    @Override
    public void onClick(View v) {

        // Compares by reference against the cached button, so clicks from any other view are
        // ignored.
        if (v == getBackButton()) {
            // This class does not override onBackPressed, so this runs the same back handling as
            // the system back key.
            super.onBackPressed();
        }
    }


	/**
	 * There is no pending request on this screen, so there is nothing to cancel.
	 */
	@Override
	protected void cancelRequest() {
	}

    /**
     * Each view is looked up by id on every call; an id that is not in the current layout hands
     * null to UIFactory. Navigation labels get bold navigation colour, message texts get plain
     * global colour, and the back button gets the neutral style.
     */
    @Override
    protected void onUpdateCustomUI() {

        LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_no_delivery_layout);
        UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.background_navigation_layout);
        UIFactory.updateBackground(linearLayout, UICompontentType.TM_BACKGROUND_SUMMARY);

        TextView labelSearchingForTickets = (TextView) findViewById(R.id.searching_label);
        UIFactory.updateTextColor(labelSearchingForTickets, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        UIFactory.updateTextColor(textView1, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        final LinearLayout insetBackground = (LinearLayout) findViewById(R.id.LinearLayout01);
        UIFactory.updateBackground(insetBackground, UICompontentType.TM_BACKGROUND_INSET);

        TextView msgTickets = (TextView) findViewById(R.id.nodeliveryoptions_msg);
        UIFactory.updateTextColor(msgTickets, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView msgErrorTxt = (TextView) findViewById(R.id.nodeliveryoptions_remediation_label);
        UIFactory.updateTextColor(msgErrorTxt, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView msgErrorNum = (TextView) findViewById(R.id.nodeliveryoptions_remediation_number);
        UIFactory.updateTextColor(msgErrorNum, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        Button backButton = (Button) findViewById(R.id.back_button);
        UIFactory.updateButton(backButton, UICompontentType.TM_BUTTON_NEUTRAL);

    }

}
