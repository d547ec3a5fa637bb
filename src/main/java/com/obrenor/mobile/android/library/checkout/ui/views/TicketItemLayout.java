/*
 * One line of a ticket breakdown that pairs a type label with a price label. Both constructors
 * inflate the ticket item layout and then run initView. initView finds the two text views, applies
 * the Helvetica typeface to each, and sets both to the alternate text colour in plain style;
 * setContent then fills them.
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
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TicketItemLayout extends LinearLayout {
	private static Logger logger = LoggerFactory.getLogger(TicketItemLayout.class);
    private Context context;
    private TextView textTypeLabel;
    private TextView textPriceLabel;

    public TicketItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tm_view_ticket_item, this);
        initView();
    }

    public TicketItemLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tm_view_ticket_item, this);
        initView();
    }

    /**
     * A typeRes of 0 or below is skipped, and so is a null priceLabel, so those calls keep the
     * text already shown; for example, setContent(0, "$10") changes only the price.
     */
    public void setContent(int typeRes, String priceLabel) {
        if (typeRes > 0)
            textTypeLabel.setText(typeRes);
        if (priceLabel != null) {
            textPriceLabel.setText(priceLabel);
        }
    }

    /**
     * Must run after inflation, because findViewById searches the children that the inflate call
     * has just added.
     */
    private void initView() {
        textTypeLabel = (TextView) findViewById(R.id.ticket_type_label);
        TmToolkitCheckout.applyHelveticaTypeface(textTypeLabel, true);

        textPriceLabel = (TextView) findViewById(R.id.ticket_price_label);
        TmToolkitCheckout.applyHelveticaTypeface(textPriceLabel, false);

        UIFactory.updateTextColor(textTypeLabel, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(textPriceLabel, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
    }
}
