/*
 * Row view with a subtitle and two content lines, inflated from the ticket content note layout.
 * Setters write text through getters that find each text view by id on first use and cache it. The
 * two content getters are public so a caller can change a line's visibility, as the ticket note
 * view does to hide the second line.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.mobile.android.library.R;

public class TicketContentNoteLayout extends LinearLayout {
    TextView subTitleTv;
    TextView contentTv;
    TextView contentTv2;

    public TicketContentNoteLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tm_view_ticket_content_note, this);
    }

    public TicketContentNoteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tm_view_ticket_content_note, this);
    }

    public void setSubTitle(String text) {
        getSubTitleTextview().setText(text);
    }

    public void setContentText(String text) {
        getContentTextview().setText(text);
    }

    public void setContentText2(String text) {
        getContentTextview2().setText(text);
    }

    private TextView getSubTitleTextview() {
        if (subTitleTv == null) subTitleTv = (TextView) findViewById(R.id.subtitle);
        return subTitleTv;
    }

    public TextView getContentTextview() {
        if (contentTv == null) contentTv = (TextView) findViewById(R.id.content);
        return contentTv;
    }

    /**
     * Cached after the first lookup, like the other two getters.
     */
    public TextView getContentTextview2() {
        if (contentTv2 == null) contentTv2 = (TextView) findViewById(R.id.content2);
        return contentTv2;
    }

}
