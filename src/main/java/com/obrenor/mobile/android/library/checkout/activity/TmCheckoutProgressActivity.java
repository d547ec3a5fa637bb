/*
 * Shows a progress screen while the shared cart manager reserves tickets, and turns the outcome
 * into a result for the screen that opened it. The activity registers itself as a cart progress
 * listener before it starts the reservation. Stage updates and polling ticks then move the
 * progress bar forward. When payment options arrive, or when no tickets or delivery options are
 * found, it unregisters and opens the matching screen for a result. onActivityResult maps that
 * child's result onto the checkout result codes, sets the result and finishes. Cancelling, a bad
 * promotion code and cart errors also end the screen.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TMAbstractCheckout;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgress;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgressListener;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmCheckoutProgressActivity extends TmAbstractActivity
        implements View.OnClickListener, TmCartProgressListener {
    private static Logger logger = LoggerFactory.getLogger(TmCheckoutProgressActivity.class);

    /**
     * Looked up lazily in getCancelBtn; onClick compares the click source against this field
     * directly, so it depends on getCancelBtn having already run in onCreated.
     */
    private Button cancelBtn;
    private ProgressBar progressBar;

    @Override
    public void onCreated(Bundle savedInstanceState) {
        setContentView(R.layout.tm_activity_cart_progress);
        getCancelBtn().setOnClickListener(this);
        // The bar's maximum equals the final stage's value, so the bar reads full exactly when
        // setProgress receives GOT_PAYMENT_OPTIONS.
        getProgressBar().setMax(TmCartProgress.GOT_PAYMENT_OPTIONS.getValue());

        TmCartManager cartManager = TmCartManager.getInstance();
        // Registering before the reservation starts makes sure the earliest progress callbacks
        // already reach this activity.
        cartManager.addCartProgressListener(this);
        logger.debug("onCreate() ..starting checkout...");
        cartManager.startTicketReservation(false);

        TmToolkitCheckout.applyHelveticaTypeface((TextView) findViewById(R.id.searching_label), true);
		TextView cartCancelLbl = (TextView) findViewById(R.id.cart_cancel_warning);
		TmToolkitCheckout.applyHelveticaTypeface(cartCancelLbl, false);
	}

    /**
     * The typeface is applied only on the first lookup, so repeated calls do not restyle the
     * button.
     */
    private Button getCancelBtn() {
        if (cancelBtn == null) {
            cancelBtn = (Button) findViewById(R.id.cartprogress_btn);
            TmToolkitCheckout.applyHelveticaTypeface(cancelBtn, true);
        }

        return cancelBtn;
    }

    private ProgressBar getProgressBar() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.cartprogress_progressbar);
        }

        return progressBar;
    }

    @Override
    public void setProgress(TmCartProgress progress) {
        getProgressBar().setProgress(progress.getValue());

        if (TmCartProgress.GOT_PAYMENT_OPTIONS == progress) {
            TmCartManager.getInstance().removeCartProgressListener(this);
            startActivityForResult(new Intent(this, TmCheckoutActivity.class), TmActivityResultCode.ACTIVITY_CODE_CHECKOUT);
        }
    }

    @Override
    public void noTicketsFound() {
        logger.debug("noTicketsFound");
        TmCartManager.getInstance().removeCartProgressListener(this);
        startActivityForResult(new Intent(this, TmNoTicketsActivity.class), TmActivityResultCode.ACTIVITY_CODE_NO_TICKETS_REQUEST_CODE);
    }

    @Override
    public void noDeliveryOptionsFound() {
        logger.debug("noDeliveryOptionsFound");
        TmCartManager.getInstance().removeCartProgressListener(this);

        // With several venue numbers a dialog is shown instead of a child screen, so
        // onActivityResult is not reached from this branch.
        if (TmToolkitCheckout.hasMultipleVenueNumbers()) {
            showPhoneNumbersDialog(this).show();
        } else {
            startActivityForResult(new Intent(this, TmNoDeliveryOptionsActivity.class), TmActivityResultCode.ACTIVITY_CODE_NO_DELIVERY_OPTIONS_REQUEST_CODE);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int rs = resultCode;

        // translate the child activity's result into the code returned to the caller
        if ((TmActivityResultCode.ACTIVITY_CODE_NO_TICKETS_REQUEST_CODE == requestCode) || (TmActivityResultCode.ACTIVITY_CODE_NO_DELIVERY_OPTIONS_REQUEST_CODE == requestCode)) {
            rs = TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_TICKET_NOT_FOUND;
        } else if (requestCode == TmActivityResultCode.ACTIVITY_CODE_CHECKOUT) {
            if ((TmActivityResultCode.RESULT_CODE_OK == resultCode) ||
                    (TmActivityResultCode.RESULT_CODE_PURCHASE_SUCCESSFUL == resultCode)) {
                rs = TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_PURCHASE_SUCCESSFUL;
            } else if (TmActivityResultCode.RESULT_CODE_FAIL == resultCode) {
                rs = TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_ERROR;
            } else if (TmActivityResultCode.RESULT_CODE_CANCEL == resultCode) {
                rs = TMAbstractCheckout.TM_CHECKOUT_RESULT_CODE_CANCEL;
            }
        }

        setResult(rs, data);
        finish();
    }

    @Override
    public void polling() {
        logger.debug("polling");

        ProgressBar pBar = getProgressBar();
        int newProgress = pBar.getProgress() + TmCartProgress.getPollingIncrement();
        logger.debug("new progress = " + newProgress);

        if (newProgress < TmCartProgress.MAX_POLLING_PROGRESS.getValue()) {
            pBar.setProgress(newProgress);
        }
    }

    @Override
    public void paymentRejected(Throwable t) {
        logger.debug("paymentRejected() should never be called as the payment processing is not done while this view is listening.");
    }

	@Override
	public void orderRemediation(Throwable t) {		
	}

    @Override
    public void captchaNotRequired() {
        // no-op
    }

    @Override
    public void displayCaptcha(Captcha captcha) {
        // no-op
    }

    @Override
    public void upsellsUpdated() {
        // no-op
    }
	
	@Override
    public void onClick(View v) {
        if (cancelBtn == v) {
            TmCartManager manager = TmCartManager.getInstance();
            manager.cancel();
            manager.removeCartProgressListener(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //disabled 
    }

    @Override
    public void onCartProcessingError(Throwable t) {
        // Skipped while the activity is finishing, so no dialog is shown on a screen that is
        // closing. Pressing OK finishes without calling setResult.
        if (!isFinishing()) {
            DialogInterface.OnClickListener onClicklistenerOKButton = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            };

            AlertDialog errorDialog =
                    AlertDialogBox.reserveTicketsFailDialog(
                            this, t, onClicklistenerOKButton);
            errorDialog.show();
        }
    }

	@Override
	public void badPromotionCode(Throwable ex) {
		// The throwable goes back to the caller as a Serializable extra under "BUNDLE_KEY_ERROR",
		// with RESULT_BAD_PROMO_CODE as the result code.
		Intent data = new Intent();
		data.putExtra("BUNDLE_KEY_ERROR", ex);
		setResult(TmActivityResultCode.RESULT_BAD_PROMO_CODE, data);
		finish();
	}
	
	@Override
	protected void cancelRequest() {
		TmCartManager.getInstance().removeCartProgressListener(this);		
	}

    @Override
    public void paymentRemoved(Throwable error) {
        //not used
    }

    @Override
    public void captchaVerified(boolean success, Throwable error) {
        //not used
    }

    @Override
    public void paymentMethodUpdateComplete(boolean success, PaymentMethod paymentMethod, Throwable error) {
        //not used
    }

	@Override
	protected void onUpdateCustomUI() {
		logger.debug("Activity: " +this.getClass() + "onUpdateCustomUI");
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_cart_progress_layout);
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);

		bgLayout = (LinearLayout) findViewById(R.id.bg_navigation_info_layout);
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND_SUMMARY);

		TextView tv = (TextView) findViewById(R.id.searching_label);
		UIFactory.updateTextColor(tv, FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_BOLD);

		tv = (TextView) findViewById(R.id.cart_cancel_warning);
		UIFactory.updateTextColor(tv, FontColor.GLOBAL_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateBackground(tv, UICompontentType.TM_BACKGROUND_INSET);

		Button btn = (Button)findViewById(R.id.cartprogress_btn);
		UIFactory.updateButton(btn, UICompontentType.TM_BUTTON_NEGATIVE);
	}
}
