/*
 * Callback contract through which cart processing reports progress as TmCartProgress values and
 * signals outcomes: general and payment errors, missing tickets or delivery options, polling,
 * captcha display and verification, upsell changes and payment method updates. Several callbacks
 * pass a success flag together with a Throwable.
 */
package com.obrenor.mobile.android.library.checkout.cart;

import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.PaymentMethod;

public interface TmCartProgressListener {

    void setProgress(TmCartProgress progress);

    void onCartProcessingError(Throwable error);

    void noTicketsFound();

    void noDeliveryOptionsFound();

    void orderRemediation(Throwable error);

    void polling();

    void paymentRejected(Throwable error);

    void paymentRemoved(Throwable error);

    void displayCaptcha(Captcha captcha);

    void captchaVerified(boolean success, Throwable error);

    void captchaNotRequired();

    void upsellsUpdated();

    void paymentMethodUpdateComplete(boolean success, PaymentMethod method, Throwable error);

    void badPromotionCode(Throwable error);

}
