/*
 * Ticket detail card that shows a title above a list of charge rows, each a TicketItemLayout. Both
 * constructors store the context, inflate the detail layout and run initView. initView finds the
 * title and the charge container and, only when a custom theme exists, applies the inset
 * background and the bold global text colour. Callers clear rows with removeAllChargesInfo and
 * append them with addTicketCharges.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TicketsDetailLayout extends LinearLayout {
	private static Logger logger = LoggerFactory.getLogger(TicketsDetailLayout.class);
    private Context context;
    private TextView textTicketTitle;
    private TicketItemLayout ticketItemAdditionalTaxes;
    private TicketItemLayout ticketItemConvenienceCharge;
    private LinearLayout contentLayout;

    public TicketsDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tm_view_ticket_detail, this);
        initView();
    }

    public TicketsDetailLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tm_view_ticket_detail, this);
        initView();
    }

    /**
     * initView already fills contentLayout, so this lookup runs only if the field is still null.
     */
    private LinearLayout getContentLayout() {
        if (contentLayout == null)
            contentLayout = (LinearLayout) findViewById(R.id.chargesContentlayout);
        return contentLayout;
    }

    public void removeAllChargesInfo() {
        getContentLayout().removeAllViews();
    }

    /**
     * The resource id and price go straight to setContent, so a non-positive id or a null price
     * leaves that label at its layout default; two calls add two rows, in call order.
     */
    public void addTicketCharges(int chargeTypeRes, String chargePrice) {
        TicketItemLayout view = new TicketItemLayout(context);
        view.setContent(chargeTypeRes, chargePrice);
        getContentLayout().addView(view);
    }

    /**
     * A null title is ignored and the current text is kept.
     */
    public void setTicketTitle(String title) {
        if (title != null)
            textTicketTitle.setText(title);
    }

    private void initView() {
        textTicketTitle = (TextView) findViewById(R.id.ticket_type_label);
        TmToolkitCheckout.applyHelveticaTypeface(textTicketTitle, true);
        contentLayout = (LinearLayout) findViewById(R.id.chargesContentlayout);

        if (UIFactory.hasCustomTheme()) {
            LinearLayout bgLayout = (LinearLayout) findViewById(R.id.ticketDetailLayout);
            UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND_INSET);

            UIFactory.updateTextColor(textTicketTitle, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        }
    }
}
