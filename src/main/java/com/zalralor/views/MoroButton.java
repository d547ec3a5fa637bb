/*
 * A Button with bold 12 sp text, theme-driven text colours and a text shadow, whose background is
 * a nine-patch tinted with a single colour. All three constructors apply the same styling and
 * start with the normal drawable tinted in the navigation bar colour from ThemeManager. On every
 * draw the background is replaced by the nine-patch for the current pressed, focused and enabled
 * state, tinted with the current tint. A value given to setTint therefore shows from the next draw
 * on.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.zalralor.app_1588.R;
import com.zalralor.config.ThemeManager;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ViewBuilder;

public class MoroButton extends Button {
    /**
     * One drawable id per button state; onDraw picks one and tints it.
     */
    private static int NORMAL_DRAWABLE = R.drawable.btn_default_normal_moro;
    private static int PRESSED_DRAWABLE = R.drawable.btn_default_pressed_moro;
    private static int FOCUSED_DRAWABLE = R.drawable.btn_default_focused_moro;
    private static int DISABLED_DRAWABLE = R.drawable.btn_default_disabled_moro;
    private static int DISABLED_FOCUSED_DRAWABLE = R.drawable.btn_default_disabled_focused_moro;

    private int tint = Color.WHITE;

    public MoroButton(Context context) {
        super(context);
        this.setTextSize(12.0f);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setTextColor(ThemeManager.BUTTON.newTextColorStates());
        tint = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR);
        ViewBuilder.addTextShadow(this);
        setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
    }

    public MoroButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setTextSize(12.0f);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setTextColor(ThemeManager.BUTTON.newTextColorStates());
        tint = ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR);
        ViewBuilder.addTextShadow(this);
        setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
    }

    public MoroButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setTextSize(12.0f);
        this.setTypeface(Typeface.DEFAULT_BOLD);
        this.setTextColor(ThemeManager.BUTTON.newTextColorStates());
        tint =  ThemeManager.get().getColor(R.string.K_NAVIGATION_BAR_COLOR);
        ViewBuilder.addTextShadow(this);
        setBackgroundDrawable(GraphicsHelper.tintNinePatch(NORMAL_DRAWABLE, tint));
    }

    /**
     * Only stores the tint; the visible background keeps its old colour until the view next draws.
     */
    public void setTint(int pTint) {
        this.tint = pTint;
    }

    @Override
    public void onDraw(Canvas canvas) {
        final boolean pressed = isPressed();
        final boolean enabled = isEnabled();
        final boolean focused = isFocused();
        final int drawable;
        // For enabled buttons, pressed takes priority over focused. Disabled buttons only tell
        // focused apart from unfocused.
        if (enabled) {
            if (pressed) {
                drawable = PRESSED_DRAWABLE;
            }
            else if (focused){
                drawable = FOCUSED_DRAWABLE;
            }
            else {
                drawable = NORMAL_DRAWABLE;
            }
        }
        else {
            drawable = focused ? DISABLED_FOCUSED_DRAWABLE : DISABLED_DRAWABLE;
        }
        // Rebuilt on every draw from the three state flags read above.
        setBackgroundDrawable(GraphicsHelper.tintNinePatch(drawable, tint));
        super.onDraw(canvas);
    }
}
