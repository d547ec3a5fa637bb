/*
 * Shows a ticket-selection screen for the event held by the cart manager. It refreshes the event's
 * details, builds one quantity, price and section form per ticket type, and gathers the forms'
 * choices into reservation parameters when "find tickets" is pressed. Event details come back
 * through TAPEventDetailsHandler. A usable result is stored in the cart, starts
 * VenueLocationHandler and rebuilds the forms through updateUI; a result without tickets opens the
 * "event no longer exists" dialog. A reservation needs a stored member, so a missing member is
 * routed through the sign-in screen first. The activity listens for cart progress only until the
 * captcha step is settled, then hands over to the checkout-progress screen. Every screen it opens
 * reports back through onActivityResult, which retries, shows an error or finishes with a checkout
 * result code.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Area;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.ReserveTicketsParams;
import com.obrenor.app.model.Ticket;
import com.obrenor.app.model.TicketPrice;
import com.obrenor.app.model.TicketPromo;
import com.obrenor.app.model.Venue;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TMAbstractCheckout;
import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgress;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgressListener;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.action.DataActionHandler;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmPriceSpinnerAdapter;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmSectionSpinnerAdapter;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;
import com.obrenor.mobile.android.library.checkout.ui.views.EventSummary;
import com.obrenor.mobile.android.library.checkout.ui.views.TicketNoteLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles every button on the screen in one onClick by comparing the clicked view against the
 * cached views. Of the TmCartProgressListener callbacks, only captchaNotRequired, displayCaptcha
 * and onCartProcessingError act; the rest have empty bodies.
 */
