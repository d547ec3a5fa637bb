/*
 * Runs the checkout screen for the one event held in the shared cart manager singleton. It reads
 * the cart, event, selected payment and selected delivery, fills the labels, and shows or hides
 * sections to match. Each tappable section opens a sub-screen for a result. onActivityResult then
 * refreshes through updateUI, shows a dialog, or passes a result code to activityFinish, which
 * decides whether to cancel the cart, finish with a result, or stay open. Buying goes from the buy
 * button through an optional CIN validation screen to a confirmation dialog and then a purchase
 * progress screen, whose result code also goes through activityFinish. Cart-timer callbacks update
 * the countdown, and on expiry they end through that same path.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrenor.app.DataCallback;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Address;
import com.obrenor.app.model.Area;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.CartItem;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.Ticket;
import com.obrenor.app.model.Upsell;
import com.obrenor.app.model.Venue;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.action.DataActionHandler;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;
import com.obrenor.mobile.android.library.checkout.ui.views.CheckoutSection;
import com.obrenor.mobile.android.library.checkout.ui.views.EventSummary;
import com.obrenor.mobile.android.library.tmcheckout.resource.CreditCardResource;
import com.obrenor.mobile.android.library.tmcheckout.resource.TitleBarResource;
import com.obrenor.mobile.android.library.tmcheckout.util.Format;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is checkout screen.
 * <p/>
 * It shows the event summary, ticket amount, delivery, seating chart, and a
 * button for starting payment/place order. It provides a way to
 * change/initialize delivery or payment methods and seating chart
 */
public class TmCheckoutActivity extends TmAbstractCartActivity implements View.OnClickListener {

    /**
     * logger
     */
    private static Logger logger = LoggerFactory.getLogger(TmCheckoutActivity.class);

    /**
     * The view fields below stay null until their getter first runs findViewById. From then on the
     * getter returns the cached instance, so onClick can compare views by identity.
     */
    private TextView tvTicketAmount;
    private TextView tvSeatings;
    private TextView tvProcessFee;
    private TextView tvTicketCost;
    private TextView tvOrderTotal;

    private TextView tvTimerlbl;
    private TextView tvDeliveryDetailTitle;
    private TextView tvDeliveryDetailSummary;
    private TextView tvDeliveryFee;
    private TextView tvTimer;

    private View layoutTicket;

    private Button buyButton;

    private View layoutDelivery;

    private View layoutPayment;

    private CheckoutSection upsellSection;
    /**
     * Read from a boolean resource in onCreated. The upsell section is shown only when this flag
     * is true and the cart also has upsells.
     */
    private boolean showUpsells = false;

    private LinearLayout seatingChart;

    private TextView tvAccountName;

    private TextView tvCardNumberAndExp;

    private TextView tvCardAddressStreet;

    private TextView tvCardAddressCityState;

    private EventSummary eventsummary;

    private ImageView imageViewCardLogo;

    private LinearLayout layoutAddPayment;

    private LinearLayout layoutSelectCreditCardInfo;

    private View layoutAddNewCreditCard;

    /**
     * selected event from cart
     */
    private Event event;


    /**
     * Each dialog is built once by its getter and reused on later shows.
     */
    private AlertDialog dialogPurchaseInfo;
    private AlertDialog dialogExit;
    private AlertDialog dialogConfirmDelivery;


    /**
     * confirmation dialog for purchase.
     */
    private AlertDialog purchaseConfirmationDialog;

    /**
     * Built lazily and passed to the purchase confirmation dialog when that dialog is first
     * created.
     */
    private DialogInterface.OnClickListener buyConfirmationOnClickListener;
    private DialogInterface.OnClickListener cancelConfirmationOnClickListener;

    /**
     * Created only when the venue has no formatted address. cancelRequest stops it if it is still
     * running.
     */
    private VenueLocationHandler venueLocationHandler;

    /**
     * Set directly in onCreated or later by VenueLocationHandler.onSuccess. It is read when the
     * event summary view is first looked up.
     */
    private String eventAddress;

    private LinearLayout addToCalendarLL;

