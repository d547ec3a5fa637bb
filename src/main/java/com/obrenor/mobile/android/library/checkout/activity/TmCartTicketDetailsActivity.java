/*
 * Builds a read-only ticket summary screen from the ticket item of the shared cart. onCreated
 * inflates the layout, styles the static labels and hides the header buttons and the buy button,
 * then updateUI copies section, row, seats, a joined area description, one TicketsDetailLayout per
 * ticket and the grand total into views. Views are found lazily by getters that cache them in
 * fields and, for text views, apply the typeface on first lookup, so the same getters serve
 * updateUI, the timer handlers and onUpdateCustomUI. onTick shows the remaining time; onExpired
 * hides it and finishes with the timer-expired result, while back navigation finishes without
 * setting one.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Area;
import com.obrenor.app.model.CartItem;
import com.obrenor.app.model.Charge;
import com.obrenor.app.model.Ticket;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.TicketsDetailLayout;
import com.obrenor.mobile.android.library.tmcheckout.util.ChargeType;
import com.obrenor.mobile.android.library.tmcheckout.util.Format;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class Name: 		TmCartTicketDetailsActivity.java
 * Description: 	Shows the cart ticket details, such as section, row, seats, description,
 * 					the charges of each ticket, the subtotal and the timer.
 *
 *                  Limitation:
 *                  1. The Activity requires data from the cart.
 */
public class TmCartTicketDetailsActivity extends TmAbstractCartActivity implements android.view.View.OnClickListener {

    /**
     * Cached view references, each filled on the first call of its getter; rowLayout and
     * seatLayout are package-visible while the others are private.
     */
    private TextView tvTimerlbl;
    private TextView tvTimer;
    private TextView tvSection;
    private LinearLayout sectionLayout;
    private LinearLayout ticketsDetailLayout;
    private TextView tvRow;
    LinearLayout rowLayout;
    LinearLayout seatLayout;
    private TextView tvSeat;
    private TextView tvDescription;
    private TextView tvSubTotal;
    private TextView tvTicketPrice;
    private TextView tvConvenienceCharge;

