/*
 * Lets the user change the cart's delivery option while the purchase timer runs, and reports back
 * once the cart has recalculated. On creation it fills the list from the cart manager's available
 * and selected options. It registers as a cart progress listener and stores the currently selected
 * payment method. Tapping an option asks the cart manager to switch delivery and shows a shield
 * while waiting. When setProgress later reports GOT_PAYMENT_OPTIONS, the stored payment is
 * compared with the cart's payment. If it changed, a notification dialog is shown before finishing
 * with RESULT_OK; otherwise the screen finishes with RESULT_OK at once. Cart errors and the timer
 * callbacks share the errorDialog and infoDialog fields, which are dismissed before being
 * replaced.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.cart.TmCartManager;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgress;
import com.obrenor.mobile.android.library.checkout.cart.TmCartProgressListener;
import com.obrenor.mobile.android.library.checkout.ui.adapter.TmDeliveryOptionListAdapter;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontColor;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.UICompontentType;
import com.obrenor.mobile.android.library.checkout.ui.theme.UIFactory;
import com.obrenor.mobile.android.library.checkout.ui.views.AlertDialogBox;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmDeliveryOptionsActivity extends TmAbstractCartActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, TmCartProgressListener {
    private static Logger logger = LoggerFactory.getLogger(TmDeliveryOptionsActivity.class);

    private ListView listview;
    private TmDeliveryOptionListAdapter adapter;
    private Button moreinfo;

    private TextView tvTimer, tvTimerlbl;

    /**
     * Snapshot taken once in onCreated; hasPaymentMethodChanged compares it against the cart after
     * a delivery change.
     */
    private PaymentMethod currentPayment;
    /**
     * Kept in fields so an earlier dialog can be dismissed before a new one is shown, and when the
     * activity is destroyed.
     */
    AlertDialog errorDialog, infoDialog;

    @Override
    protected void onCreated(Bundle savedInstanceState) {
        super.onCreated(savedInstanceState);
        setContentView(R.layout.tm_activity_delivery_options);
        initUI();
        TmCartManager.getInstance().addCartProgressListener(this);
        // Captured after registering the listener and before any delivery change, so it reflects
        // the payment in effect when the screen opened.
        currentPayment = TmCartManager.getInstance().getSelectedPayment();
    }

    private void initUI() {
        setLeftImageButtonVisibility(View.INVISIBLE);
        // The left button is hidden but still wired, and onClick finishes the screen if it is ever
        // clicked.
        setOnClickLeftImageButton(this);
        setRightImageButtonVisibility(View.INVISIBLE);
        setHeaderText(getString(R.string.tm_delivery_more_info_title));

        List<DeliveryOption> deliveryOption = TmCartManager.getInstance().getAvailableDeliveryOptions();
        logger.debug("delivery initUI()  deliveryOption=" + deliveryOption);
        DeliveryOption selectedDelieverOption = TmCartManager.getInstance().getSelectedDelivery();
        // getId is called directly on the cart's selected delivery, so a selected delivery must
        // exist before this screen opens.
        getAdapter().setData(deliveryOption, selectedDelieverOption.getId());
        getListView().setAdapter(getAdapter());
        // Called for its side effect: the first call finds the button and attaches the click
        // listener.
        getMoreInfoButton();
    }

    public TmDeliveryOptionListAdapter getAdapter() {
        if (adapter == null) {
            // Created once with the application context and reused by initUI, onItemClick and the
            // list view.
            adapter = new TmDeliveryOptionListAdapter(getApplicationContext());
        }

        return adapter;
    }

    public ListView getListView() {
        if (listview == null) {
            listview = (ListView) findViewById(R.id.deliverytoption_listview);
            // The item click listener is attached only on the first lookup, so it is not
            // registered twice.
            listview.setOnItemClickListener(this);
        }

        return listview;
    }

    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	if (v == getLeftImageButton()) {
            finish();
        } else if (v == getMoreInfoButton()) {
            Intent intent = new Intent(this, TmCartWebViewActivity.class);
            intent.putExtra("BUNDLE_KEY_URL", TmCheckoutPreferences.getInstance().getURLDeliveryMoreInfo());
            intent.putExtra("BUNDLE_KEY_PAGE_TITLE", getString(R.string.tm_delivery_more_info_title));
            // Opens the delivery info page with request code 0; this activity does not act on that
            // result itself.
            startActivityForResult(intent, 0);
        }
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

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        DeliveryOption option = getAdapter().getItem(position);
        getAdapter().setSelectedDeliever(option.getId());

        TmCartManager.getInstance().changeDeliveryMethod(option);

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        showShield();
    }

    @Override
    public void onTick(String timeleft) {
        getTextViewTimerLabel().setText(getString(R.string.tm_timer_time_left));
        getTextViewTimer().setVisibility(View.VISIBLE);
        getTextViewTimer().setText(timeleft);
    }

    @Override
    public void onExpired() {
        getTextViewTimer().setVisibility(View.GONE);
        getTextViewTimerLabel().setText(getString(R.string.tm_timer_purchase_time_expired));
        showExpiredTimerDialog();
    }

    @Override
    public void onBackPressed() {
        // The BACK branch of activityFinish only finishes and sets no result of its own, so an
        // earlier setResult from onItemClick still applies.
        activityFinish(TmActivityResultCode.RESULT_CODE_BACK);
    }

    public Button getMoreInfoButton() {
        if (moreinfo == null) {
            moreinfo = (Button) findViewById(R.id.more_info_btn);
            moreinfo.setOnClickListener(this);
        }

        return moreinfo;
    }

    @Override
    protected void onDestroy() {
        dismissErrorDialog();
        super.onDestroy();
    }

    /**
     * Only TIMER_EXPIRED, BACK and ERROR are handled; any other code leaves the activity open with
     * no result change.
     */
    public void activityFinish(int resultCode) {
        if (resultCode == TmActivityResultCode.RESULT_CODE_TIMER_EXPIRED) {
            setResult(resultCode);
            finish();
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_BACK) {
            finish();
        } else if (resultCode == TmActivityResultCode.RESULT_CODE_ERROR) {
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Replaces any open error dialog. Pressing OK removes the shield and finishes with
     * RESULT_CODE_ERROR.
     */
    private void showErrorDialog(Throwable throwable) {
        dismissErrorDialog();
        DialogInterface.OnClickListener onClicklistenerOKButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissShield();
                dialog.dismiss();
                activityFinish(TmActivityResultCode.RESULT_CODE_ERROR);
            }
        };

        errorDialog =
                AlertDialogBox.createErrorDialog(
                        this,
                        getString(R.string.tm_sorry_dialog_title),
                        throwable,
                        onClicklistenerOKButton);
        errorDialog.show();
    }

    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
    }

    /**
     * Pressing OK removes the shield and finishes with RESULT_OK through successfulfinish, so the
     * change is reported only after the user has seen the notice.
     */
    private void showCartHasChangedDialog() {
        dismissErrorDialog();

        DialogInterface.OnClickListener onClicklistenerOKButton = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dismissShield();
                dialog.dismiss();
                successfulfinish();
            }
        };

        infoDialog =
                AlertDialogBox.createNotificationDialog(
                        this,
                        getString(R.string.tm_dialog_box_cart_payment_changed),
                        getString(R.string.tm_dialog_box_cart_payment_changed_title),
                        onClicklistenerOKButton);
        infoDialog.show();
    }

    private void dismissCartHasChangedDialog() {
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
    }

    /**
     * Reports a change only when both payments are non-null and their ids differ under equals. For
     * example, a stored id "A" against a cart id "B" gives true. If either payment is null, the
     * result is false.
     */
    public boolean hasPaymentMethodChanged() {
        boolean changed = false;
        PaymentMethod cartPayment = TmCartManager.getInstance().getSelectedPayment();

        if ((null != cartPayment) && (null != currentPayment)) {
            if (!currentPayment.getId().equals(cartPayment.getId())) {
                changed = true;
            }
        }

        return changed;
    }

    @Override
    public void setProgress(TmCartProgress progress) {
        if (TmCartProgress.GOT_PAYMENT_OPTIONS == progress) {
            if (hasPaymentMethodChanged()) {
                dismissCartHasChangedDialog();
                showCartHasChangedDialog();
            } else {
                dismissShield();
                this.successfulfinish();
            }

            dismissErrorDialog();
        }
    }

    public void successfulfinish() {
        // An empty intent is sent back with RESULT_OK, so the caller learns of success only from
        // the result code.
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void noTicketsFound() {
        //not used
    }

    @Override
    public void noDeliveryOptionsFound() {
        //not used
    }

    @Override
    public void paymentRejected(Throwable t) {
        //not used
    }

	@Override
	public void orderRemediation(Throwable t) {
        //not used
	}

    @Override
    public void polling() {
        //not used
    }

    @Override
    public void captchaNotRequired() {
        //not used
    }

    @Override
    public void displayCaptcha(Captcha captcha) {
        // no-op
    }

    @Override
    public void onCartProcessingError(Throwable throwable) {
        // getMessage is called on the throwable, so the callback must pass a non-null throwable.
        logger.debug("Cart Processing error: " + throwable.getMessage());
        showErrorDialog(throwable);
    }

    @Override
    public void badPromotionCode(Throwable ex) {
        // no-op
    }

    @Override
    public void upsellsUpdated() {
        // no-op
    }
	
	 @Override
    protected void cancelRequest() {
    	 // The base class's cancellation runs first, and then this screen stops receiving cart
    	 // callbacks.
    	 super.cancelRequest();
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
		LinearLayout bgLayout = (LinearLayout) findViewById(R.id.activity_delivery_layout);
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND);

		Button btn = (Button)findViewById(R.id.more_info_btn);
		UIFactory.updateButton(btn, UICompontentType.TM_BUTTON_NEUTRAL);
		bgLayout = (LinearLayout) findViewById(R.id.checkoutview_timeleft_layout);
		UIFactory.updateBackground(bgLayout, UICompontentType.TM_BACKGROUND_SECTION_DIVIDER);
		UIFactory.updateTextColor(getTextViewTimerLabel(), FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
		UIFactory.updateTextColor(getTextViewTimer(), FontColor.NAVIGATION_TEXT_COLOR, FontStyle.FONT_STYLE_PlAIN);
	}
}
