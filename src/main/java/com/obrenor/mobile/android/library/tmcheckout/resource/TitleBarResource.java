/*
 * Gathers the drawable resource ids used for title bar button images under stable constant names,
 * so callers can pick an image by button and state without naming R.drawable entries themselves.
 */
package com.obrenor.mobile.android.library.tmcheckout.resource;

import com.obrenor.mobile.android.library.R;

/**
 * Calendar, favorite and category each have an enabled and a disabled image. Search and the two
 * cancel variants have only a disabled image here, and BUTTON_IMAGE_BACKGROUND is a shared
 * background with no state.
 */
public class TitleBarResource {
    public static final int BUTTON_IMAGE_CALENDAR_ENABLED = R.drawable.tm_titlebar_button_image_calendar_enabled;
    public static final int BUTTON_IMAGE_CALENDAR_DISABLED = R.drawable.tm_titlebar_button_image_calendar_disabled;
    public static final int BUTTON_IMAGE_FAVORITE_DISABLED = R.drawable.tm_titlebar_button_image_favorite_disabled;
    public static final int BUTTON_IMAGE_FAVORITE_ENABLED = R.drawable.tm_titlebar_button_image_favorite_enabled;
    public static final int BUTTON_IMAGE_CATEGORY_ENABLED = R.drawable.tm_titlebar_button_image_category_enabled;
    public static final int BUTTON_IMAGE_CATEGORY_DISABLED = R.drawable.tm_titlebar_button_image_category_disabled;
    public static final int BUTTON_IMAGE_SEARCH_DISABLED = R.drawable.tm_titlebar_button_image_search_disabled;
    public static final int BUTTON_IMAGE_CANCEL_TEXT_DISABLED = R.drawable.tm_titlebar_button_image_cancel_text_disabled;
    public static final int BUTTON_IMAGE_CANCEL_ICON_DISABLED = R.drawable.tm_titlebar_button_image_cancel_icon_disabled;
    public static final int BUTTON_IMAGE_BACKGROUND = R.drawable.tm_titlebar_button_image_background;
}
