/*
 * Checkout base activity that wraps every content view under one shared title bar and offers a
 * modal progress shield. Both setContentView overloads build a vertical LinearLayout holding the
 * lazily created TitleBarLayout first and the content second. The layout-id overload also forces
 * the content to fill the remaining height. All header accessors go through getHeaderLayout, so
 * the header can be configured before or after the content is set. The shield is one cached
 * ProgressShield supplied to the managed-dialog mechanism by onCreateDialog. Its back action
 * dismisses it and then calls this activity's onBackPressed, and search requests are refused.
 */
package com.obrenor.mobile.android.library.checkout.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.obrenor.mobile.android.library.checkout.ui.views.LayoutParameters;
import com.obrenor.mobile.android.library.checkout.ui.views.ProgressShield;
import com.obrenor.mobile.android.library.checkout.ui.views.TitleBarLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common abstract activity for checkout for now.
 * 
 */
public abstract class TmAbstractCheckoutLibActivity extends TmAbstractActivity {

    private static Logger logger = LoggerFactory.getLogger(TmAbstractCheckoutLibActivity.class);

    /**
     * Dialog id used by showShield and recognised in onCreateDialog; other ids fall through to the
     * framework.
     */
    private static final int PROGRESS_SHIELD_DIALOG = 1;

    /**
     * Shared by both setContentView overloads; because a view can have only one parent, only one
     * setContentView call may be made per activity.
     */
    private TitleBarLayout headerLayout = null;
    private ProgressShield dialog;
    private DialogInterface.OnClickListener dialogBackListener;

    /**
     * Do some hack here to wrap the content of the panel into a panel containing a header.
     */
    @Override
    public void setContentView(int layoutResID) {
        // A null root means the layout's own root params are ignored, so weight-1 params are
        // applied next.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        // With weight 1 the inflated content takes all height below the header.
        contentView.setLayoutParams(LayoutParameters.VIEWGROUP_MATCH_X_MATCH_WEIGHT_1);
        LinearLayout layoutContent = new LinearLayout(this);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutContent.setLayoutParams(LayoutParameters.VIEWGROUP_MATCH_X_MATCH_WEIGHT_1);
        layoutContent.addView(getHeaderLayout());
        layoutContent.addView(contentView);
        super.setContentView(layoutContent);
    }
    
    @Override
    public void setContentView(View view) {
        // Unlike the layout-id overload, the caller's view keeps whatever layout params it already
        // has.
        LinearLayout layoutContent = new LinearLayout(this);
        layoutContent.setOrientation(LinearLayout.VERTICAL);
        layoutContent.setLayoutParams(LayoutParameters.VIEWGROUP_MATCH_X_MATCH_WEIGHT_1);
        layoutContent.addView(getHeaderLayout());
        layoutContent.addView(view);
        super.setContentView(layoutContent);
    }

    /**
     * Returns the header.
     * 
     * @return the title bar layout
     */
    protected TitleBarLayout getHeaderLayout() {
        if (headerLayout == null) {
            // Uses the application context, not the activity, to build the header.
            headerLayout = new TitleBarLayout(getApplicationContext());
            headerLayout.setLayoutParams(LayoutParameters.VIEWGROUP_MATCH_X_WRAP_WEIGHT_1);
        }
        return headerLayout;
    }

    public void setHeaderText(String title) {
        getHeaderLayout().setText(title);
    }

    public void setOnClickRightImageButton(View.OnClickListener listener) {
        getHeaderLayout().getImageButtonRight().setOnClickListener(listener);
    }

    public void setOnClickLeftImageButton(View.OnClickListener listener) {
        getHeaderLayout().getImageButtonLeft().setOnClickListener(listener);
    }

    public void setLeftButtonImage(int id) {
        getHeaderLayout().getImageButtonLeft().setImageResource(id);
    }

    public void setRightButtonImage(int id) {
        getHeaderLayout().getImageButtonRight().setImageResource(id);
    }

    public void setLeftButtonBackground(int id) {
        getHeaderLayout().getImageButtonLeft().setBackgroundResource(id);
    }

