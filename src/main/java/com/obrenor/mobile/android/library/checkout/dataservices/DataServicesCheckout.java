/*
 * Static entry points for checkout's remote operations: each method wraps the caller's
 * DataCallback in a new DataActionHandler typed to the expected result, hands it one freshly built
 * action carrying the arguments, and returns what execute returns. No per-request state is kept
 * here; every call creates its own handler and action. Cart and payment calls forward a
 * serviceToken to their action, while lookups, account, captcha and a few cart calls take none.
 */
package com.obrenor.mobile.android.library.checkout.dataservices;

import com.obrenor.app.DataCallback;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.Country;
import com.obrenor.app.model.CreditCard;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.app.model.ReserveTicketsParams;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.model.Upsell;
import com.obrenor.app.model.Venue;
import com.obrenor.mobile.android.library.checkout.dataservices.action.DataActionHandler;
import com.obrenor.mobile.android.library.checkout.dataservices.action.EventDetailAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmAddPaymentMethodAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmAddUpsellAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmCancelCartAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmCaptchaAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmCartDetailAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmCertificateAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmCompletePurchaseAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmCountryListAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmCreditCardTypesAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmDeleteCartPaymentMethodAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmDeletePaymentMethodAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmDeleteUpsellAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmDeliveryOptionsAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmMemberBillingAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmPaymentOptionsAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmPurchaseMessageAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmPurchasedTicketsAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmReserveTicketsAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmSetDeliveryAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmSetPaymentAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmSignInAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmSignUpAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmUpdatePaymentMethodAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmUpdateUpsellsAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmUpsellOptionsAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmVenueDetailAction;
import com.obrenor.mobile.android.library.checkout.dataservices.action.TmVerifyCaptchaAction;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static, so callers use the class name directly and no instance is created.
 */
public class DataServicesCheckout {

    private static Logger logger = LoggerFactory.getLogger(DataServicesCheckout.class);

    /**
     * Takes nothing but the callback, so every call builds the same argument-free action; the
     * handler is typed for a List of Country.
     */
    public static DataActionHandler<List<Country>> getCountryList(DataCallback<List<Country>> callback) {

        return new DataActionHandler<List<Country>>(callback)
                .execute(new TmCountryListAction());
    }

    /**
     * Like getCountryList it needs no input; the handler is typed for a List of CreditCard.
     */
    public static DataActionHandler<List<CreditCard>> getCreditCardTypes(DataCallback<List<CreditCard>> callback) {

        return new DataActionHandler<List<CreditCard>>(callback)
                .execute(new TmCreditCardTypesAction());
    }

    /**
     * The id is passed unchanged to EventDetailAction, and the handler is typed for a single
     * Event.
     */
    public static DataActionHandler<Event> getTAPEventDetails(String id, DataCallback<Event> callback) {

        return new DataActionHandler<Event>(callback)
                .execute(new EventDetailAction(id));
    }

    /**
     * The member is the only input; verifyCaptcha takes a Captcha as its argument, so a value
     * obtained here can be passed on to it.
     */
    public static DataActionHandler<Captcha> getCaptcha(Member member, DataCallback<Captcha> callback) {
        return new DataActionHandler<Captcha>(callback)
                .execute(new TmCaptchaAction(member));
    }

    /**
     * Both the reservation parameters and the serviceToken go to the action; the result is a Cart,
     * the same type setDeliveryOption, setPaymentOption and getCartDetails yield.
     */
    public static DataActionHandler<Cart> reserveTickets(ReserveTicketsParams params, String serviceToken, DataCallback<Cart> callback) {
        return new DataActionHandler<Cart>(callback)
                .execute(new TmReserveTicketsAction(params, serviceToken));
    }

    /**
     * No cart identifier or serviceToken is passed in; the action is built with no arguments and
     * the result is typed Boolean.
     */
    public static DataActionHandler<Boolean> cancelCart(DataCallback<Boolean> callback) {
        return new DataActionHandler<Boolean>(callback)
                .execute(new TmCancelCartAction());
    }

