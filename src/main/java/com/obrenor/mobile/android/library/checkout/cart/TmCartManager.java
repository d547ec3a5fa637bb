/*
 * Runs a ticket checkout as one shared state machine: next() tells every progress listener the new
 * TmCartProgress and, unless the cancelled flag is set, starts the private handler for that step.
 * Each handler makes an asynchronous DataServicesCheckout call, stores the result in the manager's
 * fields (cart, certificate, billing, delivery and payment options, upsells, order), then calls
 * next() with the following step or fires an error callback. Reserve parameters must be set before
 * startTicketReservation(), and startPurchase() needs the certificate fetched earlier. Storing a
 * cart restarts a countdown that reports "m:ss" ticks and drops the service token on expiry.
 */
package com.obrenor.mobile.android.library.checkout.cart;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.format.Time;

import com.obrenor.app.DataCallback;
import com.obrenor.app.DataOperationException;
import com.obrenor.app.Progress;
import com.obrenor.app.Utils;
import com.obrenor.app.model.Captcha;
import com.obrenor.app.model.Cart;
import com.obrenor.app.model.CartItem;
import com.obrenor.app.model.CartItemMap;
import com.obrenor.app.model.DeliveryOption;
import com.obrenor.app.model.Event;
import com.obrenor.app.model.Member;
import com.obrenor.app.model.Order;
import com.obrenor.app.model.PaymentCard;
import com.obrenor.app.model.PaymentMethod;
import com.obrenor.app.model.PaymentType;
import com.obrenor.app.model.PurchasedTicket;
import com.obrenor.app.model.ReserveTicketsParams;
import com.obrenor.app.model.TAPCertificate;
import com.obrenor.app.model.Upsell;
import com.obrenor.mobile.android.library.R;
import com.obrenor.mobile.android.library.checkout.TmCheckoutPreferences;
import com.obrenor.mobile.android.library.checkout.TmToolkitCheckout;
import com.obrenor.mobile.android.library.checkout.dataservices.DataServicesCheckout;
import com.obrenor.mobile.android.library.checkout.model.TmPurchaseOrder;
import com.obrenor.mobile.android.library.tmcheckout.util.CountryCodeHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("unused")
public class TmCartManager implements DataCallback<Boolean> {

    private static Logger logger = LoggerFactory.getLogger(TmCartManager.class);
    private static TmCartManager manager = null;
    private Cart cart;
    private ReserveTicketsParams reserveTicketsParams = null;
    private Event cartEvent = null;
    private Order order = null;
    /**
     * Set by cancel() after clear(). While true, next() still notifies listeners but starts no
     * further handler, until startTicketReservation() resets it.
     */
    private boolean cancelled = false;
    /**
     * Read once from a boolean resource in the constructor; when true, the upsell step runs
     * between delivery selection and payment options.
     */
    private boolean getUpsells = false;
    /**
     * When true, isCINRequired() reports a CIN as needed even for a card whose CIN is already
     * validated.
     */
    private boolean alwaysRequireCINForPayment = false;
    /**
     * Set by captcha verification and passed with every later service call; cleared by clear(), by
     * a failed verification and by timer expiry.
     */
    private String serviceToken = null;


    private Captcha captcha = null;
    private PaymentMethod selectedPayment;
    private DeliveryOption selectedDelivery;
    /**
     * Fetched at the start of reservation and later sent with the chosen payment; startPurchase()
     * refuses to proceed while it is null.
     */
    private TAPCertificate certificate;
    /**
     * The member's stored payment methods as returned by the service; the candidates when a
     * default payment is chosen.
     */
    private List<PaymentMethod> memberBillingOptions;
    /**
     * Payment methods the event accepts, already reduced to credit cards;
     * isPaymentTypeAllowedForTickets() matches member methods against this list.
     */
    private List<PaymentMethod> paymentMethods;
    private List<DeliveryOption> deliveryOptions;
    private List<TmCartProgressListener> listeners;
    private List<TmCartTimerListener> timerlisteners;
    private List<Upsell> upsells;
    /**
     * Only one countdown runs at a time, because startTimer() cancels the previous one before
     * replacing it.
     */
    private CountDownTimer cartTimer;

    /**
     * With no application context, both resource flags keep their false defaults, so upsells are
     * skipped and a CIN is asked for only when the card's CIN is not validated.
     */
    private TmCartManager() {
        Context ctx = TmToolkitCheckout.getAppContext();
        if (ctx != null) {
            getUpsells = ctx.getResources().getBoolean(R.bool.tm_show_cart_upsells);
            alwaysRequireCINForPayment = ctx.getResources().getBoolean(R.bool.tm_always_require_CIN_for_payment);
        }
    }

    /**
     * Lazily creates the shared instance on the first call; every later call returns that same
     * object, so all callers see one cart state.
     */
    public static TmCartManager getInstance() {
        if (manager == null) {
            manager = new TmCartManager();
        }
        return manager;
    }
    public Order getOrder() {
    	return order;
    }
    public List<DeliveryOption> getDeliveryOptions() {
      return deliveryOptions;
      }
    /**
     * Returns a new list holding only the stored delivery options for the current billing region,
     * or an empty list when none are stored.
     */
    public List<DeliveryOption> getAvailableDeliveryOptions() {
      logger.debug("delivery getAvailableDeliveryOptions()  deliveryOptions=" + deliveryOptions);
      return filterDeliveryOption(deliveryOptions);
    }

    public List<PaymentMethod> getPaymentTypeList() {
      return paymentMethods;
    }

    public DeliveryOption getSelectedDelivery() {
      return selectedDelivery;
      }

    /**
     * Copies the given options into a fresh list; a null or empty argument leaves the previously
     * stored options in place rather than clearing them.
     */
    public void setDeliveryOptions(List<DeliveryOption> deliveryOptions) {
      logger.debug("delivery CartManager.setDeliveryOptions()  deliveryOptions=" + deliveryOptions);
      if(deliveryOptions!=null && !Utils.isEmpty(deliveryOptions)) {
        this.deliveryOptions = new ArrayList<DeliveryOption>();
        for (DeliveryOption devOp : deliveryOptions) {
          this.deliveryOptions.add(devOp);
        }
      }
    }




    public List<PaymentMethod> getMemberPaymentMethods() {
      return memberBillingOptions;
    }

    /**
     * Shares the instance lock with clear() and cancel(), so the list is not replaced while those
     * reset the state.
     */
    public synchronized void setMemberBillingOptions(List<PaymentMethod> memberBillingOptions) {
        this.memberBillingOptions = memberBillingOptions;
    }
    /**
     * Builds a new list of the member's methods whose card type and issuer the event accepts;
     * returns an empty list when the member has none.
     */
    public List<PaymentMethod> getMemberFilteredPaymentMethods() {
      List<PaymentMethod> memberfilteredpayments = new ArrayList<PaymentMethod>();
      if(memberBillingOptions!=null) {
        Iterator<PaymentMethod> iter = memberBillingOptions.iterator();
        while (iter.hasNext()) {
          PaymentMethod pm = iter.next();
          if(isPaymentTypeAllowedForTickets(pm)) {
            memberfilteredpayments.add(pm);
          }
        }
      }
      return memberfilteredpayments;
    }
    /**
     * Linear search for the first member method whose id equals paymentid; returns null for a null
     * id, when no member methods are stored, or when nothing matches.
     */
    public PaymentMethod getMemberPaymentMethod(String paymentid) {
      PaymentMethod paymentMethod = null;
      if(paymentid != null && !Utils.isEmpty(memberBillingOptions)) {
    	  Iterator<PaymentMethod> pm = memberBillingOptions.iterator();
          while(pm.hasNext()) {
            PaymentMethod method = pm.next();
            if(paymentid.equals(method.getId())) {
              paymentMethod = method;
              break;
            }
          }
          logger.debug("getMemberPaymentMethod paymentMethod=" + paymentMethod);
      }
      return paymentMethod;
    }
    public PaymentMethod getSelectedPayment() {
        return selectedPayment;
    }

