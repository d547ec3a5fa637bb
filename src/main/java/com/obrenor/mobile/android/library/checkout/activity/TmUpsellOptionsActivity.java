/*
 * Shows the cart's upsell options with editable quantities and sends any changes to the cart
 * manager when the user presses back. The list is filled from TmCartManager, and the activity
 * registers itself as a cart progress listener while it is alive. It stays registered until
 * cancelRequest removes it. Timer callbacks update the countdown label, and an expired timer shows
 * a dialog. After the back press submits changes, the activity waits behind a shield until
 * upsellsUpdated or onCartProcessingError ends it. Most other listener callbacks are left empty.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.Upsell;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgress;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgressListener;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmUpsellListAdapter;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This activity displays a list of parking addons that the user can choose
 * to add or remove to their order. Send the updated addon list to the cart manager to update it
 * 
 */

public class TmUpsellOptionsActivity extends TmAbstractCartActivity implements TmCartProgressListener {

    private static Logger logger =LoggerFactory.getLogger(TmUpsellOptionsActivity.class);
    private ListView listview;
    private TmUpsellListAdapter adapter;

    private TextView tvTimerlbl;
    private TextView tvTimer;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        setContentView(R.layout.tm_activity_upsell_options);
        initUI();
        // The listener is registered after initUI so that timer callbacks find tvTimer and
        // tvTimerlbl already assigned.
        TmCartManager.getInstance().addCartProgressListener(this);
    }

    private void initUI() {
        setLeftImageButtonVisibility(View.INVISIBLE);
        setRightImageButtonVisibility(View.INVISIBLE);
        setHeaderText(getString(R.string.tm_parking_options));

        listview = (ListView) findViewById(R.id.upselloption_listview);
        List<Upsell> upsellOptions = TmCartManager.getInstance().getUpsells();
        // The adapter is built from the cart manager's current upsells, and onBackPressed compares
        // its edited quantities with each Upsell's stored quantity.
        adapter = new TmUpsellListAdapter(getApplicationContext(), upsellOptions);
        listview.setAdapter(adapter);

        tvTimerlbl = (TextView) findViewById(R.id.checkoutview_textview_timerlabel);
        tvTimer = (TextView) findViewById(R.id.checkoutview_textview_timer);
    }

    @Override
    public void onTick(String timeleft) {
        tvTimerlbl.setText(getString(R.string.tm_timer_time_left));
        tvTimer.setVisibility(View.VISIBLE);
        tvTimer.setText(timeleft);
    }

    @Override
    public void onExpired() {
        tvTimer.setVisibility(View.GONE);
        tvTimerlbl.setText(getString(R.string.tm_timer_purchase_time_expired));
        // The timer value is hidden and the label switches to the expired text before the expired
        // dialog is shown.
        showExpiredTimerDialog();
    }

    @Override
    public void captchaNotRequired() {

    }

    @Override
    public void setProgress(TmCartProgress progress) {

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
    public void displayCaptcha(Captcha captcha) {
    }

    @Override
    public void polling() {

    }

    @Override
    public void captchaVerified(boolean verified, Throwable throwable) {

    }

    @Override
    public void onCartProcessingError(Throwable throwable) {
        // The shield shown by onBackPressed is removed first. Tapping the error dialog then
        // finishes with the back code, so no result is set.
        dismissShield();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activityFinish(TmActivityResultCode.RESULT_CODE_BACK);
            }
        };
        AlertDialogBox.createErrorDialog(this, getString(R.string.tm_error_updating_parking),
                throwable, listener).show();
    }

    @Override
    public void badPromotionCode(Throwable ex) {

    }

    @Override
    public void upsellsUpdated() {
        logger.debug("upsell upsellsUpdated()");
        dismissShield();
        // Reached after updateUpsells completes, and it returns RESULT_OK to the caller.
        activityFinish(Activity.RESULT_OK);
    }

    @Override
    public void paymentMethodUpdateComplete(boolean success, PaymentMethod updatedPaymentMethod, Throwable throwable) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        List<Upsell> upsells = adapter.getData();
        logger.debug("upsell back pressed");
        // The loop indexes upsells by position in newQuantities, so the adapter's data list must
        // be at least as long as its quantity array.
        int[] newQuantities = adapter.getQuantities();
        boolean changed = false;

        List<Upsell> upsellsToRemove = new ArrayList<Upsell>();
        List<Upsell> upsellsToAdd = new ArrayList<Upsell>();

        for (int i = 0; i < newQuantities.length; i++) {
            Upsell upsell = upsells.get(i);
            int currentQuantity = upsell.getQuantity();
            logger.debug(upsell.toString() + ", new quantity = " + newQuantities[i]);
            // upsell is marked for REMOVAL if the new quantity is less than the current,
            // or if its quantity is increasing and the current quantity > 0
            if (newQuantities[i] < currentQuantity
                    || (newQuantities[i] > currentQuantity
                            && currentQuantity > 0)) {
                logger.debug("upsell adding to REMOVE list");
                upsell.setQuantity(newQuantities[i]);
                upsellsToRemove.add(upsell);
                changed = true;
            }
            // an upsell is added if the new quantity is greater than the current or
            // if it is decreasing but not to zero
            if (newQuantities[i] > currentQuantity
                    || (newQuantities[i] < currentQuantity
                            && newQuantities[i] > 0)) {
                logger.debug("upsell adding to ADD list");
                upsell.setQuantity(newQuantities[i]);
                upsellsToAdd.add(upsell);
                changed = true;
            }

        }
        // When no quantity changed, the activity just finishes with no result. Otherwise the cart
        // is updated and the shield stays up until a cart callback finishes the activity.
        if (!changed) {
            activityFinish(TmActivityResultCode.RESULT_CODE_BACK);
        } else {
            TmCartManager.getInstance().updateUpsells(upsellsToRemove, upsellsToAdd);
            showShield();
        }
    }
    
    public void activityFinish(int code) {
        logger.debug("activityFinish()");
        // only OK and balance-exceeded results are passed back to the caller
        if (code == 304  || code == Activity.RESULT_OK) {
            setResult(code);
            finish();
        } else if (code == TmActivityResultCode.RESULT_CODE_BACK) {
            finish();
        }
    }
    
    @Override
    protected void cancelRequest() {
        super.cancelRequest();
        // Removing the listener here stops cart callbacks from reaching this activity after its
        // requests have been cancelled.
        TmCartManager.getInstance().removeCartProgressListener(this);
    }

    @Override
    public void paymentRemoved(Throwable throwable) {
    }
    
    @Override
    protected void onUpdateCustomUI() {
        logger.debug("Activity: " + String.valueOf(getClass())+"onUpdateCustomUI");
        LinearLayout bgLayout = (LinearLayout) this.findViewById(R.id.activity_upsell_layout);
        UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);
        
        LinearLayout timeLeftLayout = (LinearLayout) this.findViewById(R.id.checkoutview_timeleft_layout);
        UIFactory.updateBackground(timeLeftLayout, UICompontentType.TM_BACKGROUND_SECTION_DIVIDER);
        
        TextView timerLabel = (TextView) this.findViewById(R.id.checkoutview_textview_timerlabel);
        UIFactory.updateTextColor(timerLabel, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
        
        TextView timerView = (TextView) this.findViewById(R.id.checkoutview_textview_timer);
        UIFactory.updateTextColor(timerView, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
    }

}