    /**
     * Builds TmMemberBillingAction, not TmPaymentOptionsAction, even though getPaymentOptions has
     * the same signature and result type.
     */
    public static DataActionHandler<List<PaymentMethod>> getMemberPaymentOptions(String serviceToken, DataCallback<List<PaymentMethod>> callback) {

        return new DataActionHandler<List<PaymentMethod>>(callback)
                .execute(new TmMemberBillingAction(serviceToken));
    }

    /**
     * Forwards only the serviceToken; setDeliveryOption takes a delivery id string rather than a
     * DeliveryOption object.
     */
    public static DataActionHandler<List<DeliveryOption>> getDeliveryOptions(String serviceToken, DataCallback<List<DeliveryOption>> callback) {

        return new DataActionHandler<List<DeliveryOption>>(callback)
                .execute(new TmDeliveryOptionsAction(serviceToken));
    }

    /**
     * Same parameters and result as getMemberPaymentOptions, but it runs TmPaymentOptionsAction,
     * so the two are not interchangeable.
     */
    public static DataActionHandler<List<PaymentMethod>> getPaymentOptions(String serviceToken, DataCallback<List<PaymentMethod>> callback) {

        return new DataActionHandler<List<PaymentMethod>>(callback)
                .execute(new TmPaymentOptionsAction(serviceToken));
    }

    /**
     * deliveryId and serviceToken reach TmSetDeliveryAction in the order received; the result is
     * the Cart.
     */
    public static DataActionHandler<Cart> setDeliveryOption(String deliveryId, String serviceToken, DataCallback<Cart> callback) {

        return new DataActionHandler<Cart>(callback)
                .execute(new TmSetDeliveryAction(deliveryId, serviceToken));
    }

    /**
     * Takes no input; the TAPCertificate type it yields is an argument to both setPaymentOption
     * and addPaymentMethod.
     */
    public static DataActionHandler<TAPCertificate> getCertificate(DataCallback<TAPCertificate> callback) {

        return new DataActionHandler<TAPCertificate>(callback)
                .execute(new TmCertificateAction());
    }

    /**
     * All six values go to TmSetPaymentAction in the order they arrive, including the amount as a
     * double and the cinRequired flag; only the callback stays with the handler.
     */
    public static DataActionHandler<Cart> setPaymentOption(Member member, PaymentMethod paymentMethod, TAPCertificate certificate, double amount, boolean cinRequired, String serviceToken, DataCallback<Cart> callback) {

        return new DataActionHandler<Cart>(callback)
                .execute(new TmSetPaymentAction(member, paymentMethod, certificate, amount, cinRequired, serviceToken));
    }

    /**
     * The handler is typed for an Order, the same type sendPurchaseMessage takes as its order
     * argument.
     */
    public static DataActionHandler<Order> completePurchase(Event event, String serviceToken, DataCallback<Order> callback) {

        return new DataActionHandler<Order>(callback)
                .execute(new TmCompletePurchaseAction(event, serviceToken));
    }

    public static DataActionHandler<Cart> getCartDetails(String serviceToken, DataCallback<Cart> callback) {

        return new DataActionHandler<Cart>(callback)
                .execute(new TmCartDetailAction(serviceToken));
    }

    /**
     * Unlike updatePaymentMethod, adding a method also passes a TAPCertificate to its action.
     */
    public static DataActionHandler<PaymentMethod> addPaymentMethod(PaymentMethod method, TAPCertificate certificate, String serviceToken, DataCallback<PaymentMethod> callback) {

        return new DataActionHandler<PaymentMethod>(callback)
                .execute(new TmAddPaymentMethodAction(method, certificate, serviceToken));
    }

    /**
     * Sends the method and serviceToken without a certificate; the result is typed as a
     * PaymentMethod.
     */
    public static DataActionHandler<PaymentMethod> updatePaymentMethod(PaymentMethod method, String serviceToken, DataCallback<PaymentMethod> callback) {

        return new DataActionHandler<PaymentMethod>(callback)
                .execute(new TmUpdatePaymentMethodAction(method, serviceToken));
    }

    /**
     * Takes no serviceToken, in contrast to deleteCartPaymentMethod, and builds a different
     * action; the result is Boolean.
     */
    public static DataActionHandler<Boolean> deletePaymentMethod(PaymentMethod method, DataCallback<Boolean> callback) {

        return new DataActionHandler<Boolean>(callback)
                .execute(new TmDeletePaymentMethodAction(method));
    }

