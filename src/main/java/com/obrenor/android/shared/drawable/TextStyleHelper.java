/*
 * Sets a text color on a TextView or Button and, when both font and style are given, a typeface,
 * then requests a redraw. A null view is ignored.
 */
package com.obrenor.android.shared.drawable;

import android.widget.Button;
import android.widget.TextView;

import com.obrenor.mobile.android.library.checkout.ui.theme.FontStyle;
import com.obrenor.mobile.android.library.checkout.ui.theme.FontType;

public class TextStyleHelper {

    public static void updateTextColor(final TextView textview, final int textColor, final FontType font, final FontStyle fontStyle) {
        if (textview != null) {
            textview.setTextColor(textColor);
            // If either is null, the current typeface is kept and only the color changes.
            if (font != null && fontStyle != null) {
                textview.setTypeface(font.getTypeface(), fontStyle.getTypefaceStyle());
            }
            textview.invalidate();
        }
    }

    /**
     * A Button argument binds to this overload, the more specific type, and it behaves the same as
     * the TextView one.
     */
    public static void updateTextColor(final Button button, final int textColor, final FontType font, final FontStyle fontStyle) {
        if (button != null) {
            button.setTextColor(textColor);
            if (font != null && fontStyle != null) {
                button.setTypeface(font.getTypeface(), fontStyle.getTypefaceStyle());
            }
            button.invalidate();
        }
    }
}
