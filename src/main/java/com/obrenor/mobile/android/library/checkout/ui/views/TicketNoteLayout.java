/*
 * Panel with a title and a list of sale-date rows, each row a TicketContentNoteLayout appended to
 * an inner content layout. Callers set the title and its visibility, clear rows with
 * removeAllTicketInfo, and add rows with either addTicketInfo overload. The two-argument form
 * hides the row's second line, while the three-argument form fills it with the end date. Theme
 * colours are applied only when updateCustomUI is called.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.resource.TmBackgroundResource;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;

public class TicketNoteLayout extends LinearLayout {
    TextView titleTv;
    Context context;
    LinearLayout contentLayout;

    /**
     * Built from code, this constructor uses the odd-row background, while the attribute
     * constructor below uses the even-row one.
     */
    public TicketNoteLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tm_view_no_ticket, this);
        setBackgroundResource(TmBackgroundResource.BG_ODD);
        // The rows created in addTicketInfo are built with this stored context.
        this.context = context;
    }

    public TicketNoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tm_view_no_ticket, this);
        setBackgroundResource(TmBackgroundResource.BG_EVEN);
        this.context = context;
    }

    public void setTitleVisibility(int visibility) {
        getTitleTextview().setVisibility(visibility);
    }

    public void setTitle(String text, int visibility) {
        getTitleTextview().setText(text);
        setTitleVisibility(visibility);
    }

    private TextView getTitleTextview() {
        if (titleTv == null) titleTv = (TextView) findViewById(R.id.title);
        return titleTv;
    }

    private LinearLayout getContentLayout() {
        if (contentLayout == null) contentLayout = (LinearLayout) findViewById(R.id.contentlayout);
        return contentLayout;
    }

    /**
     * Removes every row added by either addTicketInfo overload, leaving an empty list for new
     * rows.
     */
    public void removeAllTicketInfo() {
        getContentLayout().removeAllViews();
    }

    public void addTicketInfo(String onsaleLabel, String onSaleDate) {
        System.out.println("TicketNoteLayout addTicketInfo2()");
        TicketContentNoteLayout view = new TicketContentNoteLayout(context);
        view.setSubTitle(onsaleLabel);
        view.setContentText(onSaleDate);
        //No sale end date, so the second line stays hidden
        view.getContentTextview2().setVisibility(View.GONE);

        getContentLayout().addView(view);
    }

    /**
     * Each call appends a new row after the existing ones; nothing checks for repeated dates, so
     * clear the rows first when refilling.
     */
    public void addTicketInfo(String onsaleLabel, String onSaleDate, String saleEndDate) {
        System.out.println("TicketNoteLayout addTicketInfo3()");
        TicketContentNoteLayout view = new TicketContentNoteLayout(context);
        view.setSubTitle(onsaleLabel);
        view.setContentText(onSaleDate);
        view.setContentText2(saleEndDate);
        getContentLayout().addView(view);
    }

    /**
     * Applies the alternate odd background to the root container and the bold global text colour
     * to the title; rows are not restyled here.
     */
    public void updateCustomUI() {
        LinearLayout ll = (LinearLayout) findViewById(R.id.ticketnotelayout);
        UIFactory.updateBackground(ll, UICompontentType.TM_BACKGROUND_ALT_ODD);

        UIFactory.updateTextColor(getTitleTextview(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
    }
}