    public void setCartEvent(Event event) {
        this.cartEvent = event;
    }

    public Event getCartEvent() {
        return this.cartEvent;
    }
    /**
     * Replaces the event only when both the current and the new event have non-empty tap ids and
     * those ids differ; e.g. current id A with new id B stores the new event and returns true,
     * while a null current event returns false and stores nothing.
     */
    public boolean setCartEventIfDifferent(Event event) {
        boolean changed = false;
        if(cartEvent != null && !Utils.isEmpty(cartEvent.getTapId())
           && event != null && !Utils.isEmpty(event.getTapId())) {
            if(!event.getTapId().equals(cartEvent.getTapId())) {
                changed = true;
                cartEvent=event;
            }
        }
        return changed;
    }
    public Cart getCart() {
        return this.cart;
    }
    
    /**
     * Besides storing the cart, restarts the hold countdown from the cart's hold time in seconds.
     */
    public void setCart(Cart cart) {
    	this.cart = cart;
        startTimer(cart.getHoldTime());
    }
    /**
     * Merges into the existing cart when there is one, otherwise stores it. The countdown is
     * restarted from the new hold time in both cases; in the second case setCart() already started
     * one and the following call replaces it with a fresh timer.
     */
    public void updateCart(Cart cart) {
      if (this.getCart() != null) {
        this.getCart().update(cart);
      } else {
        this.setCart(cart);
      }
      startTimer(cart.getHoldTime());

    }
    /**
     * Writes the CIN onto the selected payment's card, so a payment with a card must be selected
     * before this is called.
     */
    public void setCin(String cin) {
    	logger.info("setting CIN");
          this.selectedPayment.getPaymentCard().setCin(cin);
    }
    public void setReserveTicketsParams(ReserveTicketsParams reserveTicketsParams) {
        logger.debug("setReserveTicketsParams()");
    	this.reserveTicketsParams = reserveTicketsParams;
    }
    /**
     * Drops every per-checkout value and resets the cancelled flag; listeners, the cart event, the
     * captcha, the running timer and the configuration flags are left in place.
     */
    public synchronized void clear() {
        logger.info("CartManager.Clearing CartManager....");
        logger.debug("clear selectedPayment=" + selectedPayment + ", setting to null");
    	this.cart = null;
        this.cancelled = false;
    	this.reserveTicketsParams = null;
        memberBillingOptions=null;
        paymentMethods=null;
        deliveryOptions=null;
        selectedDelivery=null;
        selectedPayment=null;
        certificate=null;
        order=null;
        this.serviceToken = null;
        this.upsells = null;
    }
    
    /**
     * Entry point for checkout. With captcha true the flow stops at the captcha step; otherwise it
     * fetches the certificate, and the handlers chain on through billing, reservation and delivery
     * by themselves. Missing reserve parameters are reported to listeners as an
     * IllegalStateException instead of being thrown.
     */
    public void startTicketReservation(boolean captcha) {
        logger.debug("startTicketReservation() captcha = " + captcha);
    	if (reserveTicketsParams == null) {
            Throwable t = new IllegalStateException(this.getClass().getSimpleName() + ": reserveTicketsParams is null - the cart manager cannot start checkout.");
        	fireCartProcessingError(t);
        } else {
    		this.cancelled = false;
    		next(captcha ? TmCartProgress.CAPTCHA_REQUIRED : TmCartProgress.TICKET_RESERVATION_STARTED);
        }
    }
    /**
     * Second stage of checkout: sends the selected payment, completes the purchase and then
     * fetches the purchased tickets, each step started by the previous handler's callback.
     */
    public void startPurchase() {
        logger.debug("startPurchase()");
        if (certificate == null) {
            Throwable t = new IllegalStateException(this.getClass().getSimpleName() + ": certificate is null - the cart manager cannot start the purchase.");
            fireCartProcessingError(t);
        }else {
            next(TmCartProgress.PURCHASE_STARTED);
        }
    }
    
    /**
     * Stores the choice and re-enters the GOT_DELIVERY_OPTIONS step, which keeps a non-null
     * selection, sends it to the service and then continues to upsells or payment options.
     */
    public void changeDeliveryMethod(DeliveryOption deliveryOption) {
    	selectedDelivery = deliveryOption;
    	next(TmCartProgress.GOT_DELIVERY_OPTIONS);
    }
    
    /**
     * Duplicates are ignored, so a listener registered twice is still told once.
     */
    public void addCartProgressListener(final TmCartProgressListener listener) {
        if (listeners == null) {
        	listeners = new CopyOnWriteArrayList<TmCartProgressListener>(); // listeners remove themselves while being told
        }
        logger.info("CartManager.addCartProgressListener = " + listener.getClass() + ", already added=" + listeners.contains(listener));
        if(!listeners.contains(listener))
            listeners.add(listener);
    }
    
    /**
     * Unlike progress listeners, the same timer listener can be added more than once and is then
     * told once per registration.
     */
    public void addCartTimerListener(final TmCartTimerListener listener) {
        if (timerlisteners == null) {
        	timerlisteners = Collections.synchronizedList(new ArrayList<TmCartTimerListener>());
        }
        timerlisteners.add(listener);
    }
    public void removeCartProgressListener(final TmCartProgressListener listener) {
        if (listeners != null) {
            logger.info("CartManager.removeCartProgressListener = " + listener.getClass());
            listeners.remove(listener);
        }
    }
    
    public void removeCartTimerListener(final TmCartTimerListener listener) {
        if (timerlisteners != null) {
        	timerlisteners.remove(listener);
        }
    }
    
    
    
