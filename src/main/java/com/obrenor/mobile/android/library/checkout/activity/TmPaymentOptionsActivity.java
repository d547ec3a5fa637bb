/*
 * Lists the member's stored payment methods from TmCartManager and lets the user select one, edit
 * one, or add a new card; the last two both go through TmNewCreditCardActivity. updateList reloads
 * the list and the current selection on every resume and after the card screen returns. The right
 * header button toggles the adapter's edit mode, which decides whether a row tap opens the card
 * editor or selects that payment. Selecting a valid payment stores it in the cart and finishes
 * with RESULT_OK. An ADD_NEW_CREDIT_CARD extra opens the card screen right away, and cancelling
 * that screen closes this activity as well.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmPaymentOptionListAdapter;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity allows the user to select a stored payment option from a list.
 */
public class TmPaymentOptionsActivity extends TmAbstractCartActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Static logger used by onExpired and onUpdateCustomUI.
     */
    private static Logger logger = LoggerFactory.getLogger(TmCheckoutMainActivity.class);

    /**
     * Two request codes for the same card screen: 5 when the user opens it from this list, 6 when
     * the ADD_NEW_CREDIT_CARD extra opens it automatically. onActivityResult treats a cancel
     * differently for each.
     */
    private final static int ACTIVITY_RESULT_EDIT_CREDIT_CARD = 5;
    private final static int ACTIVITY_RESULT_EDIT_CREDIT_CARD_fROM_CHECKOUT = 6;
    private Button btnAddCreditcard;

    /**
     * Intent extra key for a boolean; when it is true, onCreated opens the card entry screen
     * straight away.
     */
    public final static String ADD_NEW_CREDIT_CARD = "ADD_NEW_CREDIT_CARD";

    private ListView listView;
    private TmPaymentOptionListAdapter adapter;
    /**
     * Both dialogs are built on first use and then reused; they share the single OK listener
     * stored below.
     */
    private AlertDialog invalidCinnDialog;
    private AlertDialog expiredCardDialog;
    private DialogInterface.OnClickListener onClicklistenerOKButton;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);

        this.setContentView(R.layout.tm_activity_payment_option);

        // Sets the header title, an empty left label and an Edit label on the right; the left
        // button is then hidden.
        setTitleTextButtonHeader(getString(R.string.tm_payment_option), "", getString(R.string.tm_edit));
        getHeaderLayout().getTextButtonLeft().setVisibility(View.INVISIBLE);
        getHeaderLayout().getTextButtonRight().setVisibility(View.VISIBLE);
        // Header taps arrive in onClick, where they toggle edit mode.
        getHeaderLayout().getTextButtonRight().setOnClickListener(this);
        // Buttons
        getButtonAddNewCreditCard();

        setHeaderText(getString(R.string.tm_payment_option));

        // Setup our list adapter that shows all the payment options
        this.adapter = new TmPaymentOptionListAdapter(getApplicationContext());
        // The adapter starts empty and gets its data from updateList in onResume.
        listView = (ListView) findViewById(R.id.paymentoptionview_listview);
        listView.setAdapter(this.adapter);
        listView.setOnItemClickListener(this);

        // Check to see if we should start on "default" to add a new card
        // or if we should skip right to the credit card create input screen.
        final boolean addnewcreditcard = this.getIntent().getBooleanExtra(ADD_NEW_CREDIT_CARD, false);
        // Launched only after the list is wired, so the list is ready when the card screen
        // returns.
        if (addnewcreditcard) {
            this.startActivityForResult(new Intent(this, TmNewCreditCardActivity.class), ACTIVITY_RESULT_EDIT_CREDIT_CARD_fROM_CHECKOUT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume picks up cards that were added or changed while another
        // screen was in front.
        this.updateList();
    }

    public void updateList() {
        PaymentMethod pay = TmCartManager.getInstance().getSelectedPayment();
        // An empty id is passed when no payment is selected, so the adapter always receives a
        // non-null selection.
        String sel = pay != null ? pay.getId() : "";
        this.adapter.setData(TmCartManager.getInstance().getMemberPaymentMethods(), sel);
        this.adapter.notifyDataSetChanged();
    }

    private Button getButtonAddNewCreditCard() {
        if (this.btnAddCreditcard == null) {
            this.btnAddCreditcard = (Button) findViewById(R.id.paymentoptionview_btn_addnewcreditcard);
            this.btnAddCreditcard.setOnClickListener(this);
        }
        return btnAddCreditcard;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == getHeaderLayout().getTextButtonRight()) {
            // Toggles edit mode. When it turns on, the selection marker is hidden and the button
            // reads Done; when it turns off, the marker returns and the button reads Edit again.
            boolean wasTurnedOn = adapter.isEditTurnedOn();
            adapter.setEdit(!wasTurnedOn);
            if (adapter.isEditTurnedOn()) {
                adapter.hideSelectedPayment(true);
            } else {
                adapter.hideSelectedPayment(false);
            }
            adapter.notifyDataSetChanged();
            String btnText = getString(R.string.tm_edit);

            if (!wasTurnedOn) {
                btnText = getString(R.string.tm_done);
            }

            getHeaderLayout().getTextButtonRight().setText(btnText);
            setSomethingClicked(false);
        } else if (v == getButtonAddNewCreditCard()) {
            this.startActivityForResult(new Intent(this, TmNewCreditCardActivity.class), ACTIVITY_RESULT_EDIT_CREDIT_CARD);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is called first, then the request code decides how to handle the card
        // screen's result.
        super.onActivityResult(requestCode, resultCode, data);

        // After a card edit or add started from this list, the list is refreshed and RESULT_OK is
        // set whatever the result code was. The activity stays open.
        if (requestCode == ACTIVITY_RESULT_EDIT_CREDIT_CARD) {
            this.updateList();
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        } else if (requestCode == ACTIVITY_RESULT_EDIT_CREDIT_CARD_fROM_CHECKOUT) {
            // When the automatically opened card screen is cancelled, this activity closes too;
            // otherwise the list is refreshed and RESULT_OK is set.
            if (resultCode == RESULT_CANCELED) {
                this.finish(); // close activity if user backed out of
                               // adding a credit card
            } else {
                this.updateList();
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        super.onItemClick(parent, v, position, id);

        // The edit state is read before the item so that the branches below can choose between
        // editing and selecting.
        boolean edit = this.adapter.isEditTurnedOn();
        PaymentMethod payment = this.adapter.getItem(position);

        // In edit mode, the tapped payment's id is sent to the card editor under
        // PAYMENT_METHOD_ID, and the method returns without changing the selection.
        if (edit) {

            Intent intent = new Intent(this, TmNewCreditCardActivity.class);
            intent.putExtra("PAYMENT_METHOD_ID", payment.getId());
            this.startActivityForResult(intent, ACTIVITY_RESULT_EDIT_CREDIT_CARD);
            return;

        } else if (TmCartManager.getInstance().isPaymentExpired(payment)) {
            // An expired card only shows a dialog; the selection and the activity stay as they
            // were.
            this.getExpiredCardDialog().show();

        } else if (TmCartManager.getInstance().isPaymentTypeAllowedForTickets(payment)) {

            if (this.adapter.isEditTurnedOn()) {
                this.adapter.setSelectedPayment(payment.getId());
            }

            // Records the choice in the cart and closes with RESULT_OK. A payment type that is not
            // allowed for tickets falls through every branch, so the tap has no effect.
            TmCartManager.getInstance().updateSelectedPayment(payment);

            final Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * The dialog is created on first call and the same instance is returned afterwards.
     */
    public AlertDialog getInvalidCINDialog() {
        if (invalidCinnDialog == null) {
            invalidCinnDialog = AlertDialogBox.createNotificationDialog(this, this.getString(R.string.tm_payment_invalid_cinn),
                this.getString(R.string.tm_payment_invalid_title), getInvalidPaymentDialogOnClickListener());
        }
        return invalidCinnDialog;
    }

    public AlertDialog getExpiredCardDialog() {
        if (expiredCardDialog == null) {
            expiredCardDialog = AlertDialogBox.createNotificationDialog(this, this.getString(R.string.tm_payment_invalid_expired),
                this.getString(R.string.tm_payment_invalid_title), getInvalidPaymentDialogOnClickListener());
        }
        return expiredCardDialog;
    }

    /**
     * One listener is shared by both dialogs and dismisses both of them. Calling either getter
     * here also builds that dialog if it does not exist yet.
     */
    public DialogInterface.OnClickListener getInvalidPaymentDialogOnClickListener() {
        if (onClicklistenerOKButton == null) {
            onClicklistenerOKButton = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    getExpiredCardDialog().dismiss();
                    getInvalidCINDialog().dismiss();
                }
            };
        }
        return onClicklistenerOKButton;
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so a caller receives the last result set in onActivityResult, or
        // RESULT_CANCELED if none was set.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onExpired() {

        logger.debug("PaymentOptionsActivity.onExpired()");
        showExpiredTimerDialog();

    }

    /**
     * This screen shows no countdown, so tick updates are ignored.
     */
    @Override
    public void onTick(String timeLeftText) {
    }

    /**
     * Applies the base background and gives the add-card button the positive button style.
     */
    @Override
    protected void onUpdateCustomUI() {

        logger.debug("Activity: " + String.valueOf(this.getClass()) + "onUpdateCustomUI");

        LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_payment_option_layout);
        UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);

        Button addNewCreditCardButton = (Button) findViewById(R.id.paymentoptionview_btn_addnewcreditcard);
        UIFactory.updateButton(addNewCreditCardButton, UICompontentType.TM_BUTTON_POSITIVE);
    }

}