public class TmFindTicketsActivity extends TmAbstractCheckoutLibActivity implements View.OnClickListener,
        TmCartProgressListener {
    // request code used when the web site is opened because the event does not exist
    public static final int ACTIVITY_REQUEST_CODE_NO_TAP = 50006;
    // request code used when the user signs in from the header button
    private static final int ACTIVITY_REQUEST_CODE_HEADER_SIGN_IN = 211;

    public static final String INITIATE_CART = "INITIATE_CART"; //: Boolean

    /**
     * Static so the static nested TicketForm can log through the same logger as the activity and
     * its inner handlers.
     */
    private static Logger logger = LoggerFactory.getLogger(TmFindTicketsActivity.class);

    /**
     * Set from the cart manager in initView, which may give null, and replaced by the fetched
     * event in TAPEventDetailsHandler.onSuccess. The handlers, updateUI and most click branches
     * read it.
     */
    private Event event;
    /**
     * Looked up lazily by getEventSummary, which also sets the venue location once on that first
     * lookup.
     */
    private EventSummary eventsummary;
    private TextView noteTitle;
    private TextView noteContent;
    /**
     * Looked up lazily by getLayoutSeatingChart, which also registers this activity as its click
     * listener.
     */
    private LinearLayout seatingChart;
    private LinearLayout addToCalendarLL;

    /**
     * Container for the inflated ticket-form views; updateUI empties it and fills it again.
     */
    private LinearLayout formLayout;
    /**
     * Both handlers are created in initView before anything can start them, and are stopped
     * together in cancelRequest.
     */
    private VenueLocationHandler venueLocationHandler;
    private TAPEventDetailsHandler tapEventDetailsHandler;
    private LayoutInflater layoutInflater;
    private View findTicketBtn;
    private View termsOfUseBtn;
    private View accessibleSeatingBtn;
    /**
     * Filled in by VenueLocationHandler.onSuccess; getEventAddress turns null into an empty
     * string.
     */
    private String eventAddress;

    /**
     * Built fresh on each "find tickets" click and handed to the cart manager, which keeps it for
     * the reservation started after sign-in.
     */
    private ReserveTicketsParams searchParams;
    /**
     * One TicketForm per view in formLayout, in the same order; read on a "find tickets" click to
     * collect the selections.
     */
    private List<TicketForm> ticketForms;
    private TicketNoteLayout noteView;
    /**
     * Created once by getNoTapEventExistsDialog and reused; its button listeners dismiss it
     * through this field.
     */
    AlertDialog eventNolongerExistDialog;


    /**
     * setContentView must run before updateHeaderPanel and initView, because both look up views
     * from this layout.
     */
    @Override
    public void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.tm_activity_find_ticket);
        updateHeaderPanel();
        initView();

        // A boolean resource decides whether the promotional icon row is shown at all.
        final boolean showtags = getResources().getBoolean(R.bool.tm_show_icon_layout);
        displayIconLayout(showtags);
    }

    /**
     * Display the set of promotional icons at the bottom of the layout
     * @param show true to display the Icon layout, false to hide it.
     */
    public void displayIconLayout(boolean show) {
        // GONE frees the row's space in the layout, while VISIBLE shows it in place.
        LinearLayout iconLayout = (LinearLayout) findViewById(R.id.tm_icon_layout);
        if (show) {
            iconLayout.setVisibility(View.VISIBLE);
        } else {
            iconLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Stops both pending data requests and detaches this activity from cart progress, so no
     * callback lands here afterwards. Each handler's cancel nulls its handle, so a repeated call
     * does nothing more.
     */
    @Override
    public void cancelRequest() {
        if (tapEventDetailsHandler != null) {
            tapEventDetailsHandler.cancel();
        }

        if (venueLocationHandler != null) {
            venueLocationHandler.cancel();
        }

        TmCartManager.getInstance().removeCartProgressListener(this);
    }

    /**
     * The right text button is a single sign-in/sign-out toggle whose label follows whether a
     * member is stored. The method runs again on resume and after sign-in or sign-out so the label
     * stays current. The left text button is INVISIBLE rather than GONE, so it keeps its space.
     */
    public void updateHeaderPanel() {
        setHeaderText(getString(R.string.tm_activity_title_find_ticket));

        String buttonText;
        if (TmCheckoutPreferences.getInstance().getMember() == null) {
            buttonText = getString(R.string.tm_sign_in_button_label);
        } else {
            buttonText = getString(R.string.tm_sign_out_button_label);
        }
        setRightTextButtonVisibility(View.VISIBLE);
        // Passing this routes the header button's clicks to the getRightTextButton branch of
        // onClick.
        setRightTextButtonText(buttonText, this);

        setLeftImageButtonVisibility(View.GONE);
        setRightImageButtonVisibility(View.GONE);
        setLeftTextButtonVisibility(View.INVISIBLE);
    }

    /**
     * Wires the views, then reads the cart's event, shows it, starts the detail fetch and covers
     * the screen with the shield until a callback dismisses it. The handlers must exist before
     * tapEventDetailsHandler.start runs further down.
     */
    public void initView() {
        tapEventDetailsHandler = new TAPEventDetailsHandler();
        venueLocationHandler = new VenueLocationHandler();

        layoutInflater = LayoutInflater.from(this);
        // The first getEventSummary call happens here, so the venue location it sets is still
        // empty. A blank Event fills the summary before the cart's event is read.
        getEventSummary().updateUI(new Event());

        // "find tickets" button
        findTicketBtn = findViewById(R.id.icon_text_button);
        findTicketBtn.setOnClickListener(this);

        // Icon and label are children of the reusable icon_text_button layout, so they are looked
        // up inside findTicketBtn rather than the whole activity.
        ImageView findTicketIcon = (ImageView) findTicketBtn.findViewById(R.id.icon_text_button_image);
        findTicketIcon.setImageResource(R.drawable.tm_icon_find_ticket_btn);

        TextView findTicketText = (TextView) findTicketBtn.findViewById(R.id.icon_text_button_label);
        findTicketText.setText(getString(R.string.tm_find_ticket_btn_text));
        TmToolkitCheckout.applyHelveticaTypeface(findTicketText, true);

        TextView termsText = (TextView) findViewById(R.id.find_ticket_terms_of_use);
        TmToolkitCheckout.applyHelveticaTypeface(termsText, false);

        accessibleSeatingBtn = findViewById(R.id.find_ticket_accessible_seating_btn);
        accessibleSeatingBtn.setOnClickListener(this);

        // Terms of Use button
        termsOfUseBtn = findViewById(R.id.find_ticket_terms_btn);
        termsOfUseBtn.setOnClickListener(this);

        TextView accessibleText = (TextView) findViewById(R.id.accessible_button_label);
        TmToolkitCheckout.applyHelveticaTypeface(accessibleText,true);

        TextView viewSeatingText = (TextView) findViewById(R.id.view_seating_text);
        TmToolkitCheckout.applyHelveticaTypeface(viewSeatingText, false);

        // Both calls are made for their lazy caching; getLayoutSeatingChart also registers the
        // seating-chart click listener at this point.
        getFormLayout();
        getLayoutSeatingChart();

        // The event may be null when the cart has none; the log line then reports "NULL".
        event = TmCartManager.getInstance().getCartEvent();
        getEventSummary().updateUI(event);

        logger.info("got event from CartManager, event is " + ((event == null) ? "NULL"
                : "not NULL, eventID=" + event.getId() + " eventTapid=" + event.getTapId()));

        // Called only to cache the note view for later show/hide calls.
        getNoteView();

        // start the process of retrieving the latest information about the event
        tapEventDetailsHandler.start(event);

        // show the shield until we get a response back
        showShield();
    }

    /**
     * Lazy lookup; every later call returns the cached TicketNoteLayout.
     */
    private TicketNoteLayout getNoteView() {
        if (noteView == null) {
            noteView = (TicketNoteLayout) findViewById(R.id.ticketnotelayout);
        }
        return noteView;
    }



    /**
     * Rebuilds the screen from the current event and is called from onSuccess only after event has
     * been set to a result with tickets. Either the forms, seating chart, button and terms are
     * shown, or the "not on sale" note is shown instead.
     */
    public void updateUI() {
        // Remove any old ticket forms
        getFormLayout().removeAllViewsInLayout();
        // A fresh list, so a click reads only the forms created for the event just loaded and not
        // those from an earlier load.
        ticketForms = new ArrayList<>();

        // Update Ticket forms
        List<Ticket> tickets;
        tickets = event.getTickets();
        // A null or empty ticket list simply adds no forms; showtickets then becomes false below.
        if (tickets != null && tickets.size() > 0) {
            for (Ticket t : tickets) {
                addTicketForm(getFormLayout(), t);
            }
        }

        // Update event summary fields
        getEventSummary().updateUI(event);

        TextView termsOfUse = (TextView) findViewById(R.id.find_ticket_terms_of_use);
        // getTermsOfUseText returns null only when event is null, which cannot happen on the path
        // that calls updateUI.
        termsOfUse.setText(getTermsOfUseText());

        // decide whether or not to show ticket/form details
        boolean showtickets = (tickets != null && tickets.size() > 0);
        // The two calls get opposite flags, so exactly one of the ticket details and the "no
        // tickets" note is visible.
        showTicketDetails(showtickets);
        showNoTicketLabel(!showtickets);
    }

    /**
     * INVISIBLE keeps the form, button and terms in the layout so it does not shift. The
     * seating-chart row is GONE unless tickets are shown and the event has a chart URL. For
     * example, show=true with hasSeatingChartURL false still hides the row.
     */
    private void showTicketDetails(boolean show) {
        getFormLayout().setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        getLayoutSeatingChart().setVisibility(show && event != null && event.hasSeatingChartURL() ? View.VISIBLE : View.GONE);

        findTicketBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);

        View termsOfUse = findViewById(R.id.find_ticket_terms_of_use_layout);
        termsOfUse.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * When shown, the note gets the "not on sale" title and any earlier ticket info is removed;
     * when hidden it is GONE.
     */
    private void showNoTicketLabel(boolean show) {
        getNoteView().setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            getNoteView().setTitle(getString(R.string.tm_tickets_not_on_sale), 0);
            getNoteView().removeAllTicketInfo();
        }
    }


    /**
     * The venue location is pushed into the summary only on the first lookup, using whatever
     * getEventAddress returns at that moment.
     */
    public EventSummary getEventSummary() {
        if (eventsummary == null) {
            eventsummary = (EventSummary) findViewById(R.id.eventsummary);
            eventsummary.setVenueLocation(getEventAddress());
        }
        return eventsummary;
    }

    /**
     * Re-enables the find button, which a click disabled, and refreshes the header because the
     * member may have changed on another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateViewData();
        findTicketBtn.setEnabled(true);

        updateHeaderPanel();
    }

    /**
     * Does nothing without an event or with an empty event id. When the cart manager reports it
     * switched to this event, the old cart contents are cleared and the event details are fetched
     * again behind the shield.
     */
    public void updateViewData() {
        if (event == null || Utils.isEmpty(event.getId())) {
            return;
        }
        // true when the cart was switched to this event
        if (TmCartManager.getInstance().setCartEventIfDifferent(event)) {
            // A different event was set, so clear the cart and reload the event details.
            TmCartManager.getInstance().clear();
            tapEventDetailsHandler.start(event);
            showShield();
        }
    }


    /**
     * Back always ends the screen with the cancel result code and no data.
     */
    @Override
    public void onBackPressed() {
        finish(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_CANCEL, null);
    }

    /**
     * Detaches from cart progress while the screen is paused; the find-tickets click and a
     * successful sign-in result add the listener back.
     */
    @Override
    public void onPause() {
        super.onPause();
        logger.debug("FindTicketFragment.onPause() about to remove FindTicketFragment as CartProgressListener");
        TmCartManager.getInstance().removeCartProgressListener(this);
    }

    public void setEventAddress(String address) {
        eventAddress = address;
    }

    /**
     * Normalises null to an empty string and stores it, so callers never receive null.
     */
    public String getEventAddress() {
        if (eventAddress == null) {
            eventAddress = "";
        }
        return eventAddress;
    }

    /**
     * Lazy lookup; the click listener is attached only once, on the first call.
     */
    public LinearLayout getLayoutSeatingChart() {
        if (seatingChart == null) {
            seatingChart = (LinearLayout) findViewById(R.id.layout_seatingchart);
            seatingChart.setOnClickListener(this);
        }
        return seatingChart;
    }

    /**
     * Lazy lookup of the ticket-form container; later calls return the cached view.
     */
    public LinearLayout getFormLayout() {
        if (formLayout == null) {
            formLayout = (LinearLayout) findViewById(R.id.ticketforms);
        }
        return formLayout;
    }

    /**
     * Inflates one form view without a parent and attaches it with addView. The TicketForm is
     * recorded in ticketForms in the same order as the views. The null check covers a call made
     * before updateUI has created the list.
     */
    private void addTicketForm(LinearLayout parent, Ticket ticket) {
        View child = layoutInflater.inflate(R.layout.tm_view_ticketform, null);
        final TicketForm form = new TicketForm(child, ticket, this);
        if (ticketForms == null) {
            ticketForms = new ArrayList<>();
        }
        ticketForms.add(form);
        parent.addView(child);
    }

    /**
     * Dispatches on the identity of the clicked view: seating chart, find tickets, header
     * sign-in/out, accessible seating, or terms of use. A view not matched by any branch is
     * ignored.
     */
    @Override
    public void onClick(View view) {
        // The seating chart URL and a flag that hides the timer are passed under the keys the
        // seating chart activity reads.
        if (view == getLayoutSeatingChart()) { //open seating chart
            Bundle bundle = new Bundle();
            bundle.putString("KEY_SEATING_CHART_URL", event.getVenue().getSeatingChartURL());
            Intent intent = new Intent(this, TmSeatingChartActivity.class);
            bundle.putBoolean("KEY_SHOW_TIMER", false);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (view == findTicketBtn) {
            findTicketBtn.setEnabled(false);
            searchParams = new ReserveTicketsParams(event.getTapId());
            for (TicketForm form : ticketForms) {
                form.readTicketSelections(searchParams);
            }
            if (!searchParams.hasTicketSelections()) {
                findTicketBtn.setEnabled(true);
                Toast.makeText(this, getString(R.string.tm_choose_tickets), Toast.LENGTH_LONG).show();
            } else {
                // The params are stored in the cart before the member check, so the reservation
                // started later from onActivityResult after sign-in uses them too.
                TmCartManager.getInstance().setReserveTicketsParams(searchParams);
                if (TmCheckoutPreferences.getInstance().getMember() == null) {
                    logger.info("member is null, initiating sign in....");
                    Intent intent = new Intent(this, TmSignInActivity.class);
                    intent.getBooleanExtra(INITIATE_CART, true);
                    // A sign-in that returns RESULT_CODE_OK under this request code starts the
                    // reservation in onActivityResult.
                    startActivityForResult(intent, TmActivityResultCode.ACTIVITY_CODE_SIGN_IN_ACTIVITY);
                } else {
                    Member member = TmCheckoutPreferences.getInstance().getMember();
                    logger.info("member is <" + member.getEmail() + "> starting ticket reservation...");
                    TmCartManager cartManager = TmCartManager.getInstance();

                    logger.debug("FindTicketFragment.onClick() find ticket button clicked, about to add FindTicketFragment as CartProgressListener");
                    // The listener must be registered before startTicketReservation, so the
                    // captcha decision and errors raised by the reservation reach this activity.
                    cartManager.addCartProgressListener(this);

                    cartManager.startTicketReservation(true);
                }
            }
        } else if (view == getRightTextButton()) {
            // Single button that toggles between
            // 1. sign in button
            // 2. sign out button
            if (TmCheckoutPreferences.getInstance().getMember() == null) {
                Intent intent = new Intent(getApplicationContext(), TmSignInActivity.class);
                startActivityForResult(intent, ACTIVITY_REQUEST_CODE_HEADER_SIGN_IN);
            } else {
                TmCheckoutPreferences.getInstance().setMember(null);
                TmCheckoutPreferences.getInstance().save();
            }
            updateHeaderPanel();
        } else if (view == accessibleSeatingBtn) { // accessible seating btn click
            Bundle bundle = new Bundle();
            String email = "";
            Member member=TmCheckoutPreferences.getInstance().getMember();
            if(member!=null && !Utils.isEmpty(member.getEmail())){
                email=member.getEmail();
            }
            String url =TmCheckoutPreferences.getInstance().getAccessibleseatingUrl(event.getTapId(),email);
            if (TmCheckoutPreferences.getInstance().isOpenAccessibleUrlInBrowser()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            } else {
                logger.debug("opening accessible seating page with url:" + url.toString());
                bundle.putString("BUNDLE_KEY_URL", url);
                bundle.putString("BUNDLE_KEY_PAGE_TITLE", getString(R.string.tm_accessible_seating));
                Intent intent = new Intent(this, TmWebViewActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else if (view == termsOfUseBtn) { // terms of use btn click
            // Unlike accessible seating, the terms page always opens in the in-app web view.
            String url = TmCheckoutPreferences.getInstance().getTermsOfUsesUrl();
            logger.debug("opening terms of use page with url:" + url.toString());
            Bundle bundle = new Bundle();
            bundle.putString("BUNDLE_KEY_URL", url);
            bundle.putString("BUNDLE_KEY_PAGE_TITLE",
                    getString(R.string.tm_about_us_terms_of_uses_label));
            Intent intent = new Intent(this, TmWebViewActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * With a null intent only the result code is set; otherwise the intent is returned to the
     * caller as result data.
     */
    public void finish(int resultCode, Intent intent) {
        if (intent != null) {
            setResult(resultCode, intent);
        } else {
            setResult(resultCode);
        }
        finish();
    }

    /**
     * Routes each returning screen by request code. The find button is re-enabled at the end of
     * every path except the purchase-success branch, which finishes the activity and returns
     * early.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("--------onActivityResult requestCode:"+requestCode);
        if (requestCode == TmActivityResultCode.ACTIVITY_CODE_SIGN_IN_ACTIVITY) {
            // On a successful sign-in the reservation starts exactly as in the signed-in branch of
            // onClick. Any other result leaves the params in the cart and only re-enables the
            // button.
            if (resultCode == TmActivityResultCode.RESULT_CODE_OK) { // user signed in
                Member member = TmCheckoutPreferences.getInstance().getMember();
                logger.info("member is <" + member.getEmail() + "> starting ticket reservation...");

                TmCartManager cartManager = TmCartManager.getInstance();

                logger.debug("FindTicketFragment.onActivityResult() RESULT_CODE_OK, about to add FindTicketFragment as CartProgressListener");
                cartManager.addCartProgressListener(this);

                cartManager.startTicketReservation(true);
            }

        } else if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_CHECKOUT_PROGRESS) {
            // Either an OK or a purchase-successful result ends this screen as purchase successful
            // and passes the progress screen's data back to the caller.
            if (resultCode == TmActivityResultCode.RESULT_CODE_OK ||
                    resultCode == TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_PURCHASE_SUCCESSFUL) {
                finish(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_PURCHASE_SUCCESSFUL, data);
                return;
            } else if(resultCode == TmActivityResultCode.RESULT_BAD_PROMO_CODE) {
                // The progress screen returns the promotion failure as a Serializable extra; the
                // dialog's OK button only dismisses it, so the user stays to correct the code.
                Throwable throwable = (Throwable) data.getSerializableExtra("BUNDLE_KEY_ERROR");
                DialogInterface.OnClickListener onClicklistenerOKButton =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        };
                AlertDialog errorDialog = AlertDialogBox.createErrorDialog(this,
                        getString(R.string.tm_bad_promotion_password_title),
                        throwable,
                        onClicklistenerOKButton);
                errorDialog.show();
            } else if(resultCode == TmActivityResultCode.RESULT_CODE_CANCEL) {
                // A cancelled checkout empties the cart, so a new search starts from nothing.
                TmCartManager.getInstance().clear();
            }

        } else if(requestCode == ACTIVITY_REQUEST_CODE_NO_TAP) {
            // Whatever the browser returns, the screen finishes as ticket-not-found, because it
            // was opened only from the "event no longer exists" dialog.
            finish(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_TICKET_NOT_FOUND, null);

        } else if (requestCode == TmActivityResultCode.ACTIVITY_CODE_CAPTCHA_ACTIVITY) {

            logger.debug("captcha onFragmentResult(), resultCode="+resultCode);

            // A passed captcha hands over to the checkout-progress screen. Any other result calls
            // updateViewData, which reloads only if the cart's event has changed.
            if (resultCode == TmActivityResultCode.RESULT_CODE_OK) {
                startTicketReservation();
            }
            // captcha cancelled
            else {

                logger.debug("FindTicketFragment.onFragmentResult() result unknown");
                updateViewData();
            }
        } else if (requestCode == ACTIVITY_REQUEST_CODE_HEADER_SIGN_IN) {
            // A successful header sign-in is passed on to this activity's caller as RESULT_OK, and
            // the button label switches to sign-out.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                updateHeaderPanel();
            }
        }
        // Restores the button that a find-tickets click disabled, for every request code handled
        // above.
        findTicketBtn.setEnabled(true);
    }

    /**
     * One of the conditions (such as a captcha) was successfully resolved and we can now continue
     * to reserve a ticket.
     */
    private void startTicketReservation() {
        // Continue ticket reservation...
        logger.debug("FindTicketFragment.startTicketReservation(), about to remove FindTicketFragment as CartProgressListener");
        // The listener is removed before the checkout-progress screen takes over, so cart
        // callbacks during checkout are not handled here. Its outcome comes back under
        // CART_ACTIVITY_CODE_CHECKOUT_PROGRESS.
        TmCartManager.getInstance().removeCartProgressListener(this);

        startActivityForResult(new Intent(this, TmCheckoutProgressActivity.class), TmActivityResultCode.CART_ACTIVITY_CODE_CHECKOUT_PROGRESS);
    }

    // TmCartProgressListener methods --------------------------------------------------------------------------------------------------------------

    @Override
    public void setProgress(TmCartProgress progress) {
    }

    /**
     * With no captcha needed, the flow goes straight to the checkout-progress screen.
     */
    @Override
    public void captchaNotRequired() {
        startTicketReservation();
    }

    /**
     * The captcha and the event id go to the captcha screen. Its result returns under
     * ACTIVITY_CODE_CAPTCHA_ACTIVITY, where success continues the reservation.
     */
    @Override
    public void displayCaptcha(Captcha captcha) {
        // On screen captcha display
        logger.debug("--------FindTicketFragment.displayCaptcha() about to displayCaptcha");
        Bundle bundle = new Bundle();
        bundle.putSerializable("CAPTCHA", captcha);
        bundle.putString("BUNDLE_KEY_EVENT_ID", event.getId());
        Intent intent = new Intent(this, TmCaptchaActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, TmActivityResultCode.ACTIVITY_CODE_CAPTCHA_ACTIVITY);
    }

    @Override
    public void captchaVerified(boolean verifiedOK, Throwable throwable) {
    }

    /**
     * Re-enables the find button so the user can retry; the error dialog gets no listener, so its
     * button only closes it.
     */
    @Override
    public void onCartProcessingError(Throwable throwable) {
        logger.debug("onCartProcessingError, throwable=" + throwable.getMessage());
        Utils.logStackTrace("onCartProcessingError", throwable);
        findTicketBtn.setEnabled(true);
        AlertDialogBox.createErrorDialog(this, getString(R.string.tm_error), throwable, null).show(); // OK dismisses it
    }

    @Override
    public void polling() {

    }

    @Override
    public void upsellsUpdated() {

    }


    @Override
    public void noTicketsFound() {
    }

    @Override
    public void noDeliveryOptionsFound() {
    }

    @Override
    public void paymentRejected(Throwable throwable) {
    }

    @Override
    public void orderRemediation(Throwable throwable) {
    }

	@Override
	public void badPromotionCode(Throwable ex) {
	}

	@Override
	public void paymentRemoved(Throwable throwable) {

	}

    @Override
    public void paymentMethodUpdateComplete(boolean paymentAdded,
            PaymentMethod paymentMethod, Throwable throwable) {
    }

    /**
     * Joins up to three event notes, each after its label and separated by blank lines, and always
     * ends with the disclaimer; it returns null only when there is no event. For example, with
     * only a ticket limit note of "4 per order", the text is the limit label, "4 per order", a
     * blank line, then the disclaimer.
     */
    private String getTermsOfUseText() {
        StringBuilder termsText = null;
        if (event == null) {
            termsText = null;
        } else {
            termsText = new StringBuilder();
            if (!Utils.isEmpty(event.getGeneralInfoNote())) {
                termsText.append(getString(R.string.tm_event_info)).append(event.getGeneralInfoNote());
            }
            if (!Utils.isEmpty(event.getTicketLimitNote())) {
                // A separator is added only when text already precedes, so the result never starts
                // with blank lines.
                if (termsText.length() != 0) {
                    termsText.append("\n\n");
                }
                termsText.append(getString(R.string.tm_ticket_limit)).append(event.getTicketLimitNote());

            }
            if (!Utils.isEmpty(event.getWebInfoNote())) {
                if (termsText.length() != 0) {
                    termsText.append("\n\n");
                }
                termsText.append(getString(R.string.tm_please_note)).append(event.getWebInfoNote());
            }
            // When no note was present, the disclaimer stands alone with no leading separator.
            if (termsText.length() != 0) {
                termsText.append("\n\n");
            }
            termsText.append(getString(R.string.tm_ticket_disclaimer));

        }
        return (termsText==null?null:termsText.toString());

    }

    /**
     * This is a Handler class for getting more event details from TAP
     *
     */
    private class TAPEventDetailsHandler implements DataCallback<Event> {
        /**
         * Handle of the request in flight; null when nothing is pending.
         */
        DataActionHandler handler;

        /**
         * Cancels any earlier request first, so at most one handle is held and it belongs to the
         * latest start call.
         */
        public void start(Event event) {
            if (handler != null) {
                cancel();
            }
            // The details are fetched by the event's tap id, and this object receives the
            // callbacks.
            handler = DataServicesCheckout.getTAPEventDetails(event.getTapId(), this);
        }

        /**
         * Nulling the handle after cancelling lets start, cancel and onFinish be called in any
         * order.
         */
        public void cancel() {
            if (handler != null) {
                handler.cancel();
            }
            handler = null;
        }

        /**
         * The shield is dismissed first, so a dialog is not hidden behind it. A
         * DataOperationException with an empty error code opens the "event no longer exists"
         * dialog. One with a code shows an error dialog whose OK finishes with the error result.
         * Other throwables are only logged.
         */
        @Override
        public void onFailure(Throwable throwable) {
            logger.debug("-----onFailure() unable to get event details from TAP, "+ throwable);
            logger.debug("-----onFailure() unable to get event details from TAP, "+ throwable.getMessage());
            dismissShield();

            if(throwable != null && throwable instanceof DataOperationException) {
                DataOperationException doe = (DataOperationException) throwable;
                if (Utils.isEmpty(doe.getErrorCode())) {
                    getNoTapEventExistsDialog().show();
                }else {
                    DialogInterface.OnClickListener onClicklistener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            finish(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_ERROR, null);
                        }
                    };
                    AlertDialog errorDialog = AlertDialogBox.createErrorDialog(TmFindTicketsActivity.this,
                            getString(R.string.tm_error),
                            throwable,
                            onClicklistener);
                    errorDialog.show();
                }
            }
        }

        /**
         * A result counts only when its ticket list is not empty. The event field must be assigned
         * before venueLocationHandler.start, which reads it, and before updateUI. Otherwise the
         * shield is dismissed and the "event no longer exists" dialog opens.
         */
        @Override
        public void onSuccess(Event result) {
            // the event is only usable if it has tickets
            if (result != null && !Utils.isEmpty(result.getTickets())) {
                event = result;
                TmCartManager.getInstance().setCartEvent(event);
                venueLocationHandler.start(); // fetch the venue address for this event
                updateUI();
                dismissShield();
            }

            // uh oh, we don't have anything good here...
            else {
                dismissShield();
                getNoTapEventExistsDialog().show();
            }
        }

        @Override
        public void onProgress(Progress progress) {
        }

        /**
         * Runs after success or failure and only releases the finished request's handle.
         */
        @Override
        public void onFinish() {
            cancel();
        }
    }

    /**
     * Looks up the current event's venue only to store its formatted address through
     * setEventAddress.
     */
    private class VenueLocationHandler implements DataCallback<Venue> {
        DataActionHandler handler;

        /**
         * An event without a venue sends no request. An earlier pending request is cancelled
         * before the new one starts.
         */
        public void start() {
            Venue venue = event.getVenue();

            if (venue != null) {
                String venueId = venue.getId();

                if (handler != null) {
                    cancel();
                }
                handler = DataServicesCheckout.getVenueDetails(venueId, "", this);
            }
        }

        /**
         * A failure is only logged, so the address keeps its previous value.
         */
        @Override
        public void onFailure(Throwable throwable) {
            logger.debug("EventDetailFragment.VenueLocationHandler.onFailure() "+ throwable);
        }

        /**
         * Stores the venue's formatted address, which getEventAddress returns from then on.
         */
        @Override
        public void onSuccess(Venue result) {
            logger.debug("EventDetailFragment.VenueLocationHandler.onSuccess()");
            // we know we have venue
            String address = result.getFormattedAddress();
            setEventAddress(address);
        }

        @Override
        public void onProgress(Progress progress) {
        }

        /**
         * Runs after success or failure and releases the handle, so the next start call begins
         * clean.
         */
        @Override
        public void onFinish() {
            // can happen by either success or failure, kill this handler
            logger.debug("EventDetailFragment.PurchasedTicketHandler.onFinish()");
            cancel();
        }

        public void cancel() {
            if (handler != null) {
                handler.cancel();
            }
            handler = null;
        }

    }

    /**
     * Quantity, price, section and promo code selection for a single ticket type.
     */
    private static class TicketForm implements ViewSwitcher.ViewFactory, View.OnClickListener {
        /**
         * Context for strings, inflation and animations; the class is static and cannot reach the
         * activity otherwise.
         */
        private Context ctx;
        private Ticket ticket;
        /**
         * Chosen quantity, starting at 0 and changed only by updateCounter. readTicketSelections
         * skips the form while it is 0.
         */
        private int counter = 0;
        private Button lessBtn;
        private Button moreBtn;
        private TextSwitcher ticketCounter;
        private LinearLayout promoCodeLayout;
        private Spinner priceSpinner;
        private TmPriceSpinnerAdapter priceAdapter;
        private Spinner sectionSpinner;
        private TmSectionSpinnerAdapter sectionAdapter;


        /**
         * Builds one form from its inflated view. An empty ticket title falls back to a generic
         * label, chosen by whether the ticket has promos under the preference's presale name. The
         * method then sets up the animated counter, the plus and minus buttons, the price and
         * section spinners and promo field visibility, and applies a custom theme when one exists.
         */
        public TicketForm(View view, Ticket ticket, Context ctx) {
            this.ctx = ctx;
            this.ticket = ticket;

            TextView ticketDescr = (TextView) view.findViewById(R.id.ticket_description);
            TmToolkitCheckout.applyHelveticaTypeface(ticketDescr, false);

            logger.debug("TicketForm() ticket="+ticket);

            if(Utils.isEmpty(ticket.getTitle())){
                String preSaleName = TmCheckoutPreferences.getInstance().getPreSaleName();
                ticketDescr.setText(ticket.hasPromos(preSaleName) ? ctx
                        .getString(R.string.tm_promos_and_special_offers) : ctx
                        .getString(R.string.tm_tickets_title));

            }else{
                ticketDescr.setText(ticket.getTitle());
            }

            TmToolkitCheckout.applyHelveticaTypeface((TextView) view.findViewById(R.id.number_label), false);
            TmToolkitCheckout.applyHelveticaTypeface((TextView) view.findViewById(R.id.price_label), false);
            TmToolkitCheckout.applyHelveticaTypeface((TextView) view.findViewById(R.id.section_label), false);

            ticketCounter = (TextSwitcher) view.findViewById(R.id.counter_switcher);
            // The factory must be set before setText, because the TextSwitcher creates its two
            // child text views from it.
            ticketCounter.setFactory(this);
            ticketCounter.setText(Integer.toString(counter));

            // The old count fades out while the new one fades in on each change.
            Animation in = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(ctx, android.R.anim.fade_out);
            ticketCounter.setInAnimation(in);
            ticketCounter.setOutAnimation(out);

            moreBtn = (Button) view.findViewById(R.id.plus_btn); // view + button
            moreBtn.setOnClickListener(this);

            lessBtn = (Button) view.findViewById(R.id.minus_btn); // view - button
            lessBtn.setOnClickListener(this);

            promoCodeLayout = (LinearLayout) view.findViewById(R.id.promo_code_layout);

            priceSpinner = (Spinner) view.findViewById(R.id.price_spinner);
            // An empty "any price" entry is placed first unless some price lacks an id.
            List<TicketPrice> priceList = getPriceList(ticket);
            priceAdapter = new TmPriceSpinnerAdapter(ctx, priceList);
            priceSpinner.setAdapter(priceAdapter);

            // A "best available" area is placed first unless some area lacks an id.
            List<Area> areaList = getAreaList(ticket);

            sectionSpinner = (Spinner) view.findViewById(R.id.section_spinner);
            sectionAdapter = new TmSectionSpinnerAdapter(ctx, areaList);
            sectionSpinner.setAdapter(sectionAdapter);

            setPromoCodeLayout();

            if (UIFactory.hasCustomTheme()) {
                updateCustomUI(view);
            }
        }

        /**
         * The promo code row shows only when the ticket has promos under the preference's presale
         * name.
         */
        public void setPromoCodeLayout(){
            if(ticket.hasPromos(TmCheckoutPreferences.getInstance().getPreSaleName())){
                promoCodeLayout.setVisibility(View.VISIBLE);
            }else{
                promoCodeLayout.setVisibility(View.GONE);
            }
        }

        /**
         * Called by the TextSwitcher for each of its two views, so both get the same style,
         * typeface and top-centre gravity.
         */
        @Override
        public View makeView() {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            TextView t = (TextView) inflater.inflate(R.layout.tm_view_counter_text, null);
            if (UIFactory.hasCustomTheme()) {
                UIFactory.updateTextColor(t, FontColor.LINK_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
            }
            TmToolkitCheckout.applyHelveticaTypeface(t, false);
            t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            return t;
        }


        /**
         * Plus raises the count and minus lowers it, within the ticket's limits; other views are
         * ignored.
         */
        @Override
        public void onClick(View view) {
            if (view == moreBtn || view == lessBtn) {
                updateCounter(view == moreBtn);
            }
        }

        /**
         * Applies the custom theme's backgrounds and text colours to the form's labels, spinners
         * and counter; it runs only when UIFactory reports a custom theme.
         */
        public void updateCustomUI(View view) {
            LinearLayout topLayout = (LinearLayout) view.findViewById(R.id.view_ticketform_layout_top);
            UIFactory.updateBackground(topLayout, UICompontentType.TM_BACKGROUND_INSET_TOP);
            TextView description = (TextView) view.findViewById(R.id.ticket_description);
            UIFactory.updateTextColor(description, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

            LinearLayout bottomLayout = (LinearLayout) view.findViewById(R.id.view_ticketform_layout_bottom);
            UIFactory.updateBackground(bottomLayout, UICompontentType.TM_BACKGROUND_INSET_BOTTOM);
            TextView numberLabel = (TextView) view.findViewById(R.id.number_label);
            UIFactory.updateTextColor(numberLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            TextView view1 = (TextView) view.findViewById(R.id.view_dotted_line);
            UIFactory.updateTextColor(view1, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            TextView priceLabel = (TextView) view.findViewById(R.id.price_label);
            UIFactory.updateTextColor(priceLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            TextView view2 = (TextView) view.findViewById(R.id.view_dotted_line2);
            UIFactory.updateTextColor(view2, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            TextView sectionLabel = (TextView) view.findViewById(R.id.section_label);
            UIFactory.updateTextColor(sectionLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            TextView view3 = (TextView) view.findViewById(R.id.view_dotted_line3);
            UIFactory.updateTextColor(view3, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

            TextView promoLabel = (TextView) view.findViewById(R.id.promo_label);
            UIFactory.updateTextColor(promoLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
            TextView promoCode = (TextView) view.findViewById(R.id.promo_code);
            UIFactory.updateTextColor(promoCode, FontColor.INPUT_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

            Spinner priceSpinner = (Spinner) view.findViewById(R.id.price_spinner);
            UIFactory.updateBackground(priceSpinner, UICompontentType.TM_BACKGROUND_DROP_DOWN);

            Spinner sectionSpinner = (Spinner) view.findViewById(R.id.section_spinner);
            UIFactory.updateBackground(sectionSpinner, UICompontentType.TM_BACKGROUND_DROP_DOWN);


            TextSwitcher counter = (TextSwitcher) view.findViewById(R.id.counter_switcher);
            UIFactory.updateBackground(counter, UICompontentType.TM_BACKGROUND_DROP_DOWN);
        }

        /**
         * Sorts the prices, then keeps only the first price for each distinct amount. An empty
         * TicketPrice is inserted first as "any price". Hitting a price with a null id stops the
         * copy and drops the "any" entry. For example, if sorting gives amounts 20, 20 and 35, all
         * with ids, the result is [any, 20, 35].
         */
        private static List<TicketPrice> getPriceList(Ticket ticket) {
            List<TicketPrice> priceList = ticket.getPrices();
            // Sort the prices
            Collections.sort(priceList);

            boolean addAny = true;
            final List<Double> amountList = new ArrayList<>();
            final List<TicketPrice> priceListOut = new ArrayList<>();

            for (TicketPrice price : priceList) {
                if (price.getId() == null) {
                    addAny = false;
                    break;
                }
                // Double.equals compares by value, so the second price of 20 is skipped.
                if (!amountList.contains(new Double(price.getAmount()))) {
                    priceListOut.add(price);
                    amountList.add(new Double(price.getAmount()));
                }
            }
            if (addAny) {
                final TicketPrice anyPrice = new TicketPrice();
                priceListOut.add(0, anyPrice);
            }
            return priceListOut;
        }

        /**
         * When every area has an id, a "best available" Area that has only a description is
         * inserted first. When any area has a null id, the list is returned without it.
         * readTicketSelections later adds only areas whose id is non-null.
         */
        private List<Area> getAreaList(Ticket ticket) {
            List<Area> areaList = ticket.getAreas();
            Iterator<Area> it = areaList.iterator();
            boolean addBestAvailable = true;
            while (it.hasNext()) {
                Area currentArea = it.next();
                final String id = currentArea.getId();
                if (id == null) {
                    addBestAvailable = false;
                    break;
                }
            }
            if (addBestAvailable) {
                final Area bestAvailable = new Area();
                bestAvailable.setDescription(ctx.getString(R.string.tm_best_available));
                areaList.add(0, bestAvailable);
            }
            return areaList;
        }

        /**
         * Utils.updateQuantity computes the new count from the direction, the current count and
         * the ticket's min, max, multiple and exact quantities; the switcher then shows it.
         */
        private void updateCounter(boolean more) {
            final int multiple = ticket.getMultipleQuantity();
            final int min = ticket.getMinQuantity();
            final int max = ticket.getMaxQuantity();
            final int exact = ticket.getExactQuantity();

            counter = Utils.updateQuantity(more, min, max, multiple, exact, counter);
            ticketCounter.setText(String.valueOf(counter));
        }

        /**
         * Adds nothing while the counter is 0. Otherwise the selected area goes in only if it has
         * an id, and the selected price's id, possibly null, goes with the count. Only the first
         * promo is used. Its password comes from the stored presale password when the presale name
         * matches the promo name, and from the typed promo code otherwise.
         */
        private void readTicketSelections(ReserveTicketsParams params) {
            if (counter > 0) {
                final Area selectedArea = (Area) sectionSpinner.getSelectedItem();
                if (selectedArea != null && selectedArea.getId() != null) {
                    params.addArea(selectedArea);
                }

                final TicketPrice selectedPrice = (TicketPrice) priceSpinner.getSelectedItem();
                String priceId;
                if (selectedPrice == null) {
                    priceId = null;
                } else {
                    priceId = selectedPrice.getId();
                }


                final List<TicketPromo> promos = ticket.getPromos();
                if (!Utils.isEmpty(promos)) {
                    final TicketPromo promo = promos.get(0);
                    final String preSaleName=TmCheckoutPreferences.getInstance().getPreSaleName();
                    // Calling equals on preSaleName only after the null check keeps an unset
                    // presale name from throwing; a null name falls through to the typed code.
                    if(preSaleName != null && preSaleName.equals(promo.getPromoName()) ){
                        promo.setUserPassword(TmCheckoutPreferences.getInstance().getPreSalePassword());
                    } else {
                        TextView tv = (TextView) promoCodeLayout.findViewById(R.id.promo_code);
                        promo.setUserPassword(tv.getText().toString());
                    }
                    params.addTicketSelection(ticket.getId(), counter, priceId, promo);
                } else {
                    params.addTicketSelection(ticket.getId(), counter, priceId);
                }

            }
        }
    }

    /**
     * Built on first use and then reused. "No" finishes the screen as ticket-not-found. "Yes"
     * opens the web site home page in the browser, and its return also finishes the screen through
     * onActivityResult.
     */
    public AlertDialog getNoTapEventExistsDialog() {
        if (eventNolongerExistDialog == null) {
            DialogInterface.OnClickListener onNoClicklistener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            eventNolongerExistDialog.dismiss();
                            finish(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_TICKET_NOT_FOUND, null);
                        }
                    };

            DialogInterface.OnClickListener onYesClicklistener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            eventNolongerExistDialog.dismiss();

                            // Open the web site home page in the device browser.

                            String url = TmFindTicketsActivity.this.getResources().getString(R.string.tm_web_site_home_url);
                            // An empty URL resource starts nothing, so "Yes" only closes the
                            // dialog and the activity stays open.
                            if(!Utils.isEmpty(url)) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                logger.debug("--------Start ACTION_VIEW ACTIVITY_REQUEST_CODE_NO_TAP:"+ACTIVITY_REQUEST_CODE_NO_TAP);
                                startActivityForResult(browserIntent, ACTIVITY_REQUEST_CODE_NO_TAP);
                            }
                        }
                    };

            String dialogMsg = getResources().getString(R.string.tm_dialog_box_no_existing_event);
            String title = getResources().getString(R.string.tm_dialog_box_no_existing_event_title);

            eventNolongerExistDialog = AlertDialogBox.createConfirmationDialog(
                    this, dialogMsg, title, onYesClicklistener, onNoClicklistener);
        }
        return eventNolongerExistDialog;
    }


    /**
     * Applies the custom theme to the activity's own views and asks the event summary and note
     * view to restyle themselves.
     */
    @Override
    protected void onUpdateCustomUI() {
        logger.debug("Activity: " + String.valueOf(getClass()) + " onUpdateCustomUI");

        LinearLayout layout = (LinearLayout) findViewById(R.id.activity_find_ticket_layout);
        UIFactory.updateBackground(layout, UICompontentType.TM_BACKGROUND);

        logger.debug("After EventSummary onUpdateCustomUI");

        getEventSummary().updateCustomUI();
        getNoteView().updateCustomUI();

        logger.debug("After EventSummary onUpdateCustomUI");

        LinearLayout seatingChartLayout = (LinearLayout) findViewById(R.id.layout_seatingchart);
        UIFactory.updateBackground(seatingChartLayout, UICompontentType.TM_BACKGROUND_INSET);
        TextView viewSeatingText = (TextView) findViewById(R.id.view_seating_text);
        UIFactory.updateTextColor(viewSeatingText, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        LinearLayout findTicketLayout = (LinearLayout) findViewById(R.id.icon_text_button);
        UIFactory.updateButton(findTicketLayout, UICompontentType.TM_BUTTON_POSITIVE);
        TextView findTicketLabel = (TextView) findViewById(R.id.icon_text_button_label);
        UIFactory.updateTextColor(findTicketLabel, FontColor.BUTTON_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        LinearLayout termsOfUseLayout = (LinearLayout) findViewById(R.id.find_ticket_terms_of_use_layout);
        UIFactory.updateBackground(termsOfUseLayout, UICompontentType.TM_BACKGROUND_INSET);
        TextView termsOfUseText = (TextView) findViewById(R.id.find_ticket_terms_of_use);
        UIFactory.updateTextColor(termsOfUseText, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        LinearLayout termsOfUseButton = (LinearLayout) findViewById(R.id.find_ticket_terms_btn);
        UIFactory.updateButton(termsOfUseButton, UICompontentType.TM_BUTTON_NEUTRAL);
        TextView termsOfUseButtonLabel = (TextView) findViewById(R.id.terms_button_label);
        UIFactory.updateTextColor(termsOfUseButtonLabel, FontColor.BUTTON_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

        LinearLayout accessibleSeatingLayout = (LinearLayout) findViewById(R.id.find_ticket_accessible_seating_btn);
        UIFactory.updateButton(accessibleSeatingLayout, UICompontentType.TM_BUTTON_NEUTRAL);
        TextView accessibleSeatingLabel = (TextView) findViewById(R.id.accessible_button_label);
        UIFactory.updateTextColor(accessibleSeatingLabel, FontColor.BUTTON_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
    }


}