    /**
     * setContentView must run before initUI and updateUI because both look views up by id in this
     * layout; updateUI is called only here, so later cart changes show only when the screen is
     * created again.
     */
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        setContentView(R.layout.tm_activity_cart_ticket_detail);
        initUI();
        updateUI();
    }

    /**
     * Only the label views are styled here, with the description label passed true unlike the
     * rest; value views get their typeface through their getters instead. Hiding the buy button
     * leaves the screen with no purchase action.
     */
    private void initUI() {
        setHeaderText(getString(R.string.tm_tickets_title));
        setLeftImageButtonVisibility(View.INVISIBLE);
        setRightImageButtonVisibility(View.INVISIBLE);
        TextView tv = (TextView) findViewById(R.id.section_label);
        TmToolkitCheckout.applyHelveticaTypeface(tv, false);

        tv = (TextView) findViewById(R.id.row_label);
        TmToolkitCheckout.applyHelveticaTypeface(tv, false);

        tv = (TextView) findViewById(R.id.seats_label);
        TmToolkitCheckout.applyHelveticaTypeface(tv, false);

        tv = (TextView) findViewById(R.id.description_label);
        TmToolkitCheckout.applyHelveticaTypeface(tv, true);

        tv = (TextView) findViewById(R.id.total_label);
        tv.setText(getString(R.string.tm_subtotal));
        TmToolkitCheckout.applyHelveticaTypeface(tv, false);

        Button buyBtn = (Button)findViewById(R.id.buy_ticket_btn);
        buyBtn.setVisibility(View.GONE);
    }

    /**
     * Lazily finds and caches the row container; unlike the text view getters it applies no
     * typeface.
     */
    public LinearLayout getRowLayout() {
        if (rowLayout == null) {
            rowLayout = (LinearLayout) findViewById(R.id.rowlayout);
        }
        return rowLayout;
    }

    public LinearLayout getSeatLayout() {
        if (seatLayout == null) {
            seatLayout = (LinearLayout) findViewById(R.id.seatlayout);
        }
        return seatLayout;
    }

    /**
     * The ticket item is read from the TmCartManager singleton at call time and used without a
     * null check, so the cart must already hold a ticket item when the screen is created.
     */
    private void updateUI() {
        CartItem cartItem = TmCartManager.getInstance().getCart().getCartItemTicket();

        if (!Utils.isEmpty(cartItem.getSection())) {
            getTextViewSection().setText(cartItem.getSection());
            getSectionLayout().setVisibility(View.VISIBLE);
        } else {
            getSectionLayout().setVisibility(View.GONE);
        }

        // Row and start seat are hidden both when empty and when equal to the literal string
        // "null"; the section check above has no such literal test.
        if (!Utils.isEmpty(cartItem.getRow()) && !cartItem.getRow().equals("null")) {
            getTextViewRow().setText(cartItem.getRow());
            getRowLayout().setVisibility(View.VISIBLE);
        } else {
            getRowLayout().setVisibility(View.GONE);
        }

        // Visibility depends only on the start seat, while the shown text comes from
        // getSeatString, which also uses the end seat and the total seat count.
        if ((!Utils.isEmpty(cartItem.getStartSeat())) && !cartItem.getStartSeat().equals("null")) {
            getTextViewSeat().setText(getSeatString(cartItem));
            getSeatLayout().setVisibility(View.VISIBLE);
        } else {
            getSeatLayout().setVisibility(View.GONE);
        }

        // Joins area descriptions with ", ". The separator is added whenever text already exists,
        // before the next description is checked, so areas "A", "null", "B" give "A, , B", while a
        // skipped first area adds nothing.
        String description = "";
        if (cartItem.getAreas() != null) {
            Iterator<Area> areas = cartItem.getAreas().iterator();
            while (areas.hasNext()) {
                if (description.length() > 0) {
                    description = description + ", ";
                }
                String desText = areas.next().getDescription();
                if (!Utils.isEmpty(desText) && !desText.equals("null")) {
                    description = description + desText;
                }
            }
        } else if (cartItem.getAreas() == null && Utils.isEmpty(cartItem.getRow()) &&
                Utils.isEmpty(cartItem.getStartSeat())) {
            // General admission text is used only when there is no area list and both row and
            // start seat are empty; a row equal to the text "null" does not count as empty here,
            // and an empty area list leaves the description blank.
            description = getString(R.string.tm_general_admission);
        }
        getTextViewDescription().setText(description);

        // Each ticket becomes its own TicketsDetailLayout appended to the holder; the holder is
        // not cleared first, so this block must run once per created view.
        List<Ticket> itemList = cartItem.getTickets();
        if (!Utils.isEmpty(itemList)) {
            Iterator<Ticket> iterator = itemList.iterator();
            List<Charge> chargeItems = new ArrayList<Charge>();
            while (iterator.hasNext()) {
                Ticket item = iterator.next();
                TicketsDetailLayout layout = new TicketsDetailLayout(getApplicationContext());
                if (item.getTitle() != null) {
                    layout.setTicketTitle(item.getTitle());
                }
                layout.removeAllChargesInfo();
                Iterator<Charge> chargeItemIterator = item.getCharges().iterator();
                // Sums the tax of every listed charge of this ticket and shows it once after them,
                // prefixed by the ticket quantity rather than a charge quantity: taxes 1.50 and
                // 0.75 with ticket quantity 2 give "2 x " plus the formatted 2.25.
                double additionalTax = 0;
                while (chargeItemIterator.hasNext()) {
                    Charge chargeItem = chargeItemIterator.next();

                    if (chargeItem != null) {

                        double itemPrice = chargeItem.getPrice();
                        // Only charges with a positive price that are not of type "Distance" are
                        // listed, and only their tax enters additionalTax; getType must be
                        // non-null for equals. A price of 45.00 with quantity 2 shows "2 x " plus
                        // the formatted 45.00 under the label resource ChargeType maps from the
                        // type.
                        if (itemPrice > 0.0 && !chargeItem.getType().equals("Distance")) {

                            int numOfSeat = chargeItem.getQuantity();
                            additionalTax += chargeItem.getTax();
                            String strNumSeatAndCurrency = numOfSeat + " x ";
                            layout.addTicketCharges(
                                    ChargeType.getValueResource(chargeItem.getType()),
                                    strNumSeatAndCurrency + Format.priceFormatter.format(itemPrice));
                        }
                    }
                }
                if (additionalTax > 0.0) {
                    layout.addTicketCharges(R.string.tm_addition_tax_label, item.getQuantity() + " x " +
                            Format.priceFormatter.format(additionalTax));
                }
                getTicketsDetailLayout().addView(layout);
            }
        }
        // The subtotal shows the cart item's grand total, not a sum of the per-ticket lines above;
        // getTotal must be non-null.
        getTextViewSubTotal().setText(Format.priceFormatter.format(cartItem.getTotal().getGrandTotal()));
    }

    /**
     * Only the left image button is handled here, finishing with the back code; every click is
     * first passed to the superclass handler.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getLeftImageButton()) {
            activityFinish(TmActivityResultCode.RESULT_CODE_BACK);
        }
    }

    // 304 closes the checkout with that result, 307 just closes this screen
    public void activityFinish(int resultCode) {
        // Any other result code is ignored and the screen stays open. Only the timer-expired path
        // calls setResult, so after back the caller gets the default canceled result unless one
        // was set elsewhere.
        if (resultCode == TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED) {
            setResult(resultCode);
            finish();
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_BACK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the superclass handling, ending in activityFinish with the back code, which
        // sets no result.
        activityFinish(TmActivityResultCode.RESULT_CODE_BACK);
    }

    /**
     * Public lazy getters for the timer views; the typeface is applied once, when each view is
     * first cached.
     */
    public TextView getTextViewTimerLabel() {
        if (tvTimerlbl == null) {
            tvTimerlbl = (TextView) findViewById(R.id.checkoutview_textview_timerlabel);
            TmToolkitCheckout.applyHelveticaTypeface(tvTimerlbl,
                    false);
        }
        return tvTimerlbl;
    }

    public TextView getTextViewTimer() {
        if (tvTimer == null) {
            tvTimer = (TextView) findViewById(R.id.checkoutview_textview_timer);
            TmToolkitCheckout.applyHelveticaTypeface(tvTimer,
                    false);
        }
        return tvTimer;
    }

    @Override
    public void onTick(String timeLeft) {
        // Label text and timer visibility are set on every tick, not once, so a tick after an
        // earlier hide shows the countdown again.
        getTextViewTimerLabel().setText(getString(R.string.tm_timer_time_left));
        getTextViewTimer().setVisibility(View.VISIBLE);
        getTextViewTimer().setText(timeLeft);
    }

    @Override
    public void onExpired() {
        // Hides the countdown and shows the expired message before finishing with
        // RESULT_CODE_TIMER_EXPIRED, which activityFinish passes to setResult so the caller can
        // tell expiry from back navigation.
        getTextViewTimer().setVisibility(View.GONE);
        getTextViewTimerLabel().setText(getString(R.string.tm_timer_purchase_time_expired));
        activityFinish(TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED);
    }

    private TextView getTextViewSection() {
        if (tvSection == null) {
            tvSection = (TextView) findViewById(R.id.cartticketdetailview_textview_section);
            TmToolkitCheckout.applyHelveticaTypeface(tvSection,
                    false);
        }
        return tvSection;
    }

    private LinearLayout getSectionLayout() {
        if (null == sectionLayout) {
            sectionLayout = (LinearLayout) findViewById(R.id.section_layout);
        }
        return sectionLayout;
    }

    /**
     * Holder that receives one TicketsDetailLayout per ticket in updateUI.
     */
    private LinearLayout getTicketsDetailLayout() {
        if (ticketsDetailLayout == null) {
            ticketsDetailLayout = (LinearLayout) findViewById(R.id.ticketsDetailHolder);
        }
        return ticketsDetailLayout;
    }

    private TextView getTextViewRow() {
        if (tvRow == null) {
            tvRow = (TextView) findViewById(R.id.cartticketdetailview_textview_row);
            TmToolkitCheckout.applyHelveticaTypeface(tvRow,
                    false);
        }
        return tvRow;
    }

    private TextView getTextViewSeat() {
        if (tvSeat == null) {
            tvSeat = (TextView) findViewById(R.id.cartticketdetailview_textview_seats);
            TmToolkitCheckout.applyHelveticaTypeface(tvSeat,
                    false);
        }
        return tvSeat;
    }

    private TextView getTextViewDescription() {
        if (tvDescription == null) {
            tvDescription = (TextView) findViewById(R.id.cartticketdetailview_textview_description);
            TmToolkitCheckout.applyHelveticaTypeface(tvDescription,
                    false);
        }
        return tvDescription;
    }

    private TextView getTextViewSubTotal() {
        if (tvSubTotal == null) {
            tvSubTotal = (TextView) findViewById(R.id.total_cost);
            TmToolkitCheckout.applyHelveticaTypeface(tvSubTotal,
                    false);
        }
        return tvSubTotal;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns "" for a null item. With a start seat it formats the tm_seat_detail plural, choosing
     * the form by getTotalSeat and filling start and end seat, so a total of 3 with seats 5 and 7
     * uses the form for 3 with those values. Otherwise it falls back to the description of the
     * area under key "1", or "" if that area is absent. updateUI calls this only when the start
     * seat is set, so within this class the fallback is not reached.
     */
    public String getSeatString(CartItem cartItem) {
        String strSeating = "";
        if (cartItem != null) {

            if (!Utils.isEmpty(cartItem.getStartSeat())) {
                strSeating = getResources().getQuantityString(
                        R.plurals.tm_seat_detail,
                        cartItem.getTotalSeat(),
                        cartItem.getStartSeat(), cartItem.getEndSeat());
            } else {
                Area area = cartItem.getArea("1");
                if (area != null) {
                    strSeating = area.getDescription();
                }
            }
        }
        return strSeating;
    }

    /**
     * Applies theme backgrounds and colors. Value text views are fetched through their getters, so
     * their typeface is set too, while labels and layouts are looked up directly on each call.
     * Timer and total texts use the navigation color, detail fields the alternate color, and only
     * the description label is bold.
     */
    @Override
    protected void onUpdateCustomUI() {

        LinearLayout holder = (LinearLayout) findViewById(R.id.activity_cart_ticket_layout);
        UIFactory.updateBackground(holder, UICompontentType.TM_BACKGROUND);

        LinearLayout timerLayout = (LinearLayout) findViewById(R.id.checkoutview_timeleft_layout);
        UIFactory.updateBackground(timerLayout, UICompontentType.TM_BACKGROUND_SECTION_DIVIDER);

        TextView txtTimeLeft = (TextView) findViewById(R.id.checkoutview_textview_timerlabel);
        UIFactory.updateTextColor(txtTimeLeft, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_NORMAL);

        txtTimeLeft = getTextViewTimer();
        UIFactory.updateTextColor(txtTimeLeft, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_NORMAL);

        LinearLayout ticketDetail = (LinearLayout) findViewById(R.id.linearLayout1);
        UIFactory.updateBackground(ticketDetail, UICompontentType.TM_BACKGROUND_INSET);

        TextView sectionLabel = (TextView) findViewById(R.id.section_label);
        UIFactory.updateTextColor(sectionLabel, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView sectionText = getTextViewSection();
        UIFactory.updateTextColor(sectionText, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView rowLabel = (TextView) findViewById(R.id.row_label);
        UIFactory.updateTextColor(rowLabel, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView rowText = getTextViewRow();
        UIFactory.updateTextColor(rowText, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView seatLabel = (TextView) findViewById(R.id.seats_label);
        UIFactory.updateTextColor(seatLabel, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView seatText = getTextViewSeat();
        UIFactory.updateTextColor(seatText, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView descriptionLabel = (TextView) findViewById(R.id.description_label);
        UIFactory.updateTextColor(descriptionLabel, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        TextView descriptionText = getTextViewDescription();
        UIFactory.updateTextColor(descriptionText, FontColor.ALT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        TextView totalText = (TextView) findViewById(R.id.total_label);
        UIFactory.updateTextColor(totalText, FontColor.NAVIGATION_TEXT_COLOR);

        LinearLayout totalLayout = (LinearLayout) findViewById(R.id.linearLayout5);
        UIFactory.updateBackground(totalLayout, UICompontentType.TM_BACKGROUND_FOOTER_TOTAL);

        TextView totalPrice = getTextViewSubTotal();
        UIFactory.updateTextColor(totalPrice, FontColor.NAVIGATION_TEXT_COLOR);

        Button checkoutButton = (Button) findViewById(R.id.buy_ticket_btn);
        UIFactory.updateButton(checkoutButton, UICompontentType.TM_BUTTON_POSITIVE );
    }
}
