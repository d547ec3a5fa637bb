/*
 * Holds a payment card's number, brand, expiry, security code and issuer details, and derives a
 * sub-issuer code whenever the issuer is set. getLast4Digits() and toString() keep the full number
 * and code out of text output by showing only the tail and a mask. copy() builds a new card
 * through the setters, so the sub-issuer is recomputed from the issuer rather than copied.
 */
package com.obrenor.app.model;

import com.obrenor.app.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PaymentCard {
    private static Logger logger = LoggerFactory.getLogger(PaymentCard.class);
    private String number;
    private String brand;
    private int expirationMonth;
    private int expirationYear;
    private String cin;
    private boolean cinValidated;
    private String issuer;
    private String subIssuer;

    public String getNumber() {
        return number;
    }

    /**
     * A number longer than four characters returns its last four, so a 16-digit number gives the
     * characters at indexes 12 to 15; a number of four or fewer characters, or null, is returned
     * unchanged.
     */
    public String getLast4Digits() {
        int length = number == null ? 0 : number.length();
        if (length > 4) {
            return number.substring(length - 4, length);
        } else {
            return number;
        }
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIssuer() {
        return issuer;
    }

    /**
     * An empty issuer leaves subIssuer as it was. Five known issuer codes each map to a fixed
     * sub-issuer code; the checks are independent, but the codes are distinct, so at most one of
     * them matches.
     */
    public void setIssuer(String issuer) {
        this.issuer = issuer;
        if (!Utils.isEmpty(issuer)) {
            if ("CITIAMEX".equals(issuer)) {
                subIssuer = "AMEX";
            }

            if ("CITIVISA".equals(issuer)) {
                subIssuer = "VISA";
            }

            if ("CITIMC".equals(issuer)) {
                subIssuer = "MC";
            }

            if ("DISCOVER_NETWORK".equals(issuer)) {
                subIssuer = "DISCOVER";
            }

            if ("EATONS".equals(issuer)) {
                subIssuer = "SEARSMCCA";
            }

            // no known mapping: fall back to the issuer itself
            if (subIssuer == null) {
                subIssuer = issuer;
            }
        }
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public int getExpirationMonth() {
        return expirationMonth;
    }

    public void setExpirationMonth(int expirationMonth) {
        this.expirationMonth = expirationMonth;
    }

    public int getExpirationYear() {
        return expirationYear;
    }

    public void setExpirationYear(int expirationYear) {
        this.expirationYear = expirationYear;
    }

    public boolean isCinValidated() {
        return cinValidated;
    }

    public void setCinValidated(boolean cinValidated) {
        this.cinValidated = cinValidated;
    }

    public String getCin() {
        return cin;
    }

    public void setCin(String cin) {
        this.cin = cin;
    }

    public String getSubIssuer() {
        return subIssuer;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("<");
        builder.append("number=****").append(getLast4Digits());
        builder.append(", issuer=").append(issuer);
        builder.append(", brand=").append(brand);
        builder.append(", cinValidated=").append(cinValidated);
        // Reports only whether a code is present, printing *** or null, never the code itself.
        builder.append(", cin=").append(cin == null ? null : "***");
        builder.append(">");
        return builder.toString();
    }

    public PaymentCard copy() {
        PaymentCard paymentCard = new PaymentCard();
        paymentCard.setBrand(brand);
        paymentCard.setCin(cin);
        paymentCard.setCinValidated(cinValidated);
        paymentCard.setExpirationMonth(expirationMonth);
        paymentCard.setExpirationYear(expirationYear);
        // setIssuer runs its mapping on the new card, and that is how the copy gets its
        // sub-issuer.
        paymentCard.setIssuer(issuer);
        paymentCard.setNumber(number);
        return paymentCard;
    }
}
