/*
 * Enumerates payment methods, each paired with the short code used to exchange it; getValue()
 * turns a code back into its constant.
 */
package com.obrenor.app.model;

public enum PaymentType {
    CREDIT_CARD("CC"), CASH("Cash"), COMP("Comp"), DEBIT(
            "Debit"), PAY_LATER("Pay-Later"), GIFT_CARD("GC");

    private String typeString;

    PaymentType(String typeString) {
        this.typeString = typeString;
    }

    /**
     * Matching is exact and case-sensitive; an unknown code, or null, returns null, so callers
     * must check the result before using it.
     */
    public static PaymentType getValue(String typeString) {
        if ("CC".equals(typeString)) {
            return CREDIT_CARD;
        } else if ("GC".equals(typeString)) {
            return GIFT_CARD;
        } else if ("Cash".equals(typeString)) {
            return CASH;
        } else if ("Comp".equals(typeString)) {
            return COMP;
        } else if ("Debit".equals(typeString)) {
            return DEBIT;
        } else if ("Pay-Later".equals(typeString)) {
            return PAY_LATER;
        } else {
            return null;
        }
    }

    public String getPaymentCode() {
        return typeString;
    }

    @Override
    public String toString() {
        // Returns the code, so getValue(type.toString()) gives back the same constant for every
        // value.
        return typeString;
    }
}