    /**
     * Sets the layout, captures the cart's event, resolves the venue address, then builds and
     * fills the UI in that order.
     */
    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);

        setContentView(R.layout.tm_activity_checkout);
        // Must be read before updateUI runs, because updateUpsells tests this flag.
        showUpsells = this.getResources().getBoolean(R.bool.tm_show_cart_upsells);

        // init UI
        TmCartManager cartManager = TmCartManager.getInstance();
        // The event is captured once here. cleanup later sets it to null.
        event = cartManager.getCartEvent();
        if (event != null && event.getVenue() != null) {
			// An empty formatted address starts an asynchronous venue-details request. Otherwise
			// the address is stored at once.
			if (Utils.isEmpty(event.getVenue().getFormattedAddress())) {
	        	venueLocationHandler = new VenueLocationHandler();
	        	venueLocationHandler.start();
			} else {
	        	setEventAddress(event.getVenue().getFormattedAddress());
			}
        }

        // initUI has to come first. It looks up upsellSection, which updateUpsells uses without a
        // null check, and it attaches the click listeners that onClick depends on.
        initUI();
        updateUI();
        
        boolean showIconLayout = this.getResources().getBoolean(R.bool.tm_show_icon_layout);
        displayIconLayout(showIconLayout);
    }

    
    /*
     * Based on condition shows/hides the icon layout
     * */
    public void displayIconLayout(boolean show) {
		// GONE removes the layout from measuring as well as drawing, so the space it took is given
		// back to the other views.
		LinearLayout iconLayout = (LinearLayout) findViewById(R.id.tm_icon_layout);
		if (show) {
			iconLayout.setVisibility(View.VISIBLE);
		} else {
			iconLayout.setVisibility(View.GONE);
		}
	}
    
    
    @Override
    public void onResume() {
        super.onResume();
        logger.debug("checkout.onResume called!!!");
    }

    public void initUI() {

        // The left button starts hidden, with its image set to the disabled-cancel resource.
        setLeftImageButtonVisibility(View.INVISIBLE);
        setLeftButtonImage(TitleBarResource.BUTTON_IMAGE_CANCEL_TEXT_DISABLED);
        setRightImageButtonVisibility(View.INVISIBLE);
        setOnClickRightImageButton(this);
        setHeaderText(getResources().getString(R.string.tm_check_out_activity_title));

        // These getters are called only for their side effects: caching each view and registering
        // this activity as its click listener. The return values are ignored.
        getLayoutTicket();
        getLayoutDelivery();
        getLayoutSelectedPayment();
        getLayoutAddNewCard();
        getBuyButton();
        getLayoutSeatingChart();

        // Looked up directly rather than through a getter. Every later use depends on this line
        // having run.
        upsellSection = (CheckoutSection) findViewById(R.id.upsell_section);
        upsellSection.setOnClickListener(this);

        TextView lbl_ticket_amount = (TextView) findViewById(R.id.checkoutview_textview_ticket_amount);
        // Every label gets the shared typeface. The boolean is true only for the ticket amount,
        // delivery header, payment header and total cost.
        TmToolkitCheckout.applyHelveticaTypeface(lbl_ticket_amount, true);

        TextView lbl_seating = (TextView) findViewById(R.id.checkout_textview_seating);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_seating, false);

        TextView lbl_ticketcost = (TextView) findViewById(R.id.checkout_textview_ticketcost);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_ticketcost, false);

        TextView lbl_fees_lbl = (TextView) findViewById(R.id.checkout_fees_label);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_fees_lbl, false);

        TextView lbl_process_fee = (TextView) findViewById(R.id.checkoutview_textview_order_process_fee);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_process_fee, false);

        TextView lbl_delivery_lbl = (TextView) findViewById(R.id.checkout_delivery_label);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_delivery_lbl, true);

        TextView lbl_delivery_detail = (TextView) findViewById(R.id.checkoutview_textview_delivery_details_title);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_delivery_detail, false);

        TextView lbl_delivery_detail_summ = (TextView) findViewById(R.id.checkoutview_textview_delivery_details_summary);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_delivery_detail_summ, false);

        TextView lbl_delivery_price = (TextView) findViewById(R.id.checkoutview_textview_delivery_fee);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_delivery_price, false);

        TextView lbl_account_lbl = (TextView) findViewById(R.id.checkout_account_label);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_account_lbl, false);

        TextView lbl_account_name = (TextView) findViewById(R.id.checkoutview_account_name);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_account_name, false);

        TextView lbl_card_name = (TextView) findViewById(R.id.checkoutview_textview_card_number_exp);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_card_name, false);

        TextView lbl_card_street = (TextView) findViewById(R.id.checkoutview_textview_card_address_street);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_card_street, false);

        TextView lbl_card_city_zip = (TextView) findViewById(R.id.checkoutview_textview_address_city);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_card_city_zip, false);

        TextView lbl_payment_lbl = (TextView) findViewById(R.id.checkout_payment_label);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_payment_lbl, true);


        TextView lbl_add_credit_card_lbl = (TextView) findViewById(R.id.checkout_add_credit_card_label);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_add_credit_card_lbl, false);

        
        TextView lbl_total = (TextView) findViewById(R.id.total_label);
        lbl_total.setText(getString(R.string.tm_checkout_total_label));
        TmToolkitCheckout.applyHelveticaTypeface(lbl_total, false);


        TextView lbl_amount_due = (TextView) findViewById(R.id.total_cost);
        TmToolkitCheckout.applyHelveticaTypeface(lbl_amount_due, true);
    }

    public Button getBuyButton() {
        // The listener is attached only on the first lookup, so repeated calls never register it
        // twice.
        if (buyButton == null) {
            buyButton = (Button) findViewById(R.id.buy_ticket_btn);
            buyButton.setOnClickListener(this);
        }
        return buyButton;
    }
    

    public ImageView getImageViewCardLogo() {
        if (imageViewCardLogo == null) {
            imageViewCardLogo = (ImageView) findViewById(R.id.checkoutview_textview_card_image);
        }
        return imageViewCardLogo;
    }

    private void updateCreditCardImage() {
        // If no payment is selected, the card logo keeps whatever image it already had.
        PaymentMethod selectedPayment = TmCartManager.getInstance().getSelectedPayment();
        if (selectedPayment != null) {
            String issuer = selectedPayment.getPaymentCard().getIssuer();
            getImageViewCardLogo().setImageResource(
                    CreditCardResource.getCreditCardImage(issuer));
        }
    }

    public EventSummary getEventSummary() {
        // setVenueLocation is called only on this first lookup. A later setEventAddress call
        // changes the field but does not pass the new value to the view through this method.
        if (eventsummary == null) {
            eventsummary = (EventSummary) findViewById(R.id.eventsummary);
            eventsummary.setVenueLocation(getEventAddress());
        }
        return eventsummary;
    }


    /**
     * Rebuilds every data-driven part of the screen from the cart manager's current state. It is
     * called on create and again after a sub-screen returns a change.
     */
    public void updateUI() {

        TmCartManager cartMgr = TmCartManager.getInstance();
        Cart cart = cartMgr.getCart();

        String currencyCode = cart.getCartTotal().getCurrencyCode();
        logger.debug("cart currencyCode:" + currencyCode);
        
        // The event may be null here. It is passed to the summary view unchecked.
        this.getEventSummary().updateUI(event);

        // The seating-chart row appears only when the event, its venue and a non-empty chart URL
        // are all present.
        if(event!=null && event.getVenue() != null && !Utils.isEmpty(event.getVenue().getSeatingChartURL())) {
            this.getLayoutSeatingChart().setVisibility(View.VISIBLE);
        } else {
            this.getLayoutSeatingChart().setVisibility(View.GONE);
        }

        updateUpsells();

        PaymentMethod selectedPayment = cartMgr.getSelectedPayment();

        // An expired payment is handled the same as no payment: card details and logo are hidden
        // and the add-payment row is shown instead.
        if(selectedPayment == null || cartMgr.isPaymentExpired(selectedPayment)) {
            this.getLayoutSelectedPaymentInfo().setVisibility(View.GONE);
            this.getImageViewCardLogo().setVisibility(View.GONE);
            this.getLayoutAddPayment().setVisibility(View.VISIBLE);
        } else {
            this.getLayoutAddPayment().setVisibility(View.GONE);
            this.getLayoutSelectedPaymentInfo().setVisibility(View.VISIBLE);
            // The outer payment layout is made visible together with the selected-payment info
            // block.
            getLayoutSelectedPayment().setVisibility(View.VISIBLE);

            this.getImageViewCardLogo().setVisibility(View.VISIBLE);
            updateCreditCardImage();

            
            this.getTextViewCardNumberAndExp().setText(TmCartManager.getFormattedPaymentMethod(this, selectedPayment));
            Address address = selectedPayment.getAddress();
            this.getTextViewCardAddressStreet().setText(address.getStreetLine1());
            // City, region and post code are joined with single spaces on one line.
            this.getTextViewCardAddressCityState().setText(address.getCity() + " "
                    + address.getRegion() + " "
                    + address.getPostCode());
        }

       String accname = TmCheckoutPreferences.getInstance().getMember().getEmail();
        getTextViewAccountName().setText(accname);

        // The raw hold time is shown until the first onTick replaces it with the formatted time
        // left.
        this.getTextViewTimer().setText("" + cart.getHoldTime());
        this.getTextViewTimer().setVisibility(View.VISIBLE);

        TextView textViewOrderTotal = getTextViewOrderTotal();
        // A new Format is built for each amount. All of them use the cart total's currency code.
        Format priceformatter = new Format(currencyCode);
        textViewOrderTotal.setText(priceformatter.priceFormatter.format(cart.getCartTotal().getGrandTotal()));

        TextView textViewTicketCost = this.getTextViewTicketCost();
        priceformatter = new Format(currencyCode);
        textViewTicketCost.setText(priceformatter.priceFormatter.format(cart.getTicketTotal()));

        this.getTextViewSeatings().setText(this.getSeating(cart));

        DeliveryOption deliveryOption = cartMgr.getSelectedDelivery();
        this.getTextViewDeliveryDetailTitle().setText(deliveryOption.getTitle());
        this.getTextViewDeliveryDetailSummary().setText(deliveryOption.getDescription());

        // calculate the process fee, take into account the delivery taxes
        double delivTaxes = cart.getCartTotal().getDeliveryCharges() - deliveryOption.getTotals().getGrandTotal();

        // Worked example: cart delivery charges of 12.50 and a delivery option grand total of
        // 10.00 give delivTaxes of 2.50. With a process fee of 5.00, this row then shows 7.50.
        TextView textViewProcessFee = this.getTextViewProcessFee();
        priceformatter = new Format(currencyCode);
        textViewProcessFee.setText(priceformatter.priceFormatter.format(cart.getProcessFee() + delivTaxes));

        TextView textViewDeliveryFee = getTextViewDeliveryFee();
        priceformatter = new Format(currencyCode);
        // The delivery row shows only the option's own grand total. The difference from the cart's
        // delivery charges appears in the process fee row above.
        textViewDeliveryFee.setText(priceformatter.priceFormatter.format(deliveryOption.getTotals().getGrandTotal()));


        // only the first ticket item is rendered, and only if it belongs to this event
        List<CartItem> listcartItem = cart.getCartItemMap().getCartItemListType(CartItem.Type.TICKET);
        for ( CartItem cartItemList : listcartItem) {

            // If the first ticket item has a null id or belongs to another event, the ticket
            // amount text is left unchanged.
            String eventId = cartItemList.getEventId();
            if ((eventId != null) && (eventId.equals(event.getTapId()))) {

                List<Ticket> ticketList = cartItemList.getTickets();
                this.renderTickets(ticketList);
            }
            break;
        } // end of for ( CartItem cartItemList : listcartItem)
    } // end of updateUI

    /**
     * Only stores the value. The event summary picks it up only if it has not yet been looked up.
     */
    public void setEventAddress(String address) {
    	eventAddress = address;
	}

	public String getEventAddress() {
		return eventAddress;
	}

    /**
     * Counts upsells with a positive quantity and chooses one of three summaries for none, exactly
     * one, or several.
     */
    private void updateUpsells() {
        logger.debug("updateUpsells showUpsells="+showUpsells+", cartHasUpsells="+TmCartManager.getInstance().hasUpsells());
        TmCartManager cartMgr = TmCartManager.getInstance();
        Cart cart = cartMgr.getCart();
        String currencyCode = cart.getCartTotal().getCurrencyCode();
        logger.debug("updateUpsells currencyCode="+currencyCode);

        if(showUpsells && cartMgr.hasUpsells()){
            upsellSection.setVisibility(View.VISIBLE);

            List<Upsell> upsells = cartMgr.getUpsells();
            int selectedUpsellCount = 0;
            Upsell selectedUpsell = null;
            for(Upsell upsell : upsells) {
                // Quantity zero means not selected. selectedUpsell ends up holding the last
                // selected upsell in list order.
                if(upsell.getQuantity() > 0) {
                    selectedUpsellCount++;
                    selectedUpsell = upsell;
                }
            }
            // The price shown is the cart total's upsell amount, not the price of a single upsell.
            // It covers every selected upsell.
            double grandTotal = cart.getCartTotal().getUpsell();

            // With none selected, only the "none selected" text is shown and no price.
            if(selectedUpsellCount == 0) {
                String title = getString(R.string.tm_upsell_title);
                String descr1 = getString(R.string.tm_upsell_parking_none_selected);
                upsellSection.updateUI(title, descr1, null, null, true);
            } else if(selectedUpsellCount == 1 && selectedUpsell != null) {
                String title = getString(R.string.tm_upsell_title);
                String descr1 = selectedUpsell.getSummary();
                String descr2 = selectedUpsell.getDetail();
                Format priceformatter = new Format(currencyCode);
                String total = priceformatter.priceFormatter.format(grandTotal);
                upsellSection.updateUI(title, descr1, descr2, total, true);
            } else if(selectedUpsellCount>1) {
                String title = getString(R.string.tm_upsell_title);
                String descr1 = getString(R.string.tm_upsell_multiple_selected);
                Format priceformatter = new Format(currencyCode);
                String total = priceformatter.priceFormatter.format(grandTotal);
                upsellSection.updateUI(title, descr1, null, total, true);
            }
        } else {
            // The section is hidden when the resource flag is off or the cart has no upsells.
            upsellSection.setVisibility(View.GONE);
        }
    }

    public void renderTickets(List<Ticket> ticketList) {

        int ticketcount = 0;

        // Adds up the quantity of every ticket. For example, tickets with quantities 2 and 3 give
        // 5, and an empty list gives 0.
        for ( Ticket ticket : ticketList) {
            ticketcount = ticketcount + ticket.getQuantity();
        }
        logger.info("renderTickets,quantity=" + ticketcount);

        // The count chooses the plural form and is also the format argument, so 5 produces the
        // plural string formatted with 5.
        String amount = getResources().getQuantityString(
                R.plurals.tm_tickets, ticketcount, ticketcount);

        this.getTextViewTicketAmount().setText(amount);

    }

    public TextView getTextViewTimerLabel() {
        if (tvTimerlbl == null) {
            tvTimerlbl = (TextView) findViewById(R.id.checkoutview_textview_timerlabel);
        }
        return tvTimerlbl;
    }

    public TextView getTextViewTimer() {
        if (tvTimer == null) {
            tvTimer = (TextView) findViewById(R.id.checkoutview_textview_timer);
        }
        return tvTimer;
    }

    public TextView getTextViewTicketCost() {
        if (tvTicketCost == null) {
            tvTicketCost = (TextView) findViewById(R.id.checkout_textview_ticketcost);
        }
        return tvTicketCost;
    }

    public TextView getTextViewSeatings() {
        if (tvSeatings == null) {
            tvSeatings = (TextView) findViewById(R.id.checkout_textview_seating);
        }
        return tvSeatings;
    }

    public TextView getTextViewTicketAmount() {
        if (tvTicketAmount == null) {
            tvTicketAmount = (TextView) findViewById(R.id.checkoutview_textview_ticket_amount);
        }
        return tvTicketAmount;
    }

    public TextView getTextViewProcessFee() {
        if (tvProcessFee == null) {
            tvProcessFee = (TextView) findViewById(R.id.checkoutview_textview_order_process_fee);
        }
        return tvProcessFee;
    }

    public TextView getTextViewDeliveryDetailTitle() {
        if (tvDeliveryDetailTitle == null) {
            tvDeliveryDetailTitle = (TextView) findViewById(R.id.checkoutview_textview_delivery_details_title);
        }

        return tvDeliveryDetailTitle;
    }

    public TextView getTextViewDeliveryDetailSummary() {
        if (tvDeliveryDetailSummary == null) {
            tvDeliveryDetailSummary = (TextView) findViewById(R.id.checkoutview_textview_delivery_details_summary);
        }
        return tvDeliveryDetailSummary;
    }

    public TextView getTextViewDeliveryFee() {
        if (tvDeliveryFee == null) {
            tvDeliveryFee = (TextView) findViewById(R.id.checkoutview_textview_delivery_fee);
        }
        return tvDeliveryFee;
    }

    public TextView getTextViewAccountName() {
        if (tvAccountName == null) {
            tvAccountName = (TextView) findViewById(R.id.checkoutview_account_name);
        }
        return tvAccountName;
    }

    public TextView getTextViewOrderTotal() {
        if (tvOrderTotal == null) {
            tvOrderTotal = (TextView) findViewById(R.id.total_cost);
        }
        return tvOrderTotal;
    }

    public TextView getTextViewCardNumberAndExp() {
        if (tvCardNumberAndExp == null) {
            tvCardNumberAndExp = (TextView) findViewById(R.id.checkoutview_textview_card_number_exp);
        }
        return tvCardNumberAndExp;
    }

    public TextView getTextViewCardAddressStreet() {
        if (tvCardAddressStreet == null) {
            tvCardAddressStreet = (TextView) findViewById(R.id.checkoutview_textview_card_address_street);
        }
        return tvCardAddressStreet;
    }

    public TextView getTextViewCardAddressCityState() {
        if (tvCardAddressCityState == null) {
            tvCardAddressCityState = (TextView) findViewById(R.id.checkoutview_textview_address_city);
        }
        return tvCardAddressCityState;
    }

    /**
     * Like the other layout getters, this attaches the activity as click listener on first lookup.
     * onClick then matches the clicked view against the cached instance.
     */
    public View getLayoutTicket() {
        if (layoutTicket == null) {
            layoutTicket = findViewById(R.id.checkoutview_layout_ticketinfo);
            layoutTicket.setOnClickListener(this);
        }
        return layoutTicket;
    }

    public View getLayoutDelivery() {
        if (layoutDelivery == null) {
            layoutDelivery = findViewById(R.id.checkoutview_layout_delivery);
            layoutDelivery.setOnClickListener(this);
        }
        return layoutDelivery;

    }

    public View getLayoutSelectedPayment() {
        if (layoutPayment == null) {
            layoutPayment = findViewById(R.id.checkoutview_layout_payment);
            layoutPayment.setOnClickListener(this);
        }
        return layoutPayment;
    }

    public LinearLayout getLayoutAddPayment() {
        if (layoutAddPayment == null) {
            layoutAddPayment = (LinearLayout) findViewById(R.id.checkoutview_layout_addcard);
            layoutAddPayment.setOnClickListener(this);
        }
        return layoutAddPayment;
    }

    /**
     * This block is also a click target. onClick sends it to the payment options screen, the same
     * as the payment and add-payment layouts.
     */
    public LinearLayout getLayoutSelectedPaymentInfo() {
        if (layoutSelectCreditCardInfo == null) {
            layoutSelectCreditCardInfo = (LinearLayout) findViewById(R.id.checkout_selected_payment_layout);
            layoutSelectCreditCardInfo.setOnClickListener(this);
        }
        return layoutSelectCreditCardInfo;
    }

    /**
     * Tapping this opens the seating chart screen. updateUI shows it only when a chart URL exists.
     */
    public LinearLayout getLayoutSeatingChart() {
        if (seatingChart == null) {
            seatingChart = (LinearLayout) findViewById(R.id.layout_seatingchart);
            seatingChart.setOnClickListener(this);
        }
        return seatingChart;
    }
    
    public View getLayoutAddNewCard() {
        if (layoutAddNewCreditCard == null) {
            layoutAddNewCreditCard = findViewById(R.id.checkoutview_layout_addnewcard);
            layoutAddNewCreditCard.setOnClickListener(this);
        }
        return layoutAddNewCreditCard;
    }

    /**
     * Tells clicks apart by comparing the view reference with each cached getter's result. Each
     * branch either acts in place or starts a sub-screen whose result comes back in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == this.getBuyButton()) {
            // confirmation dialog
            logger.info("Buy button clicked, userClickedSomething="+isSomethingClicked());

            // check it got payment detail
            if(!TmCartManager.getInstance().hasPaymentMethod()) {
                setSomethingClicked(false);
                Toast.makeText(getApplicationContext(), getString(R.string.tm_enter_payment_prompt), Toast.LENGTH_LONG).show();
            } else {
                // When a CIN is required, the confirmation dialog is not shown here. It is shown
                // from onActivityResult once validation returns RESULT_OK.
                if(TmCartManager.getInstance().isCINRequired()) {
                    // start for result on cin validation
                    Intent intent = new Intent(this, TmCINValidationActivity.class);

                    String issuer = TmCartManager.getInstance().getSelectedPayment().getPaymentCard().getIssuer();
                    // The extra holds a drawable resource id, so the validation screen can show
                    // the same card logo as this screen.
                    int sid = CreditCardResource.getCreditCardImage(issuer);
                    intent.putExtra("BUNDLE_KEY_CREDIT_CARD_IMAGE", sid);
                    startActivityForResult(intent, TmActivityResultCode.CART_ACTIVITY_CODE_CIN_VALIDATION);
                } else {
                    setSomethingClicked(false);
                    showConfirmation();
                }
            }
        } else if (v == this.getLayoutTicket()) {
             logger.info("Ticket Layout clicked.");
            Intent intent = new Intent(this, TmCartTicketDetailsActivity.class);
            startActivityForResult(intent, TmActivityResultCode.CART_ACTIVITY_CODE_TICKET_DETAILS);
        } else if (v == this.getLayoutDelivery()) {
            Intent intent = new Intent(this, TmDeliveryOptionsActivity.class);
            startActivityForResult(intent, TmActivityResultCode.CART_ACTIVITY_CODE_DELIVERY_OPTION);
            logger.info("Delivery Layout clicked.");
            // go to delivery page
        } else if (v== this.getLayoutSeatingChart()) {
            logger.info("getLayoutSeatingChart Layout clicked.");
            if(event!=null && event.getVenue() != null) {
                Intent intent = new Intent(this, TmCartSeatingChartActivity.class);
                intent.putExtra("KEY_SEATING_CHART_URL", event.getVenue().getSeatingChartURL());
                startActivityForResult(intent, TmActivityResultCode.CART_ACTIVITY_CODE_SEATING_CHART_OPTION);
            }
        } else if (v == this.getLayoutSelectedPayment() || v== this.getLayoutSelectedPaymentInfo() || v==this.getLayoutAddPayment()) {
            // jump to payment with list
            Intent intent = new Intent(this, TmPaymentOptionsActivity.class);
            startActivityForResult(intent, TmActivityResultCode.CART_ACTIVITY_CODE_PAYMENT_OPTION);
        } else if (v == this.getLayoutAddNewCard()) {
            logger.info("Add Credit Card layout clicked.");

            // Opens the same options screen with a flag set and the same request code. Its result
            // is therefore handled exactly like a normal payment option change.
            Intent addcreditCardIntent = new Intent(this.getApplicationContext(), TmPaymentOptionsActivity.class);
            addcreditCardIntent.putExtra("ADD_NEW_CREDIT_CARD", true);
            startActivityForResult(addcreditCardIntent, TmActivityResultCode.CART_ACTIVITY_CODE_PAYMENT_OPTION);
        } else if (v == this.getLeftImageButton()) {
            logger.info("Cancel button clicked.");
        } else if (v == this.upsellSection) {
            logger.debug("Upsell section clicked.");
            Intent i = new Intent(this, TmUpsellOptionsActivity.class);
            startActivityForResult(i, TmActivityResultCode.CART_ACTIVITY_CODE_UPSELL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        logger.info("got CIN...requestCode=" + requestCode + ", resultCode=" + ( (resultCode==RESULT_OK)?"RESULT_OK":resultCode));
        
        // The returned CIN is stored in the cart manager before the confirmation dialog opens, so
        // it is available to the purchase that follows.
        if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_CIN_VALIDATION && resultCode == RESULT_OK) {
        	logger.debug("onActivityResult requestCode == CART_ACTIVITY_CODE_CIN_VALIDATION && resultCode == RESULT_OK, userClickedSomething="+isSomethingClicked());
            String CID = data.getStringExtra("BUNDLE_KEY_CINN");
            TmCartManager.getInstance().setCin(CID);
            showConfirmation();
        } else if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_PAYMENT_OPTION && resultCode == RESULT_OK) {
            // After a payment change, the delivery-changed notice is shown and the screen is
            // refreshed behind it.
            getConfirmDeliveryDialog().show();
            updateUI();
        } else if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_NEW_CREDIT_CARD && resultCode == RESULT_CANCELED) {
        	updateUI();
        } else if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_DELIVERY_OPTION && resultCode == RESULT_OK) {
            updateUI();
        } else if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_DELIVERY_OPTION && resultCode == TmActivityResultCode.RESULT_CODE_ERROR) {
            //FATAL error
            activityFinish(TmActivityResultCode.RESULT_CODE_CANCEL, data);

        } else if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_TICKET_DETAILS && resultCode == RESULT_OK) {
        	
        } else if (requestCode == TmActivityResultCode.CART_ACTIVITY_CODE_PURCHASE_PROGRESS) {
            logger.debug("onActivityResult() requestCode == CART_ACTIVITY_CODE_PURCHASE_PROGRESS");
            // After a rejected or removed payment or a cancel, this screen stays open so the user
            // can try again. Any other code goes to activityFinish, which may show a dialog
            // instead of finishing; for example, RESULT_CODE_FAIL shows the purchase-fail dialog.
            if(resultCode==TmActivityResultCode.RESULT_CODE_PAYMENT_REJECTED || resultCode==TmActivityResultCode.RESULT_CODE_PAYMENT_REMOVED || resultCode==TmActivityResultCode.RESULT_CODE_CANCEL) {
            } else {
                //for any other result, finish this activity
                activityFinish(resultCode, data);
            }
        } else if (requestCode== TmActivityResultCode.CART_ACTIVITY_CODE_UPSELL && resultCode == RESULT_OK) {
            updateUI();
        }

    }

    /**
     * Maps a result code to one of three outcomes: finish with a result, show a dialog, or do
     * nothing.
     */
    private void activityFinish(int resultCode, Intent data) {
        logger.debug("CheckoutActivity.activityFinish(), resultCode="+resultCode);
        int rs = resultCode;
        // A null intent is replaced with an empty one, so setResult always receives an intent.
        if(data == null) {
            data = new Intent();
        }

        // On success, the cart is not cancelled. Only the timer listener and event are cleared
        // before returning the code.
        if (resultCode == TmActivityResultCode.RESULT_CODE_OK || resultCode == TmActivityResultCode.RESULT_CODE_PURCHASE_SUCCESSFUL) {
            logger.debug("activityFinish() RESULT_CODE_OK/RESULT_CODE_PURCHASE_SUCCESSFUL, resultCode="+resultCode);
            cleanup();
            setResult(rs, data);
            this.finish();
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_FAIL) {
            getInfoPurchaseDialog().show();
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_SHOW_EXIT_DIALOG) {
            getExitDialog().show();
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_CANCEL) {
            cartDestroy();
            setResult(rs, data);
            this.finish();
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_PURCHASE_FAIL || resultCode == TmActivityResultCode.RESULT_CODE_PAYMENT_REJECTED
                || resultCode == TmActivityResultCode.RESULT_CODE_PAYMENT_REMOVED) {
            //do nothing
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED) {
            showExpiredTimerDialog();
            cartDestroy();
        } else if(resultCode == TmActivityResultCode.RESULT_CODE_ORDER_REMEDIATION) {
            cartDestroy();
            setResult(rs, data);
            this.finish();
        } else {
            //default
            rs = TmActivityResultCode.RESULT_CODE_CANCEL;
            cartDestroy();
            setResult(rs, data);
            this.finish();
        }
    }

    public AlertDialog getPurchaseConfirmationDialog() {
        // The dialog is created once with an empty message. showConfirmation sets the real message
        // before each show.
        AlertDialog dialog = null;
        if (purchaseConfirmationDialog == null) {
            dialog = AlertDialogBox.createPurchaseConfirmationDialog(this, "",
                    getString(R.string.tm_dialog_box_purchase_title),
                    getBuyConfirmationOnClickListener(), getCancelConfirmationOnClickListener());

            purchaseConfirmationDialog = dialog;
        }

        return purchaseConfirmationDialog;
    }

    /**
     * Sets the click flag to true before starting the purchase progress screen.
     */
    public DialogInterface.OnClickListener getBuyConfirmationOnClickListener() {
        if (buyConfirmationOnClickListener == null) {
            buyConfirmationOnClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    logger.debug("buyConfirmationOnClickListener about to startPurchaseActivity(), userClickedSomething="+isSomethingClicked());
                    setSomethingClicked(true);
                    startPurchaseActivity();
                }
            };
        }

        return buyConfirmationOnClickListener;

    }

    /**
     * The cancel button does nothing else, so the dialog just closes and the cart stays as it is.
     */
    public DialogInterface.OnClickListener getCancelConfirmationOnClickListener() {
        if (cancelConfirmationOnClickListener == null) {
            cancelConfirmationOnClickListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //do nothing
                }

            };
        }

        return cancelConfirmationOnClickListener;

    }

    /**
     * Expects a selected payment with a card. Both callers reach this only after the buy button
     * has checked that a payment method exists.
     */
    public void showConfirmation() {
        PaymentMethod paymentMethod = TmCartManager.getInstance().getSelectedPayment();

        String ccLast4Digit = paymentMethod.getPaymentCard().getLast4Digits();
        String brand = paymentMethod.getPaymentCard().getIssuer();

        // The card issuer and last four digits fill the confirmation format string, in that order.
        String confirmationMessage = getString(R.string.tm_buy_confirmation, brand, ccLast4Digit);
        getPurchaseConfirmationDialog().setMessage(confirmationMessage);
        getPurchaseConfirmationDialog().show();
    }

    /**
     * The result of this screen is handled in the CART_ACTIVITY_CODE_PURCHASE_PROGRESS branch of
     * onActivityResult.
     */
    public void startPurchaseActivity() {
        Intent intent = new Intent(this, TmPurchaseProgressActivity.class);
        startActivityForResult(intent, TmActivityResultCode.CART_ACTIVITY_CODE_PURCHASE_PROGRESS);
    }


    // ---------------//
    // CART TIMER //
    // ---------------//
    @Override
    public void onTick(String timeleft) {
        // The label is set on every tick, and the timer is made visible again, so a previous
        // expired state is replaced.
        getTextViewTimerLabel().setText(getString(R.string.tm_timer_time_left));
        this.getTextViewTimer().setVisibility(View.VISIBLE);
        this.getTextViewTimer().setText(timeleft);
    }

    /**
     * auto cancel happen..
     */
    @Override
    public void onExpired() {
        // Hides the countdown and shows the expired label. It then goes through activityFinish,
        // which shows the expired dialog and cancels the cart.
        logger.debug("CheckoutActivity.onExpired()");
        this.getTextViewTimer().setVisibility(View.GONE);
        getTextViewTimerLabel().setText(getString(R.string.tm_timer_purchase_time_expired));
        activityFinish(TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED, null);
    }

    @Override
    public void onBackPressed() {
        // After the base handling, the exit-confirmation dialog is shown instead of the cart being
        // cancelled at once.
        super.onBackPressed();
        activityFinish(TmActivityResultCode.RESULT_CODE_SHOW_EXIT_DIALOG, null);
    }

    @Override
    protected void cancelRequest() {
        // Also stops the venue-details request if one was started in onCreated.
        super.cancelRequest();
        logger.debug("cancelRequest()");
        if(venueLocationHandler != null) {
            venueLocationHandler.cancel();
        }
    }

    /**
     * Cancels the cart in the manager, then runs the same cleanup used on success.
     */
    private void cartDestroy() {
        logger.debug("cartDestroy() about to cancel cart");
        TmCartManager.getInstance().cancel();

        cleanup();
    }

    /**
     * Removing the timer listener stops further onTick and onExpired calls to this activity.
     * Clearing event drops the reference to the cart's event.
     */
    private void cleanup() {
        logger.debug("cleanup()");
        TmCartManager.getInstance().removeCartTimerListener(this);
        event = null;
    }

    public AlertDialog getInfoPurchaseDialog() {

        // The OK listener is built together with the dialog, so the first call fixes its behaviour
        // for every later show.
        if (dialogPurchaseInfo == null) {
            DialogInterface.OnClickListener onClicklistenerOKButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    activityFinish(TmActivityResultCode.RESULT_CODE_CANCEL, null);
                }
            };

            dialogPurchaseInfo = AlertDialogBox.purchaseFailDialog(this, null, onClicklistenerOKButton);

        }

        return dialogPurchaseInfo;
    }

    public AlertDialog getExitDialog() {
        if (dialogExit == null) {
            // The listeners use the dialogExit field. It is assigned below before the dialog can
            // be shown, so it is set by the time a button is pressed.
            DialogInterface.OnClickListener onClickListenerYes = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialogExit.dismiss();
                    activityFinish(TmActivityResultCode.RESULT_CODE_CANCEL, null);
                }
            };

            DialogInterface.OnClickListener onClickListenerOk = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialogExit.dismiss();
                }
            };

            dialogExit = AlertDialogBox.exitCartDialog(this, onClickListenerYes, onClickListenerOk);
        }

        return dialogExit;
    }

    /**
     * Shown after a payment option returns RESULT_OK, to tell the user the delivery may have
     * changed.
     */
    public AlertDialog getConfirmDeliveryDialog() {
        if (dialogConfirmDelivery == null) {
            DialogInterface.OnClickListener onClickListenerOk = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialogConfirmDelivery.dismiss();
                }
            };

            String title = getString(R.string.tm_dialog_box_cart_delivery_changed_title);
            String msg =   getString(R.string.tm_dialog_box_cart_delivery_changed);
            dialogConfirmDelivery = AlertDialogBox.createNotificationDialog(this, msg, title, onClickListenerOk);
        }

        return dialogConfirmDelivery;
    }

    /**
     * Builds the seating text from the cart's ticket item. With no item the result is an empty
     * string. With an empty section it is the general-admission text.
     */
    public String getSeating(Cart cart) {
        String seats;

        CartItem item = cart.getCartItemTicket();
        if (item == null)  {
            seats = "";
        } else {

            StringBuilder sb = new StringBuilder();

            String section = item.getSection();
            if( Utils.isEmpty(section) ) {
                sb.append(getString(R.string.tm_general_admission));
            } else {
                sb.append(getString(R.string.tm_section_detail, item.getSection()));

                // Row and seat range are added only when both row and start seat are non-empty.
                // For example, a start seat of 4, an end seat of 7 and 4 total seats choose the
                // plural form for 4, formatted with 4 and 7.
                if (!Utils.isEmpty(item.getRow()) && !Utils.isEmpty(item.getStartSeat() )) {
                    sb.append(getString(R.string.tm_row_detail, item.getRow()));
                    sb.append(getString(R.string.tm_seat_label));
                    sb.append(getResources()
                            .getQuantityString(R.plurals.tm_seat_detail, item.getTotalSeat(),
                                    item.getStartSeat(), item.getEndSeat()));
                } else {
                    // Without row or seat data, the description of area "1" is appended after a
                    // comma, if that area exists.
                    Area area = item.getArea("1");
                    if(area != null) {
                        sb.append(", ").append(area.getDescription());
                    }
                }
            }

            seats = sb.toString();
        }
        return seats;
    }

    /**
     * Applies theme backgrounds, text colours and button style to each section through UIFactory.
     */
    @Override
    protected void onUpdateCustomUI() {
        logger.debug("Activity: " + getClass() + "onUpdateCustomUI");

        LinearLayout checkoutLayout = (LinearLayout) findViewById(R.id.activity_checkout_layout);
        UIFactory.updateBackground(checkoutLayout, UICompontentType.TM_BACKGROUND);

        this.getEventSummary().updateCustomUI();

        LinearLayout includeLayout = (LinearLayout) findViewById(R.id.include1);
        UIFactory.updateBackground(includeLayout, UICompontentType.TM_BACKGROUND_SECTION_DIVIDER);

        UIFactory.updateTextColor(this.getTextViewTimerLabel(), FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewTimer(), FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        LinearLayout ticketInfoLayout = (LinearLayout) findViewById(R.id.checkoutview_layout_ticketinfo);
        UIFactory.updateBackground(ticketInfoLayout, UICompontentType.TM_BACKGROUND_INSET);

        LinearLayout processFeeLayout = (LinearLayout) findViewById(R.id.checkoutview_layout_processfee);
        UIFactory.updateBackground(processFeeLayout, UICompontentType.TM_BACKGROUND_INSET);

        UIFactory.updateTextColor(this.getTextViewTicketAmount(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        UIFactory.updateTextColor(this.getTextViewSeatings(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewTicketCost(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        TextView feesLabel = (TextView) findViewById(R.id.checkout_fees_label); 
        UIFactory.updateTextColor(feesLabel, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewProcessFee(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        LinearLayout seatingChartLayout = (LinearLayout) findViewById(R.id.layout_seatingchart);
        UIFactory.updateBackground(seatingChartLayout, UICompontentType.TM_BACKGROUND_INSET);

        TextView seatingTextView = (TextView) findViewById(R.id.view_seating_text);
        UIFactory.updateTextColor(seatingTextView, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        // The null check lets this run before initUI has looked up the upsell section.
        if(upsellSection != null) {
            upsellSection.updateCustomUI();
        }

        LinearLayout deliveryLayout = (LinearLayout) findViewById(R.id.checkoutview_layout_delivery);
        UIFactory.updateBackground(deliveryLayout, UICompontentType.TM_BACKGROUND_INSET);
        TextView deliveryLabelView = (TextView) findViewById(R.id.checkout_delivery_label);
        UIFactory.updateTextColor(deliveryLabelView, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        UIFactory.updateTextColor(this.getTextViewDeliveryDetailTitle(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewDeliveryDetailSummary(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewDeliveryFee(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);

        LinearLayout accountLayout = (LinearLayout) findViewById(R.id.linearLayout7);
        UIFactory.updateBackground(accountLayout, UICompontentType.TM_BACKGROUND_INSET);
        TextView accountLabelView = (TextView) findViewById(R.id.checkout_account_label);
        UIFactory.updateTextColor(accountLabelView, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        UIFactory.updateTextColor(this.getTextViewAccountName(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);


        LinearLayout paymentLayout = (LinearLayout) findViewById(R.id.checkoutview_layout_payment);
        UIFactory.updateBackground(paymentLayout, UICompontentType.TM_BACKGROUND_INSET);
        TextView paymentLabelView = (TextView) findViewById(R.id.checkout_payment_label);
        UIFactory.updateTextColor(paymentLabelView, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);
        TextView selectPaymentView = (TextView) findViewById(R.id.checkout_select_payment);
        UIFactory.updateTextColor(this.getTextViewAccountName(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewCardNumberAndExp(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewCardAddressStreet(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        UIFactory.updateTextColor(this.getTextViewCardAddressCityState(), FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);


        LinearLayout addNewCardLayout = (LinearLayout) findViewById(R.id.checkoutview_layout_addnewcard);
        UIFactory.updateBackground(addNewCardLayout, UICompontentType.TM_BACKGROUND_INSET);
        TextView addCreditCardLabelView = (TextView) findViewById(R.id.checkout_add_credit_card_label);
        UIFactory.updateTextColor(addCreditCardLabelView, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);


        TextView totalLabelView = (TextView) findViewById(R.id.total_label);
        // The total label and total cost use navigation colour without a style argument, unlike
        // the plain or bold labels above.
        UIFactory.updateTextColor(totalLabelView, FontColor.NAVIGATION_TEXT_COLOR);

        LinearLayout footerLayout = (LinearLayout) findViewById(R.id.linearLayout5);
        UIFactory.updateBackground(footerLayout, UICompontentType.TM_BACKGROUND_FOOTER_TOTAL);
        UIFactory.updateTextColor(this.getTextViewOrderTotal(), FontColor.NAVIGATION_TEXT_COLOR);
        UIFactory.updateButton(this.getBuyButton(), UICompontentType.TM_BUTTON_POSITIVE);
    }
    
    /**
     * Asynchronous fetch of venue details, used only to fill eventAddress when the cart's venue
     * lacked a formatted one.
     */
    private class VenueLocationHandler implements DataCallback<Venue> {
        DataActionHandler handler;

        public void start() {
            // Reads the outer activity's event field, so this must run while event is still set.
            Venue venue = event.getVenue();
            if(venue != null) {
                String venueId = venue.getId();

                // Any earlier request is cancelled first, so at most one handler is held at a
                // time.
                if(handler != null) {
                    cancel();
                }
                handler = DataServicesCheckout.getVenueDetails(venueId, "", this);
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            // On failure the error is only logged, and eventAddress stays as it was.
            logger.debug("EventDetailFragment.VenueLocationHandler.onFailure() "+throwable);
        }

        @Override
        public void onSuccess(Venue result) {
            logger.debug("EventDetailFragment.VenueLocationHandler.onSuccess()");
            // The address is stored through the activity's setter. The event summary reads it only
            // on its first lookup.
            String address = result.getFormattedAddress();
            setEventAddress(address);
        }

        @Override
        public void onProgress(Progress progress) {
        }

        @Override
        public void onFinish() {
            logger.debug("EventDetailFragment.PurchasedTicketHandler.onFinish()");
            // Once the request ends, the handler is cancelled and cleared, so a later
            // cancelRequest has nothing to stop.
            cancel();
        }

        public void cancel() {
            if(handler != null) {
                handler.cancel();
            }
            // Clearing the field means start and cancel can be called again without acting on a
            // stale handler.
            handler = null;
        }
    }
}