    /**
     * Called by next() for every step, including steps reached after cancel(), in registration
     * order.
     */
    public void fireProgressEvent(TmCartProgress progress) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                listener.setProgress(progress);
            }
        }
    }
    
    public void fireNoTicketsFound() {
        logger.debug("fireNoTicketsFound");
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                logger.info("CartManager.fireNoTicketsFound = " + listener.getClass());
                listener.noTicketsFound();
            }
        }
    }
    /**
     * Fired when the delivery step gets nothing back; no later step is started after it.
     */
    public void fireNoDeliveryOptionsFound() {
      logger.debug("fireNoDeliveryOptionsFound");
      if (listeners != null) {
        for (TmCartProgressListener listener : listeners) {
          listener.noDeliveryOptionsFound();
        }
      }
    }
    public void firePollingEvent() {
      logger.debug("firePollingEvent");
      if (listeners != null) {
        for (TmCartProgressListener listener : listeners) {
          listener.polling();
        }
      }
    }
    public void firePaymentRejected(Throwable throwable) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                listener.paymentRejected(throwable);
            }
        }
    }
    public void firePaymentDeleted(Throwable throwable) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                listener.paymentRemoved(throwable);
            }
        }
    }
    public void fireDisplayCaptcha(Captcha captcha) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                logger.info("CartManager.fireDisplayCaptcha = " + listener.getClass());
                listener.displayCaptcha(captcha);
            }
        }
    }
    public void fireCaptchaVerified(boolean valid, Throwable throwable) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                logger.info("CartManager.fireCaptchaVerified listener= " + listener.getClass());
                listener.captchaVerified(valid, throwable);
            }
        }
    }
    public void fireCaptchaNotRequired() {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                logger.info("CartManager.fireCaptchaNotRequired = " + listener.getClass());
                listener.captchaNotRequired();
            }
        }
    }
    public void fireCartProcessingError(Throwable throwable) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                listener.onCartProcessingError(throwable);
            }
        }
    }
    public void fireBadPromotionCode(Throwable throwable) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
                logger.info("CartManager.fireBadPromotionCode = " + listener.getClass());
        		listener.badPromotionCode(throwable);
            }
        }
    }

    public void fireUpsellsUpdated() {
      logger.debug("upsell fireUpsellsUpdated()");
      if(listeners!=null) {
        for(TmCartProgressListener l:listeners) {
          l.upsellsUpdated();
        }
      }
    }
    /**
     * Empty tick strings are dropped, and with no timer listeners registered the tick is
     * discarded.
     */
    public void fireOnTick(String ontick) {
    	if(timerlisteners!=null && !Utils.isEmpty(ontick)){
    		for(TmCartTimerListener l:timerlisteners) {
    			l.onTick(ontick);
    		}
    	}
      
    }

    /**
     * Walks the list from the end so a listener that removes itself inside onExpired() only shifts
     * entries already told; e.g. with three listeners, index 2 is told first, and removing it
     * leaves indices 0 and 1 where they were.
     */
    public void fireOnTimerExpired() {
    	if (timerlisteners != null){
    		for (int i=timerlisteners.size()-1;i>=0;i--){
    			TmCartTimerListener listener = timerlisteners.get(i);
    			listener.onExpired();
    		}
    		
    	}
    	
    }

    public void fireOrderRemediation(Throwable throwable) {

      logger.debug("fireOrderRemediation");
      if (listeners != null) {
        for (TmCartProgressListener listener : listeners) {
          listener.orderRemediation(throwable);
        }
      }
    }
    public void firePaymentMethodUpdateComplete(boolean success, PaymentMethod paymentMethod, Throwable t) {
        if (listeners != null) {
            for (TmCartProgressListener listener : listeners) {
            	logger.info("CartManager.firePaymentMethodUpdateComplete = " + listener.getClass());
                listener.paymentMethodUpdateComplete(success, paymentMethod, t);
            }
        }
    }
    /**
     * Listeners hear about every state first, even after cancellation; the switch then starts at
     * most one handler, whose callback calls next() again. States with no case, such as
     * GOT_PAYMENT_OPTIONS, GOT_CART_DETAILS and EVENT_TICKETS_UPDATED, end the chain until a
     * caller resumes it.
     */
    private void next(final TmCartProgress state) {
        logger.debug("CartProgress.next(" + state + ")");
    	fireProgressEvent(state);
        if (!cancelled) {
			switch (state) {
			case CAPTCHA_REQUIRED:
				new CaptchaHandler().start();
				break;
			case TICKET_RESERVATION_STARTED:
				new CertificateHandler().start();
				break;
			case GOT_CERTIFICATE:
                new MemberBillingHandler().start();
				break;
			case GOT_MEMBER_BILLING_INFO:
				new TicketReservationHandler().start();
				break;
			case TICKETS_RESERVED:
				new DeliveryOptionHandler().start();
				break;
      case GOT_UPSELL_OPTIONS:
        new PaymentOptionHandler().start();
				break;
			case GOT_DELIVERY_OPTIONS:
			  // Defaults the delivery choice to the first option for the billing region and, if
			  // none match the region, to the first option of any region; a choice already made is
			  // kept.
			  if(this.selectedDelivery==null && !Utils.isEmpty(getAvailableDeliveryOptions())) {
			    this.selectedDelivery = getAvailableDeliveryOptions().get(0);
        }
        if(this.selectedDelivery==null && !Utils.isEmpty(getDeliveryOptions())) {
          this.selectedDelivery = getDeliveryOptions().get(0);
        }
			  new DeliverySelectionHandler().start();
				break;
      case DELIVERY_OPTION_SELECTED:
        logger.debug("cartorder next(DELIVERY_OPTION_SELECTED), getUpsells="+getUpsells);
        // With upsells enabled, the upsell handler runs first and its GOT_UPSELL_OPTIONS step then
        // fetches payment options.
        if(getUpsells) {
          new UpsellOptionHandler().start();
          break;
        }
        new PaymentOptionHandler().start();
        break;
			case PURCHASE_STARTED:
				new PaymentSelectionHandler().start();
				break;
			case PAYMENT_OPTION_SELECTED:
				new CompletePurchaseHandler().start();
				break;
			case PURCHASE_COMPLETED:
			case CONFIRMATION_SENT:
				new PurchasedTicketHandler().start();
				break;
			default:
				break;
			}
    	}
    }
    /**
     * sec is the cart hold time in seconds; multiplying by 1000L makes the product a long, so
     * large hold times do not overflow int. Ticks arrive once per second.
     */
    private void startTimer(int sec){
       if (this.cartTimer != null){
          this.cartTimer.cancel();
       }
       long ms=sec*1000L;
       this.cartTimer=new CountDownTimer(ms, 1000) {
          public void onTick(long millisUntilFinished) {
             //decompose the time into seconds minutes
             int minutes = (int) ((millisUntilFinished) / (60 * 1000));
             int seconds = (int) ((millisUntilFinished % (60 * 1000)) / 1000);
             // e.g. 125000 ms left gives minutes = 2, the remainder 5000 ms gives seconds = 5,
             // shown as 2:05 with the seconds zero-padded.
             String strTime = minutes + ":" + String.format("%02d",seconds);
              TmCartManager.this.fireOnTick(strTime);


          }
          public void onFinish() {
             // The token is dropped before listeners are told, so any service call they start
             // afterwards is sent with a null token.
             TmCartManager.this.serviceToken = null;
             TmCartManager.this.fireOnTimerExpired();
         }
        };
        logger.debug("Cartmanger Setting timer to "+sec);
        this.cartTimer.start();

    }
    /*returns false if the selected delivery option had to be replaced*/
    public boolean updateSelectedPayment(PaymentMethod paymentMethod) {
      // Stores the payment first, because getAvailableDeliveryOptions() derives the region from
      // its address. A current delivery choice whose id is among the region's options is kept
      // (true); otherwise the first option replaces it through changeDeliveryMethod(), which
      // re-runs delivery selection (false). With no choice yet the first option is selected and
      // true is still returned; with no options for the region nothing changes.
      logger.debug("updateSelectedPayment("+paymentMethod+")");
      selectedPayment = paymentMethod;
      List<DeliveryOption> availableDeliveryOptions = getAvailableDeliveryOptions();
      if(!Utils.isEmpty(availableDeliveryOptions)) {
          if(selectedDelivery!=null) {
            boolean changeDeliveryOption = true;
            for (DeliveryOption devOpt : availableDeliveryOptions) {
              String devId = devOpt.getId();
              String selectedDevId = selectedDelivery.getId();
              if (!Utils.isEmpty(devId) && devId.equals(selectedDevId)) {
                changeDeliveryOption = false;
                break;
              }
            }
            if (changeDeliveryOption) {
              changeDeliveryMethod(availableDeliveryOptions.get(0));
              return false;
            }
            return true;
          }
          changeDeliveryMethod(availableDeliveryOptions.get(0));
      } else {
        logger.debug("setSelectedPayment() there are no delivery options available for this payment method:"+paymentMethod);
      }
      return true;
    }


    /**
     * Appends to the stored member list, which the billing step must already have set.
     */
    public void addMemberBillingOption(PaymentMethod paymentMethod) {
        memberBillingOptions.add(paymentMethod);
    }

    /**
     * Applies only when a payment with an id is selected. If it is the edited method, the
     * selection is refreshed first; the matching member entry is then replaced by paymentMethod
     * carrying secureId. Because the same object becomes the selection, the selection ends up with
     * secureId as well.
     */
    public void updateMemberPaymentOption(PaymentMethod paymentMethod, String secureId) {
        if ((selectedPayment != null) && !Utils.isEmpty(selectedPayment.getId())) {
            if (selectedPayment.getId().equals(paymentMethod.getId())) {
                updateSelectedPayment(paymentMethod);
            }
            if (memberBillingOptions != null) {
                for(int i=0; i < memberBillingOptions.size(); i++) {
                    PaymentMethod billingOption = memberBillingOptions.get(i);
                    if (billingOption.getId().equals(paymentMethod.getId())) {
                        paymentMethod.setId(secureId);
                        memberBillingOptions.set(i, paymentMethod);
                        break;
                    }
                }
            }
        }
    }
    /**
     * When the selection is missing or invalid without the CIN check, picks a replacement in
     * order: the saved last billing id if valid with a validated CIN, else the first member method
     * valid with a validated CIN, else the first one valid ignoring the CIN, possibly null; it
     * returns updateSelectedPayment()'s result. A still-valid selection fires GOT_PAYMENT_OPTIONS
     * here and returns false, so the caller does not fire it again.
     */
    public boolean updateMemberDefaultBillingMethod() {
        PaymentMethod paymentMethod = null;
        boolean changeDeliveryOption = false;
        if((selectedPayment==null) || (isPaymentValid(selectedPayment, false) == false)) {
          String lastBillingId = TmCheckoutPreferences.getInstance().getLastBillingId();
          if(!Utils.isEmpty(lastBillingId)) {
            paymentMethod = getMemberPaymentMethod(lastBillingId);
          }
          if((paymentMethod==null) || (isPaymentValid(paymentMethod, true) == false)) {
            paymentMethod = findValidPayment(true);
          }
          if(paymentMethod==null) {
            paymentMethod = findValidPayment(false);
          }
          changeDeliveryOption = updateSelectedPayment(paymentMethod);
        } else {
          next(TmCartProgress.GOT_PAYMENT_OPTIONS);
        }

        return changeDeliveryOption;
    }
    /**
     * Valid means the CIN is validated (checked only when verifyCin is true), the card is not
     * expired, and its type and issuer are accepted for the event. A method with no card fails,
     * since isPaymentExpired() treats it as expired.
     */
    public boolean isPaymentValid(PaymentMethod paymentMethod, boolean verifyCin) {
      boolean validPayment = false;
      PaymentCard pc = paymentMethod.getPaymentCard();
      boolean cinValidated = (pc!=null && pc.isCinValidated());
      if((cinValidated || !verifyCin) && !isPaymentExpired(paymentMethod) && isPaymentTypeAllowedForTickets(paymentMethod))
        validPayment = true;
      return validPayment;
    }
    /**
     * A card stays usable through its whole expiration month: expiry month 3 of year Y checked
     * during month 3 of Y is not expired, during month 4 of Y it is. A missing card counts as
     * expired.
     */
    public boolean isPaymentExpired(PaymentMethod paymentMethod) {
        boolean expired = true;
        PaymentCard card = paymentMethod.getPaymentCard();

        if(card!=null) {
            int month = card.getExpirationMonth();
            int year = card.getExpirationYear();

            Time now = new Time();
            now.setToNow();

            int currentYear = now.year;
            int currentMonth = now.month + 1;  //month is zero based

            if (year > currentYear || (year == currentYear && month >= currentMonth)) {
                expired = false;
            }
        }

        return expired;
    }
    public void setPaymentTypeList(List<PaymentMethod> list) {
      paymentMethods=list;
    }
    /**
     * Accepted when some allowed method has the same type, both have cards, and the allowed issuer
     * equals either the member card's issuer or its sub-issuer; e.g. allowed issuer V matches a
     * card with issuer V, or one with issuer W and sub-issuer V. Methods without a card never
     * match.
     */
    public boolean isPaymentTypeAllowedForTickets(PaymentMethod pm) {
        Iterator<PaymentMethod> iter = paymentMethods.iterator();
        boolean exist = false;
        while(iter.hasNext()) {
          PaymentMethod cur = iter.next();
          //first the initial check
          if(cur.getType() == pm.getType()) {
            PaymentCard card1 = cur.getPaymentCard();
            PaymentCard card2 = pm.getPaymentCard();
            if(card1 != null && card2 != null) {
              String issuer1 = card1.getIssuer();
              String issuer2 = card2.getIssuer();

              if(issuer1 != null && issuer2 != null && issuer1.equals(issuer2)) {
                exist = true;
                break;
              }
              //if we are here issuers are not the same so we should check subissuers
              String subIssuer2 = card2.getSubIssuer();

              if(issuer1 != null && subIssuer2 != null && issuer1.equals(subIssuer2)) {
                exist = true;
                break;
              }
            }
          }

        }

        return exist;
    }
    /**
     * Returns the first member method, in stored order, that passes isPaymentValid(); null when no
     * allowed types or no member methods are stored, or when none passes.
     */
    public PaymentMethod findValidPayment(boolean verifyCin) {
      logger.debug("findValidPayment");
      PaymentMethod pm = null;
      if(!Utils.isEmpty(paymentMethods)) {
        if(!Utils.isEmpty(memberBillingOptions)) {
          Iterator<PaymentMethod> itr = memberBillingOptions.iterator();
          while (itr.hasNext()) {
            PaymentMethod p = itr.next();
            if(isPaymentValid(p,  verifyCin)) {
              pm = p;
              break;
            }
          }
        }
      }
      return pm;
    }

    public List<Upsell> getUpsells() { return upsells; }
    /**
     * Builds a fresh summary from the completed order and the cart event; null until both exist.
     */
    public TmPurchaseOrder getPurchaseOrder() {
        TmPurchaseOrder order = null;
        if (this.order!=null && cartEvent!=null){
            long date = this.order.getDate();
            String orderId = this.order.getId();
            String userId = this.order.getUserId();
            String eventId = this.cartEvent.getTapId();
            String eventName = this.cartEvent.getTitle();
            order = new TmPurchaseOrder();
            order.setDate(date);
            order.setEventId(eventId);
            order.setEventName(eventName);
            order.setOrderNumber(orderId);
            order.setUserId(userId);
        }
        return order;
    }

    public boolean hasUpsells() {
        return (this.upsells != null && this.upsells.size() > 0);
    }

    /**
     * Only parking upsells are kept; a null or empty list is stored as given.
     */
    public void setUpsells(List<Upsell> upsells) {
      logger.info("CartManager.setUpsells() " + upsells);
	    this.upsells = getParkingUpsell(upsells);
    }

    private List<Upsell> getParkingUpsell(List<Upsell> _upsells) {

	    if(!Utils.isEmpty(_upsells)) {
	        List<Upsell> new_list = new ArrayList<Upsell>();
	        Iterator<Upsell> it = _upsells.iterator();
	        while (it.hasNext()) {
	            Upsell upsell = it.next();
              if (Upsell.Type.PARKING == upsell.getType()) {
	              new_list.add(upsell);
              }
            }
	          _upsells = new_list;
        }
	    return _upsells;
    }

    /**
     * Asynchronous; the outcome arrives through UpsellHandler, which syncs quantities and fires
     * upsellsUpdated() or a processing error.
     */
    public void updateUpsells(List<Upsell> upsellsToRemove,
                              List<Upsell> upsellsToAdd) {
        new UpsellHandler().start(upsellsToRemove, upsellsToAdd);
    }
    /**
     * newPaymentMethod chooses between adding with the certificate and updating an existing
     * method; both report back through paymentMethodUpdateComplete().
     */
    public void updatePaymentMethod(final PaymentMethod paymentMethod, TAPCertificate cert, boolean newPaymentMethod) {
      if(newPaymentMethod) {
        new PaymentUpdateHandler().add(paymentMethod, cert);
      } else {
        new PaymentUpdateHandler().update(paymentMethod);
      }
    }
    /**
     * These callbacks receive the result of the cancelCart() call made in cancel() and only log
     * it.
     */
    @Override
    public void onSuccess(Boolean result) {
      logger.debug("CartManager.onSuccess()");
    }
    @Override
    public void onFailure(Throwable throwable) {
      logger.debug("onFailure()");
    }
    @Override
    public void onProgress(Progress progress) {
      logger.debug("onProgress()");
    }
    @Override
    public void onFinish() {
      logger.debug("onFinish()");
    }

    /**
     * clear() resets the cancelled flag, so the flag has to be set after it; callbacks still
     * pending from earlier steps then fire their progress event but start no further handler.
     */
    public synchronized void cancel() {
        logger.debug("cancel() about to cancel cart");
        DataServicesCheckout.cancelCart(this);
        clear();
        this.cancelled = true;

    }
    /**
     * True when the configuration always requires a CIN or the selected card's CIN has not been
     * validated; a payment with a card must be selected first.
     */
    public boolean isCINRequired() {
        boolean required = (alwaysRequireCINForPayment || !isPaymentCINValid());
        return required;
    }
    public boolean isPaymentCINValid() {
        return selectedPayment.getPaymentCard().isCinValidated();
    }

    public boolean hasPaymentMethod() {
        return (selectedPayment != null);
    }

    /**
     * Saves the selected method's id and billing country to the checkout preferences; does nothing
     * when no payment is selected.
     */
    public void savePaymentMethod() {
        if (hasPaymentMethod()) {
            TmCheckoutPreferences.getInstance().setBillingInfo(selectedPayment.getId(), selectedPayment.getAddress().getCountryId());
        }
    }
    /**
     * Fills the tm_credit_card_details resource with the card's last four digits, expiration month
     * and two-digit expiration year.
     */
    public static String getFormattedPaymentMethod(final Context ctx, final PaymentMethod pm){
        StringBuilder sb = new StringBuilder();

        sb.append("**** **** **** ");
        sb.append(pm.getPaymentCard().getLast4Digits());
        sb.append("  Exp. ");
        sb.append(pm.getPaymentCard().getExpirationMonth());
        sb.append("/");
        sb.append((pm.getPaymentCard().getExpirationYear()) % 100);

        final String number = pm.getPaymentCard().getLast4Digits();
        final int expMonth = pm.getPaymentCard().getExpirationMonth();
        final int expYear = (pm.getPaymentCard().getExpirationYear()) % 100; // Expiration year is 4 digits, we want to show 2, so mod 100.
        return ctx.getString(R.string.tm_credit_card_details,number,expMonth,expYear);
    }

    public void setServiceToken(final String serviceToken){
        this.serviceToken = serviceToken;
    }
    public void verifyCaptcha(Captcha captcha) {
      new VerifyCaptchaHandler().start(captcha);
	}
    /**
     * Keeps options whose destination region equals getBillingDeliveryRegionCode(), computed once
     * per call; a null list gives an empty result.
     */
    public List<DeliveryOption> filterDeliveryOption(List<DeliveryOption> list) {
      logger.debug("delivery filterDeliveryOption()  list="+list);
      List<DeliveryOption> filteredlist = new ArrayList<DeliveryOption>();
      if(list!=null) {
        int deliveryCode = getBillingDeliveryRegionCode();
        logger.debug("delivery filterDeliveryOption getBillingDeliveryRegionCode()="+deliveryCode);
        for(DeliveryOption deliOpt : list) {
          logger.debug("delivery filterDeliveryOption deliOpt="+deliOpt);
          if(deliOpt.getDestinationRegionId()==deliveryCode) {
            filteredlist.add(deliOpt);
          }
        }
        logger.debug("delivery filterDeliveryOption filteredlist="+filteredlist);
      }
      return filteredlist;
    }
    /**
     * -1 marks an unknown country. The country comes from the selected payment's address when
     * present, else the saved last billing country, else the first member method's address, else
     * the app's default resource; it is then mapped to a delivery region code.
     */
    public int getBillingDeliveryRegionCode() {

      int lastBillingCountryCode = TmCheckoutPreferences.getInstance().getLastBillingCountryCode();
      if(selectedPayment!=null && selectedPayment.getAddress()!=null) {
        lastBillingCountryCode = selectedPayment.getAddress().getCountryId();
      }
      if(-1==lastBillingCountryCode && !Utils.isEmpty(memberBillingOptions)) {
        if(memberBillingOptions.get(0).getAddress()!=null)
        lastBillingCountryCode = memberBillingOptions.get(0).getAddress().getCountryId();
      }
      if(-1==lastBillingCountryCode) {
        lastBillingCountryCode = TmToolkitCheckout.getAppContext().getResources().getInteger(R.integer.tm_default_selected_country);
      }
      int deliveryCode = CountryCodeHelper.getDeliveryRegionCountryCode(lastBillingCountryCode);
      // region code 3 falls back to the app's default delivery region
      if(3==deliveryCode) {
        deliveryCode = CountryCodeHelper.getDefaultDeliveryCode(TmToolkitCheckout.getAppContext());
      }
      return deliveryCode;
    }
    /**
     * Adds or updates a stored payment method with the current service token and reports the
     * outcome to listeners; progress and finish callbacks are ignored.
     */
    private class PaymentUpdateHandler implements DataCallback<PaymentMethod> {

      public void add(final PaymentMethod method, TAPCertificate cert) {
        DataServicesCheckout.addPaymentMethod(method, cert, serviceToken, this);
      }
      public void update(final PaymentMethod method) {
        DataServicesCheckout.updatePaymentMethod(method, serviceToken, this);
      }
      @Override
      public void onSuccess(PaymentMethod paymentMethod) {
          firePaymentMethodUpdateComplete(true, paymentMethod, null);
      }

      @Override
      public void onFailure(Throwable throwable) {
          firePaymentMethodUpdateComplete(false, null, throwable);
      }

      @Override
      public void onProgress(Progress progress) {

      }

      @Override
      public void onFinish() {

      }
    }
    /**
     * Keeps the quantities in the upsells list in step with the cart's upsell items after an
     * update request.
     */
    private class UpsellHandler implements DataCallback<Cart> {
        public void start(final List<Upsell> upsellsToRemove,
                          final List<Upsell> upsellsToAdd) {
            DataServicesCheckout.updateUpsells(upsellsToRemove,
                    upsellsToAdd,
                    serviceToken,
                    this);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Rolls quantities back to what the current cart holds: every quantity and new
            // quantity goes to zero, then each upsell matching a cart upsell item takes that
            // item's quantity. A matching item without an upsell stops the scan for that item.
            logger.debug("UpsellHandler.onFailure() throwable="+throwable);
          CartItemMap cartItemMap = cart.getCartItemMap();
          List<CartItem> upsellList = cartItemMap.getCartItemListType(CartItem.Type.UPSELL);
            //reset qtys, then set them to what is currently in the cart
            for(Upsell upsell : upsells) {
                upsell.setQuantity(0);
                upsell.setNewQuantity(0);
            }
            if (upsellList != null) {
                for (CartItem cartItem : upsellList) {
                    for (Upsell upsell : upsells) {
                        if (upsell.matches(cartItem)) {
                            Upsell cartUpsell = cartItem.getUpsell();
                            if (cartUpsell != null) {
                                upsell.setQuantity(cartUpsell.getQuantity());
                                upsell.setNewQuantity(cartUpsell.getQuantity());
                            } else {
                                break;
                            }
                        }
                    }
                }
            }

            fireCartProcessingError(throwable);
        }

        @Override
        public void onSuccess(Cart cart) {
            // The returned cart replaces the stored one directly, not through setCart(), so the
            // countdown keeps running. Only quantity is synced here, and with no upsell items in
            // the cart every quantity becomes zero.
            logger.debug("UpsellHandler.onSuccess()");
            TmCartManager.this.cart = cart;
            CartItemMap cartItemMap = TmCartManager.this.cart.getCartItemMap();
            List<CartItem> upsellList = cartItemMap.getCartItemListType(CartItem.Type.UPSELL);
            if (upsellList == null) {
                for (Upsell upsell : upsells) {
                    upsell.setQuantity(0);
                }
            } else {
                for (CartItem cartItem : upsellList) {
                    for (Upsell upsell : upsells) {
                        if (upsell.matches(cartItem)) {
                            Upsell cartUpsell = cartItem.getUpsell();
                            if (cartUpsell != null) {
                                upsell.setQuantity(cartUpsell.getQuantity());
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
            fireUpsellsUpdated();
        }

        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public void onFinish() {

        }
    }
    /**
     * The token returned on success is what the later reservation and payment calls send; a
     * failure clears any earlier token before listeners are told.
     */
    private class VerifyCaptchaHandler implements DataCallback <String> {

      public void start(Captcha captcha) {
        logger.info("VerifyCaptchaHandler start");
        DataServicesCheckout.verifyCaptcha(captcha,this);
      }
      @Override
      public void onProgress(Progress progress) {
      }

      @Override
      public void onFailure(Throwable throwable) {
        logger.debug("onFailure throwable="+throwable);
        setServiceToken(null);

        fireCaptchaVerified(false, throwable);
      }

      @Override
      public void onSuccess(String serviceToken) {
        logger.debug("onSuccess result received");
        setServiceToken(serviceToken);
        logger.debug("serviceToken onSuccess serviceToken set="+(TmCartManager.this.serviceToken != null));
        fireCaptchaVerified(true, null);
      }

      @Override
      public void onFinish() {

      }

    }
    /**
     * Asks for a captcha for the signed-in member. Neither outcome advances the state machine:
     * listeners either display the captcha or learn that none is needed.
     */
    private class CaptchaHandler implements DataCallback<Captcha> {
        public void start() {
        	Member member = TmCheckoutPreferences.getInstance().getMember();
            logger.info("member is <" + member.getEmail() + "> getting captcha...");
            DataServicesCheckout.getCaptcha(TmCheckoutPreferences.getInstance().getMember(), this);
        }

        @Override
        public void onSuccess(Captcha result) {
            logger.debug(this.getClass().getSimpleName() + ".onSuccess()");

            if (result.isCaptchaRequired()) {
                captcha = result;
                fireDisplayCaptcha(result);
            }
            else {
                logger.debug("onSuccess() captcha not required");
                fireCaptchaNotRequired();
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            logger.debug(this.getClass().getSimpleName() + ".onFailure()");
            fireCartProcessingError(throwable);
        }

        @Override
        public void onProgress(Progress progress) {
            logger.debug(this.getClass().getSimpleName() + ".onProgress()");
        }

        @Override
        public void onFinish() {
        }
    }
    /**
     * A null certificate counts as a failure, and every failure is reported as an
     * IllegalStateException carrying errorText; the service's own throwable is not passed on.
     */
    private class CertificateHandler implements DataCallback<TAPCertificate> {
        private String errorText = "Unable to get certificate for credit card encryption.";
        public void start() {
            DataServicesCheckout.getCertificate(this);
        }

        @Override
        public void onSuccess(TAPCertificate result) {
            logger.debug(this.getClass().getSimpleName() + ".onSuccess()");
            if (result != null) {
                certificate = result;
                next(TmCartProgress.GOT_CERTIFICATE);
            }
            else {
                fireCartProcessingError(new IllegalStateException(errorText));
            }
        }

        @Override
        public void onFailure(Throwable throwable) {
            fireCartProcessingError(new IllegalStateException(errorText));
        }

        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public void onFinish() {

        }
    }
    /**
     * Stores the member's payment methods as returned, then moves on to ticket reservation.
     */
    private class MemberBillingHandler implements DataCallback<List<PaymentMethod>> {
        public void start() {
            DataServicesCheckout.getMemberPaymentOptions(serviceToken, this);
        }

        @Override
        public void onSuccess(List<PaymentMethod> result) {
            logger.debug(this.getClass().getSimpleName() + ".onSuccess()-GOT_MEMBER_BILLING_INFO");
            setMemberBillingOptions(result);
            next(TmCartProgress.GOT_MEMBER_BILLING_INFO);
        }

        @Override
        public void onFailure(Throwable throwable) {
            logger.debug(this.getClass().getSimpleName() + ".onFailure()");
            fireCartProcessingError(throwable);
        }

        @Override
        public void onProgress(Progress progress) {
            logger.debug(this.getClass().getSimpleName() + ".onProgress()");
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Sends the chosen delivery id; the returned cart is merged through updateCart(), which
     * restarts the countdown, before the flow moves on.
     */
    private class DeliverySelectionHandler implements DataCallback<Cart> {
      public void start() {
        logger.debug("cartorder CartManager.DeliverySelectionHandler.start()");
        DataServicesCheckout.setDeliveryOption(selectedDelivery.getId(),serviceToken,this);
      }
      @Override
      public void onSuccess(Cart cart) {
        TmCartManager.this.updateCart(cart);
        logger.debug("cartorder CartManager.DeliverySelectionHandler.onSuccess()");
        next(TmCartProgress.DELIVERY_OPTION_SELECTED);
      }

      @Override
      public void onFailure(Throwable throwable) {
        logger.debug(this.getClass().getSimpleName() + ".onFailure()");
        fireCartProcessingError(throwable);
      }

      @Override
      public void onProgress(Progress progress) {
        logger.debug(this.getClass().getSimpleName() + ".onProgress()");
      }

      @Override
      public void onFinish() {

      }
    }
    private class DeliveryOptionHandler implements DataCallback<List<DeliveryOption>> {

      public void start() {
        logger.debug("cartorder CartManager.DeliveryOptionHandler.start()");
        DataServicesCheckout.getDeliveryOptions(serviceToken,this);
      }

      @Override
      public void onSuccess(List<DeliveryOption> result) {
        logger.debug("cartorder DeliveryOptionHandler.onSuccess()  result="+result);
        if(result!=null && result.size()!=0) {
          setDeliveryOptions(result);
          next(TmCartProgress.GOT_DELIVERY_OPTIONS);
        } else {
          fireNoDeliveryOptionsFound();
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        logger.debug("onFailure() throwable="+throwable);
        fireCartProcessingError(throwable);
      }

      @Override
      public void onProgress(Progress progress) {
        logger.debug(this.getClass().getSimpleName() + ".onProgress()");
      }

      @Override
      public void onFinish() {

      }
    }
    private class PaymentOptionHandler implements DataCallback<List<PaymentMethod>> {

      public void start() {
        logger.debug("cartorder CartManager.PaymentOptionHandler.start()");
        DataServicesCheckout.getPaymentOptions(serviceToken, this);
      }

      @Override
      public void onSuccess(List<PaymentMethod> result) {
        logger.debug("cartorder PaymentOptionHandler.onSuccess(), result="+result);

        // remove non credit card payment methods
        List<PaymentMethod> filteredList = new ArrayList<PaymentMethod>();
        if(!Utils.isEmpty(result)) {
          for(PaymentMethod curPaymentMethod : result) {
            if(curPaymentMethod.getType() == PaymentType.CREDIT_CARD) {
              filteredList.add(curPaymentMethod);
            }
          }
        }

        // The allowed-type list must be stored before updateMemberDefaultBillingMethod(), whose
        // validity checks read it.
        setPaymentTypeList(filteredList);
        boolean changeDeliveryOption = updateMemberDefaultBillingMethod();
        // A false result means either the still-valid selection already fired GOT_PAYMENT_OPTIONS,
        // or the delivery option was replaced and delivery selection is running again, which leads
        // back here.
        if(changeDeliveryOption) {
          next(TmCartProgress.GOT_PAYMENT_OPTIONS);
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        logger.debug(this.getClass().getSimpleName() + ".onFailure()");
        fireCartProcessingError(throwable);
      }

      @Override
      public void onProgress(Progress progress) {
        logger.debug(this.getClass().getSimpleName() + ".onProgress()");
      }

      @Override
      public void onFinish() {
        logger.debug(this.getClass().getSimpleName() + ".onFinish()");

      }
    }
    /**
     * Sends the member, selected payment, certificate, cart grand total and whether a CIN is
     * needed; a rejection is reported as paymentRejected() rather than as a processing error.
     */
    private class PaymentSelectionHandler implements DataCallback<Cart> {

      public void start() {
        Member member = TmCheckoutPreferences.getInstance().getMember();
        DataServicesCheckout.setPaymentOption(member, selectedPayment, certificate,
                cart.getGrandTotal(), isCINRequired(), serviceToken, this);
      }

      @Override
      public void onSuccess(Cart result) {
        logger.debug("---CartManager.PaymentSelectionHandler.onSuccess()");
        next(TmCartProgress.PAYMENT_OPTION_SELECTED);
      }

      @Override
      public void onFailure(Throwable throwable) {
        logger.debug("----CartManager.PaymentSelectionHandler.onFailure()");
        firePaymentRejected(throwable);
      }

      @Override
      public void onProgress(Progress progress) {
        logger.debug("CartManager.PaymentSelectionHandler.onProgress()");
      }

      @Override
      public void onFinish() {
        logger.debug("CartManager.PaymentSelectionHandler.onFinish()");
      }
    }
    /**
     * The returned list is reduced to parking upsells before the payment options step runs.
     */
    private class UpsellOptionHandler implements DataCallback<List<Upsell>> {

      public void start() {
        logger.debug("cartorder CartManager.UpsellOptionHandler.start()");
        DataServicesCheckout.getUpsellOptions(serviceToken, this);
      }

      @Override
      public void onSuccess(List<Upsell> result) {
        logger.debug("cartorder CartManager.UpsellOptionHandler.onSuccess(), result="+result);
        if(result!=null) {
          logger.debug("CartManager.UpsellOptionHandler.onSuccess(), count=" + result.size());
        }
        TmCartManager.this.setUpsells(result);
        next(TmCartProgress.GOT_UPSELL_OPTIONS);
      }

      @Override
      public void onFailure(Throwable throwable) {
        logger.debug("CartManager.UpsellOptionHandler.onFailure() " + throwable);
        Utils.logStackTrace("UpsellOptionHandler", throwable);
        TmCartManager.this.fireCartProcessingError(throwable);
      }

      @Override
      public void onProgress(Progress progress) {
        logger.debug("CartManager.UpsellOptionHandler.onProgress(" + progress + ")");
      }

      @Override
      public void onFinish() {
        logger.debug("CartManager.UpsellOptionHandler.onFinish()");
      }
    }
    private class CompletePurchaseHandler implements DataCallback<Order> {

        public void start() {
            DataServicesCheckout.completePurchase(cartEvent, serviceToken, this);
        }

        @Override
        public void onSuccess(Order result) {
            // The order is attached to the cart event and kept for getPurchaseOrder(); the next
            // step fetches the purchased tickets.
            logger.debug("CartManager.CompletePurchaseHandler.onSuccess()");

            // get the order and associate with the event.
            cartEvent.addOrder(result);
            order = result;
            next(TmCartProgress.PURCHASE_COMPLETED);
        }

        @Override
        public void onFailure(Throwable throwable) {
            // Service errors with either listed code go to orderRemediation(); every other
            // failure, including non-service exceptions, first deletes the selected payment from
            // the cart and then reports the original error through paymentRemoved().
            logger.debug("CartManager.CompletePurchaseHandler.onFailure(" + throwable + ")");
            if (throwable instanceof DataOperationException) {
                String code = ((DataOperationException)throwable).getErrorCode();
                if ("20003".equals(code) || "20010".equals(code)) {
                    fireOrderRemediation(throwable);
                }
                else {
                    new DeleteCartPaymentMethodHandler(throwable).start(getSelectedPayment());
                }
            }
            else {
                new DeleteCartPaymentMethodHandler(throwable).start(getSelectedPayment());
            }
        }

        @Override
        public void onProgress(Progress progress) {
            logger.debug("CartManager.CompletePurchaseHandler.onProgress(" + progress + ")");
        }

        @Override
        public void onFinish() {
            logger.debug("CartManager.CompletePurchaseHandler.onFinish()");
        }

    }
    /**
     * Holds the purchase error so it can be reported once the deletion succeeds; a failed deletion
     * reports the deletion's own error instead.
     */
    private class DeleteCartPaymentMethodHandler implements DataCallback<Boolean> {

        private Throwable t = null;

        public DeleteCartPaymentMethodHandler(Throwable t) {
            this.t = t;
        }

        public void start(PaymentMethod paymentMethod) {
            logger.debug("DeleteCartPaymentMethodHandler.start() " + paymentMethod.getFirstName());
            DataServicesCheckout.deleteCartPaymentMethod(paymentMethod, serviceToken, this);
        }

        @Override
        public void onSuccess(Boolean result) {
            firePaymentDeleted(t);
        }

        @Override
        public void onFailure(Throwable throwable) {
            fireCartProcessingError(throwable);
        }

        @Override
        public void onProgress(Progress progress) {

        }

        @Override
        public void onFinish() {

        }
    }

    /**
     * Sends the purchase message only for a signed-in member with an email and an event with a tap
     * id; onFinish() then fires CONFIRMATION_SENT, which starts fetching purchased tickets.
     */
    private class PurchaseConfirmationHandler implements DataCallback<Boolean> {

        public void start() {

            Member member = TmCheckoutPreferences.getInstance().getMember();
            if (member != null && !Utils.isEmpty(member.getEmail())) {
            if (cartEvent != null && !Utils.isEmpty(cartEvent.getTapId())) {
                    DataServicesCheckout.sendPurchaseMessage(member, cartEvent.getTapId(), order, this);
                }
            }
            else {
                logger.debug("CartManager.PurchaseConfirmationHandler.start(): username is not known, user must be signed in for this action.");
            }
        }

        @Override
        public void onSuccess(Boolean result) {
            logger.debug("CartManager.PurchaseConfirmationHandler.onSuccess(), result=" + result);
        }

        @Override
        public void onFailure(Throwable throwable) {
            logger.debug("CartManager.PurchaseConfirmationHandler.onFailure() " + throwable);
            Utils.logStackTrace("PurchaseConfirmationHandler", throwable);
        }

        @Override
        public void onProgress(Progress progress) {
            logger.debug("CartManager.PurchaseConfirmationHandler.onProgress(" + progress + ")");
        }

        @Override
        public void onFinish() {
            logger.debug("CartManager.PurchaseConfirmationHandler.onFinish()");
            next(TmCartProgress.CONFIRMATION_SENT);
        }
        
    }
    /**
     * Fetches tickets only when a member with an email is known and the event already holds an
     * order; otherwise no request is made. On success the tickets are stored on the event, and
     * onFinish() fires EVENT_TICKETS_UPDATED, which ends the chain.
     */
    private class PurchasedTicketHandler implements DataCallback<List<PurchasedTicket>> {

        public void start() {

            // fetch the purchased tickets
            Member member = TmCheckoutPreferences.getInstance().getMember();
            if (member != null && !Utils.isEmpty(member.getEmail())) {
                if (cartEvent != null && cartEvent.hasOrders()) {
                    DataServicesCheckout.getPurchasedTickets(cartEvent, member.getEmail(), this);
                }
            }
            else {
                logger.debug("CartManager.PurchasedTicketHandler.start(): username is not known, user must be signed in for this action.");
            }
        }

        @Override
        public void onSuccess(List<PurchasedTicket> purchasedTickets) {
            logger.debug("CartManager.PurchasedTicketHandler.onSuccess()");

            cartEvent.setPurchasedTickets(purchasedTickets);
        }

        @Override
        public void onFailure(Throwable throwable) {
            logger.debug("CartManager.PurchasedTicketHandler.onFailure() " + throwable);
            Utils.logStackTrace("PurchasedTicketHandler", throwable);
        }

        @Override
        public void onProgress(Progress progress) {
            logger.debug("CartManager.PurchasedTicketHandler.onProgress(" + progress + ")");
        }

        @Override
        public void onFinish() {
            logger.debug("CartManager.PurchasedTicketHandler.onFinish()");
            next(TmCartProgress.EVENT_TICKETS_UPDATED);
        }
    }
    @SuppressWarnings("unused")
	private class CartDetailHandler implements DataCallback<Cart> {
        public void start() {
            DataServicesCheckout.getCartDetails(serviceToken, this);
        }

        @Override
        public void onSuccess(Cart result) {
            logger.debug("CartManager.CartDetailHandler.onSuccess()");
            cart = result;
        }

        @Override
        public void onFailure(Throwable throwable) {
            logger.debug("CartManager.CartDetailHandler.onFailure()");
            Utils.logStackTrace("CartDetailHandler", throwable);
        }

        @Override
        public void onProgress(Progress progress) {
            logger.debug("CartManager.CartDetailHandler.onProgress()");
        }

        @Override
        public void onFinish() {
            next(TmCartProgress.GOT_CART_DETAILS);
        }
    }
    /**
     * Reserves with the stored parameters and service token; setCart() then starts the hold
     * countdown before delivery options are fetched.
     */
    private class TicketReservationHandler implements DataCallback<Cart> {
    	
    	public void start() {
            DataServicesCheckout.reserveTickets(reserveTicketsParams, serviceToken, this);
    	}
		@Override
		public void onSuccess(Cart result) {
            logger.debug(this.getClass().getSimpleName() + ".onSuccess()");
            setCart(result);
        	next(TmCartProgress.TICKETS_RESERVED);
		}

		@Override
		public void onFailure(Throwable throwable) {
            // Only a service error with one of the two listed codes becomes badPromotionCode();
            // any other code, an empty code or a non-service throwable is reported as
            // noTicketsFound().
            logger.debug(this.getClass().getSimpleName() + ".onFailure()");
			if (throwable != null && throwable instanceof DataOperationException) {
				DataOperationException doe = (DataOperationException) throwable;
				String errorCode = doe.getErrorCode();
                if (!Utils.isEmpty(errorCode)) {
					if("20186".equals(errorCode) || "20184".equals(errorCode)) {
                		fireBadPromotionCode(throwable);
					}else {
                        fireNoTicketsFound();
                    }
				}else {
                    fireNoTicketsFound();
                }
			}else {
                fireNoTicketsFound();
            }
		}

		@Override
		public void onProgress(Progress progress) {
            // POLLING progress from the service is forwarded to listeners as polling(); other
            // progress values are only logged.
            logger.debug("onProgress(" + progress + ")");
            if (Progress.POLLING == progress) {
                firePollingEvent();
            }
		}

		@Override
		public void onFinish() {
		}
    }
}