    public void setRightImageButtonBackground(int id) {
        getHeaderLayout().getImageButtonRight().setBackgroundResource(id);
    }

    public void setLeftImageButtonVisibility(int visibility) {
        getHeaderLayout().getImageButtonLeft().setVisibility(visibility);
    }

    public void setRightImageButtonVisibility(int visibility) {
        getHeaderLayout().getImageButtonRight().setVisibility(visibility);
    }

    public ImageButton getLeftImageButton() {
        return getHeaderLayout().getImageButtonLeft();
    }

    public ImageButton getRightImageButton() {
        return getHeaderLayout().getImageButtonRight();
    }

    public void setLeftTextButtonText(String text, View.OnClickListener l) {
        getHeaderLayout().getTextButtonLeft().setText(text);
        getHeaderLayout().getTextButtonLeft().setOnClickListener(l);
    }

    public void setRightTextButtonText(String text, View.OnClickListener l) {
        getHeaderLayout().getTextButtonRight().setText(text);
        getHeaderLayout().getTextButtonRight().setOnClickListener(l);
    }

    public Button getLeftTextButton() {
        return getHeaderLayout().getTextButtonLeft();
    }

    public Button getRightTextButton() {
        return getHeaderLayout().getTextButtonRight();
    }

    public void setLeftTextButtonVisibility(int visibility) {
        getHeaderLayout().getTextButtonLeft().setVisibility(visibility);
    }

    public void setRightTextButtonVisibility(int visibility) {
        getHeaderLayout().getTextButtonRight().setVisibility(visibility);
    }

    /**
     * Sets up a text-button header: null labels keep existing text, image buttons become GONE and
     * text buttons VISIBLE, so a later image-button setup must restore visibility itself.
     */
    protected void setTitleTextButtonHeader(String title, String textLeft, String textRight) {
        TitleBarLayout headerLayout = getHeaderLayout();
        headerLayout.setText(title);
        if (textLeft != null) {
            headerLayout.getTextButtonLeft().setText(textLeft);
        }
        if (textRight != null) {
            headerLayout.getTextButtonRight().setText(textRight);
        }
        headerLayout.getImageButtonLeft().setVisibility(View.GONE);
        headerLayout.getImageButtonRight().setVisibility(View.GONE);
        headerLayout.getTextButtonLeft().setVisibility(View.VISIBLE);
        headerLayout.getTextButtonRight().setVisibility(View.VISIBLE);
    }

    /**
     * Lazily built once; later calls, including those from its own back listener, return the same
     * dialog.
     */
    private ProgressShield getProgressShield() {
        if (dialog == null) {
            dialog = new ProgressShield(this, getDialogBackListener());
        }
        return dialog;
    }

    /**
     * Cached so the shield and its listener are each created only once.
     */
    private DialogInterface.OnClickListener getDialogBackListener() {
        if (dialogBackListener == null) {
            dialogBackListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getProgressShield().dismiss();
                    // Runs this activity's onBackPressed, which subclasses may override, after the
                    // shield is already closed.
                    TmAbstractCheckoutLibActivity.this.onBackPressed();
                }
            };
        }
        return dialogBackListener;
    }

    /**
     * showDialog reaches this method on the first show of an id and reuses the dialog on later
     * shows.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        switch (id) {
        case PROGRESS_SHIELD_DIALOG:
            return getProgressShield();
        default:
            // Forwards to the one-argument overload, dropping the args bundle.
            return super.onCreateDialog(id);
        }
    }
    @Override
    public boolean onSearchRequested() {
        // False tells the framework that no search was started.
        return false;
    }


    public void showShield() {
    	// Goes through the managed-dialog path, so the first call creates the shield via
    	// onCreateDialog.
    	showDialog(PROGRESS_SHIELD_DIALOG);
    }

    public void dismissShield() {
    	// Closes the cached shield directly; if none exists yet, one is created just to be
    	// dismissed.
    	getProgressShield().dismiss();
    }

}