    /**
     * Same method argument as deletePaymentMethod plus the serviceToken, routed to
     * TmDeleteCartPaymentMethodAction instead.
     */
    public static DataActionHandler<Boolean> deleteCartPaymentMethod(PaymentMethod method, String serviceToken, DataCallback<Boolean> callback) {

        return new DataActionHandler<Boolean>(callback)
                .execute(new TmDeleteCartPaymentMethodAction(method, serviceToken));
    }

    /**
     * Email and password are forwarded as given; the handler is typed for a Member.
     */
    public static DataActionHandler<Member> signIn(String email, String password, DataCallback<Member> callback) {

        return new DataActionHandler<Member>(callback)
                .execute(new TmSignInAction(email, password));
    }

    /**
     * The five sign-up values are passed in their declared order, with countryId as an int; the
     * result is a Member, as in signIn.
     */
    public static DataActionHandler<Member> signUp(String name, String email, String password, int countryId, String postCode, DataCallback<Member> callback) {

        return new DataActionHandler<Member>(callback)
                .execute(new TmSignUpAction(name, email, password, countryId, postCode));
    }

    /**
     * Both id and marketid are handed to TmVenueDetailAction in that order.
     */
    public static DataActionHandler<Venue> getVenueDetails(String id, String marketid, DataCallback<Venue> callback) {

        return new DataActionHandler<Venue>(callback)
                .execute(new TmVenueDetailAction(id, marketid));
    }

    /**
     * The arguments are reordered: this method takes member before eventTapId, but the action is
     * built with eventTapId first, then member, then order, so changing either side's order
     * changes what each position receives.
     */
    public static DataActionHandler<Boolean> sendPurchaseMessage(Member member, String eventTapId, Order order, DataCallback<Boolean> callback) {

        return new DataActionHandler<Boolean>(callback)
                .execute(new TmPurchaseMessageAction(eventTapId, member, order));
    }

    /**
     * The Upsell type listed here is the same one addUpsell, removeUpsell and updateUpsells take.
     */
    public static DataActionHandler<List<Upsell>> getUpsellOptions(String serviceToken, DataCallback<List<Upsell>> callback) {

        return new DataActionHandler<List<Upsell>>(callback)
                .execute(new TmUpsellOptionsAction(serviceToken));
    }

    /**
     * Takes a single Upsell and no serviceToken; the result is a Cart.
     */
    public static DataActionHandler<Cart> addUpsell(Upsell upsell, DataCallback<Cart> callback) {

        return new DataActionHandler<Cart>(callback)
                .execute(new TmAddUpsellAction(upsell));
    }

    /**
     * Mirrors addUpsell with TmDeleteUpsellAction; the argument and result types are the same.
     */
    public static DataActionHandler<Cart> removeUpsell(Upsell upsell, DataCallback<Cart> callback) {

        return new DataActionHandler<Cart>(callback)
                .execute(new TmDeleteUpsellAction(upsell));
    }

    /**
     * Both changes travel in one action: the remove list comes first, the add list second, then
     * the serviceToken, matching this method's parameter order.
     */
    public static DataActionHandler<Cart> updateUpsells(List<Upsell> upsellsToRemove, List<Upsell> upsellsToAdd, String serviceToken, DataCallback<Cart> callback) {

        return new DataActionHandler<Cart>(callback)
                .execute(new TmUpdateUpsellsAction(upsellsToRemove, upsellsToAdd, serviceToken));
    }

    /**
     * Takes a username string rather than a Member, passing it with the Event to the action.
     */
    public static DataActionHandler<List<PurchasedTicket>> getPurchasedTickets(Event event, String username, DataCallback<List<PurchasedTicket>> callback) {

        return new DataActionHandler<List<PurchasedTicket>>(callback)
                .execute(new TmPurchasedTicketsAction(event, username));
    }

    /**
     * Takes a Captcha and yields a String, whereas getCaptcha yields a Captcha.
     */
    public static DataActionHandler<String> verifyCaptcha(Captcha captcha, DataCallback<String> callback) {

        return new DataActionHandler<String>(callback)
                .execute(new TmVerifyCaptchaAction(captcha));
    }
}
