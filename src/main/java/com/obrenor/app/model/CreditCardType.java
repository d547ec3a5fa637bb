/*
 * Holds card type codes as public static final String constants, with no state or methods. Each
 * value equals the part of its constant name after CREDIT_CARD_CODE_. Because these are
 * compile-time constants, code that uses them has the string values inlined when compiled.
 */
package com.obrenor.app.model;

public class CreditCardType
{
    public static final String CREDIT_CARD_CODE_VISA = "VISA";

    public static final String CREDIT_CARD_CODE_MC = "MC";

    public static final String CREDIT_CARD_CODE_AMEX = "AMEX";

    public static final String CREDIT_CARD_CODE_DINERS = "DINERS";

    public static final String CREDIT_CARD_CODE_DISCOVER = "DISCOVER";

    public static final String CREDIT_CARD_CODE_DISCOVER_NETWORK = "DISCOVER_NETWORK";

    public static final String CREDIT_CARD_CODE_CITIMC = "CITIMC";

    public static final String CREDIT_CARD_CODE_MAESTRO = "MAESTRO";

    public static final String CREDIT_CARD_CODE_TMGC = "TMGC";

    public static final String CREDIT_CARD_CODE_SEARS = "SEARS";

    public static final String CREDIT_CARD_CODE_SEARSMCCA = "SEARSMCCA";

    public static final String CREDIT_CARD_CODE_CITIVISA = "CITIVISA";

    public static final String CREDIT_CARD_CODE_EATONS = "EATONS";

    public static final String CREDIT_CARD_CODE_CITIAMEX = "CITIAMEX";

}
