/*
 * Shows a screen telling the user that no tickets were found, followed by three tips and a back
 * button. onCreated inflates the layout by resource id and then caches the back button, with this
 * activity as its listener. onUpdateCustomUI themes the backgrounds, the navigation labels, the
 * message texts and the tip list through UIFactory. Clicking the back button hands off to the
 * inherited back handling.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

/**
 * Shown when there are no tickets available, to let the user know there are
 * no tickets to display.
 */
public class TmNoTicketsActivity extends TmAbstractActivity implements View.OnClickListener {

    /**
     * Back button cached by getBackButton; stays null until initUI runs from onCreated.
     */
    private Button btnBack;

    @Override
    public void onCreated(Bundle savedInstanceState) {

        // Must come before initUI, because the back button lookup needs this layout to be in
        // place.
        this.setContentView(R.layout.tm_activity_no_tickets_found);

        this.initUI();

    }

    private void initUI() {
        getBackButton();
    }

    /**
     * The first call finds back_button and attaches this activity as its listener, and later calls
     * reuse the cached button. If it is called before setContentView, the lookup returns null and
     * registering the listener throws.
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

        // Reference comparison with the cached button, so only that button triggers back
        // navigation.
        if (v == getBackButton()) {
            // No onBackPressed override exists in this class, so this matches the system back key
            // behaviour.
            super.onBackPressed();
        }
    }

	/**
	 * Nothing is requested from this screen, so the cancel hook does nothing.
	 */
	@Override
	protected void cancelRequest() {
	}


    /**
     * Views are looked up by id on each call; any id missing from this layout would pass null to
     * UIFactory. The outer, navigation and inset backgrounds are themed first, then the texts and
     * the neutral back button.
     */
    @Override
    protected void onUpdateCustomUI() {

        LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_no_tickets_layout);
        UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.background_navigation_layout);
        UIFactory.updateBackground(linearLayout, UICompontentType.TM_BACKGROUND_SUMMARY);

        TextView labelSearchingForTickets = (TextView) findViewById(R.id.searching_label);
        UIFactory.updateTextColor(labelSearchingForTickets, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        TextView textView1 = (TextView) findViewById(R.id.textView1);
        UIFactory.updateTextColor(textView1, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        final LinearLayout insetBackground = (LinearLayout) findViewById(R.id.LinearLayout01);
        UIFactory.updateBackground(insetBackground, UICompontentType.TM_BACKGROUND_INSET);

        TextView msgTickets = (TextView) findViewById(R.id.TextView02);
        UIFactory.updateTextColor(msgTickets, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView msgErrorTxt = (TextView) findViewById(R.id.TextView01);
        UIFactory.updateTextColor(msgErrorTxt, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);


        Button backButton = (Button) findViewById(R.id.back_button);
        UIFactory.updateButton(backButton, UICompontentType.TM_BUTTON_NEUTRAL);


        // This panel gets the same inset background as LinearLayout01.
        final LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.checkout_selected_payment_layout);
        UIFactory.updateBackground(paymentLayout, UICompontentType.TM_BACKGROUND_INSET);

        // The title and the three numbered tip headings use bold global text; each tip's message
        // uses plain global text. For example, tip_one is bold and tip_message_one is plain.
        final TextView noTicketTitle = (TextView) findViewById(R.id.no_ticket_title);
        UIFactory.updateTextColor(noTicketTitle, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        final TextView noTicketTip1 = (TextView) findViewById(R.id.tip_one);
        UIFactory.updateTextColor(noTicketTip1, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        final TextView noTicketTipMsg2 = (TextView) findViewById(R.id.tip_message_one);
        UIFactory.updateTextColor(noTicketTipMsg2, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        final TextView noTicketTip2 = (TextView) findViewById(R.id.tip_two);
        UIFactory.updateTextColor(noTicketTip2, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        final TextView noTicketTipMsg3 = (TextView) findViewById(R.id.tip_message_two);
        UIFactory.updateTextColor(noTicketTipMsg3, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        final TextView noTicketTip3 = (TextView) findViewById(R.id.tip_three);
        UIFactory.updateTextColor(noTicketTip3, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        final TextView noTicketTipMsg4 = (TextView) findViewById(R.id.tip_message_three);
        UIFactory.updateTextColor(noTicketTipMsg4, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

    }


}
