/*
 * A launcher button built from config. The constructor reads icon size, button size and margins
 * from the launcher data row and converts each through deviceSizeConversion and then pix. It also
 * sets the padding and prepares a centered, invisible container at button size. init then inflates
 * the button layout with a label and an icon from one data row, gives the container its background
 * image and optional overlay, and adds the container to this view.
 */
package com.zalralor.app_1588.home;

import android.app.Activity;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.app_1588.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

public class LauncherButton extends LinearLayout {

    public static final String TAG = LauncherButton.class.getName();
    private int iconWidth;
    private int iconHeight;
    private LauncherButtonContainerLayout container;
    /**
     * Launcher-wide config row, read once in initialize; per-button values come from the row
     * passed to init.
     */
    private DataRow row;

    public LauncherButton(Activity activity) {
        super(activity);
        // Runs in the constructor so the sizes and the container exist before init uses them.
        initialize();
    }

    public void addContainer() {
        addView(container);
    }

    public void init(DataRow data) {

        // Inflated against this view for its layout params but not attached; it is added to the
        // container further down.
        LinearLayout buttonView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.launcher_button, this, false);

        TextView textView = (TextView) buttonView.findViewById(R.id.text);
        String iconText = data.getValue(R.string.ICON_TEXT).trim();
        // A matching default section title replaces the raw text with the app's string resource;
        // -1 means no match.
        int resId = ConfigManager.get().getDefaultSectionTitleResId(iconText);
        if (resId > -1) {
            iconText = App.get().getString(resId);
        }

        if (!Utils.isEmpty(iconText)) {
            int rgba = data.getInt(R.string.TAB_ICON_TEXT_RGBA);
            textView.setTextColor(rgba);
            // The shadow uses the text colour, with radius and offsets of 1.
            textView.setShadowLayer(1, 1, 1, rgba);
            textView.setText(iconText);
        } else {
            textView.setVisibility(GONE);
        }

        LauncherImageView imageView = (LauncherImageView) buttonView.findViewById(R.id.icon);
        // The icon starts hidden at the scaled icon size; its image URL is set only when one is
        // configured.
        imageView.setVisibility(INVISIBLE);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(iconWidth, iconHeight));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String iconUrl = data.getValue(R.string.TAB_ICON_IMAGE_URL);

        if (!Utils.isEmpty(iconUrl)) {
            imageView.setImageUrl(iconUrl);
        }

        String buttonBackgroundUrl = data.getValue(R.string.TAB_BUTTON_IMAGE_URL);
        if (!Utils.isEmpty(buttonBackgroundUrl)) {
            container.setBackgroundUrl(buttonBackgroundUrl);
        }

        int overlayColor = data.getInt(R.string.TAB_BUTTON_OVERLAY_RGBA);
        // -1 means no overlay.
        if (overlayColor != -1) {
            container.setOverlay(overlayColor);
        }

        container.addView(buttonView);
        addContainer();
    }

    private void initialize() {
        row = ConfigManager.get().getData(R.string.K_LAUNCHER_DATA);

        // icons
        int iOSIconWidth = row.getInt(R.string.ICON_WIDTH);
        int iOSIconHeight = row.getInt(R.string.ICON_HEIGHT);
        // Each configured size goes through deviceSizeConversion and then pix to give the pixel
        // value used for layout.
        Point scaledIcon = Utils.deviceSizeConversion(new Point(iOSIconWidth, iOSIconHeight));
        iconWidth = Utils.pix(scaledIcon.x);
        iconHeight = Utils.pix(scaledIcon.y);

        // buttons
        int iOSButtonWidth = row.getInt(R.string.BUTTON_WIDTH);
        int iOSButtonHeight = row.getInt(R.string.BUTTON_HEIGHT);
        Point scaledButton = Utils.deviceSizeConversion(new Point(iOSButtonWidth, iOSButtonHeight));
        int newButtonWidth = Utils.pix(scaledButton.x);
        int newButtonHeight = Utils.pix(scaledButton.y);

        Point scaledMargins = Utils.deviceSizeConversion(new Point(row.getInt(R.string.BUTTON_MARGIN_X), row.getInt(R.string.BUTTON_MARGIN_Y)));
        int marginX = Utils.pix(scaledMargins.x);
        int marginY = Utils.pix(scaledMargins.y);

        // TODO execute only once
        setPadding(0, // left
                marginY, // top
                marginX, // right
                0); // bottom

        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(newButtonWidth, newButtonHeight);
        // The cast needs the context to be an Activity, which holds because the constructor takes
        // one. The container is created invisible, and this class never changes that.
        container = new LauncherButtonContainerLayout((Activity) getContext());
        container.setLayoutParams(containerParams);
        container.setGravity(Gravity.CENTER);
        container.setVisibility(INVISIBLE);
    }
}
