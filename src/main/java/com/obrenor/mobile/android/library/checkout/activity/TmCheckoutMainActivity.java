package com.obrenor.mobile.android.library.checkout.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.obrenor.app.Utils;
import com.obrenor.app.model.Event;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TMAbstractCheckout;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class name:      TmCheckoutMainActivity
 * Description:     This activity is the entry point activity of checkout. It reads the event id from the intent,
 *                  checks the network connectivity and starts the find tickets screen, passing its result back
 *                  to the caller.
 *
 *                  Limitation:
 *                  1. The Activity can't support multiple events be searched at the same time.
 */
public class TmCheckoutMainActivity extends Activity {

    private static Logger logger = LoggerFactory.getLogger(TmCheckoutMainActivity.class);
    private static int ACTIVITY_RESULT_CODE_FINDTICKET = 3009;
    private AlertDialog connectivityDialog;
    String eventTapId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_activity_transparent);
        // A missing or empty event id ends checkout at once with the error result, before any
        // network check.
        eventTapId = getIntent().getStringExtra("TM_CHECKOUT_BUNDLE_KEY_EVENT_ID");
        if (!Utils.isEmpty(eventTapId)) {
            initCheckout();
        }
        else {
            setResult(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_ERROR);
            finish();
        }
    }

    public void initCheckout() {
        if (TmToolkitCheckout.isConnected()) {
            startFindTicket();
        }
        else {
            getNoConnectivityDialog().show();
        }
    }

    /**
     * Creates a connectivity dialog.
     *
     * @return a dialog with no network connection.
     */
    private AlertDialog getNoConnectivityDialog() {
        // The dialog is built once and reused. Its button ends checkout with the error result
        // instead of retrying.
        if (connectivityDialog == null) {
            DialogInterface.OnClickListener onCLickListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    setResult(TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_ERROR);
                    finish();
                }
            };
            connectivityDialog = AlertDialogBox.noConnectivityNetworkDialog(
                    this, onCLickListener);
        }
        return connectivityDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void startFindTicket() {
        Event event = new Event();
        event.setTapId(eventTapId);
        // The cart event carries only the tap id. The find tickets screen reads it from the cart,
        // not from the intent.
        TmCartManager.getInstance().setCartEvent(event);

        Intent intent = new Intent(getApplicationContext(), TmFindTicketsActivity.class);
        startActivityForResult(intent, ACTIVITY_RESULT_CODE_FINDTICKET);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the find tickets result and its data back to the caller unchanged, then closes,
        // since this activity has no UI of its own.
        if (requestCode == ACTIVITY_RESULT_CODE_FINDTICKET) { // Result from Find tickets
            setResult(resultCode, data);
            finish();
        }
    }
}
