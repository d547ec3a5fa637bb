/*
 * Declares an empty class with no fields or methods.
 */
package com.obrenor.mobile.android.library.checkout.ui.theme;

public class Style {
}
