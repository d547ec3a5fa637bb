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
 * Base activity that stacks a shared title bar above each content layout and owns one progress
 * shield, shown through the managed-dialog mechanism.
 */
public abstract class TmAbstractTitleBarActivity extends TmAbstractActivity {
    /**
     * Dialog id passed to showDialog and matched in onCreateDialog; any other id falls through to
     * the superclass.
     */
    private static final int PROGRESS_SHIELD_DIALOG = 1;

    private static Logger logger = LoggerFactory
            .getLogger(TmAbstractTitleBarActivity.class);

    private TitleBarLayout headerLayout = null;

    private ProgressShield dialog;

    private DialogInterface.OnClickListener dialogBackListener;

    /**
     * set content view, and add title bar on top.
     * 
     * @param layoutResID
     *            content view layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Inflated with a null parent, so the layout's own root params are dropped; the params set
        // next decide how it sizes inside the wrapper.
        View inflatedLayout = LayoutInflater.from(this).inflate(layoutResID,
                null);
        inflatedLayout
                .setLayoutParams(LayoutParameters.VIEWGROUP_MATCH_X_MATCH_WEIGHT_1);

        LinearLayout contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout
                .setLayoutParams(LayoutParameters.VIEWGROUP_MATCH_X_MATCH_WEIGHT_1);

        // The header goes first so it sits above the content in the vertical stack. The header is
        // cached and keeps this wrapper as its parent, so a second setContentView call on the same
        // activity would add a view that already has a parent, which Android rejects with
        // IllegalStateException.
        contentLayout.addView(getHeaderLayout());
        contentLayout.addView(inflatedLayout);

        super.setContentView(contentLayout);

    }

    /**
     * Created lazily so every header setter below works before or after setContentView; all of
     * them act on this single instance.
     */
    protected TitleBarLayout getHeaderLayout() {
        if (headerLayout == null) {
            headerLayout = new TitleBarLayout(getApplicationContext());
            headerLayout
                    .setLayoutParams(LayoutParameters.VIEWGROUP_MATCH_X_WRAP_WEIGHT_1);
        }
        return headerLayout;
    }

    /**
     * Change header's text to specified value.
     * 
     * @param text
     *            text to display in title area
     */
    public void setHeaderText(String text) {
        getHeaderLayout().setText(text);
    }

    /**
     * change image button click listener.
     * 
     * @param listener
     *            new OnClickListener
     */
    public void setOnClickRightImageButton(View.OnClickListener listener) {
        getHeaderLayout().getImageButtonRight().setOnClickListener(listener);
    }

    /**
     * change image button click listener.
     * 
     * @param listener
     *            new OnClickListener
     */
    public void setOnClickLeftImageButton(View.OnClickListener listener) {
        getHeaderLayout().getImageButtonLeft().setOnClickListener(listener);
    }

    /**
     * Set resource id for left image button.
     * 
     * @param resId
     *            resource id of new button image.
     */
    public void setLeftButtonImage(int resId) {
        getHeaderLayout().getImageButtonLeft().setImageResource(resId);
    }

    /**
     * Set resource id for right image button.
     * 
     * @param resId
     *            resource id of new button image.
     */
    public void setRightButtonImage(int resId) {
        getHeaderLayout().getImageButtonRight().setImageResource(resId);
    }

    /**
     * Set resource id of background for left image button.
     * 
     * @param resId
     *            resource id of new button background.
     */
    public void setLeftButtonBackground(int resId) {
        getHeaderLayout().getImageButtonLeft().setBackgroundResource(resId);
    }

    /**
     * Set resource id of background for right image button.
     * 
     * @param resId
     *            resource id of new button background.
     */
    public void setRightImageButtonBackground(int resId) {
        getHeaderLayout().getImageButtonRight().setBackgroundResource(resId);
    }

    /**
     * Set visibility of left image button.
     * 
     * @param visibility
     *            new visibility setting constant value
     */
    public void setLeftImageButtonVisibility(int visibility) {
        getHeaderLayout().getImageButtonLeft().setVisibility(visibility);
    }

    /**
     * Set visibility of right image button.
     * 
     * @param visibility
     *            new visibility setting constant value
     */
    public void setRightImageButtonVisibility(int visibility) {
        getHeaderLayout().getImageButtonRight().setVisibility(visibility);
    }

    public ImageButton getLeftImageButton() {
        return getHeaderLayout().getImageButtonLeft();
    }

    public ImageButton getRightImageButton() {
        return getHeaderLayout().getImageButtonRight();
    }

    /**
     * Change left button text and set listener.
     * 
     * @param string
     *            button text
     * @param onClickListener
     *            listener to get triggered when click happen
     */
    public void setLeftTextButtonText(String string,
            View.OnClickListener onClickListener) {
        getHeaderLayout().getTextButtonLeft().setText(string);
        getHeaderLayout().getTextButtonLeft().setOnClickListener(
                onClickListener);
    }

    /**
     * Change right button text and set listener.
     * 
     * @param string
     *            button text
     * @param onClickListener
     *            listener to get triggered when click happen
     */
    public void setRightTextButtonText(String string,
            View.OnClickListener onClickListener) {
        getHeaderLayout().getTextButtonRight().setText(string);
        getHeaderLayout().getTextButtonRight().setOnClickListener(
                onClickListener);
    }

    public Button getLeftTextButton() {
        return getHeaderLayout().getTextButtonLeft();
    }

    public Button getRightTextButton() {
        return getHeaderLayout().getTextButtonRight();
    }

    /**
     * Set visibility of left text button.
     * 
     * @param visibility
     *            new visibility setting constant value
     */
    public void setLeftTextButtonVisibility(int visibility) {
        getHeaderLayout().getTextButtonLeft().setVisibility(visibility);
    }

    /**
     * Set visibility of right text button.
     * 
     * @param visibility
     *            new visibility setting constant value
     */
    public void setRightTextButtonVisibility(int visibility) {
        getHeaderLayout().getTextButtonRight().setVisibility(visibility);
    }

    /**
     * Set title text and set both left and right buttons to text buttons. Each
     * text button text is specified the specified value. if given button text
     * value is null, the button text is just not changed.
     * 
     * @param title
     *            The title text
     * @param leftButtonText
     *            text to show for left button
     * @param rightButtonText
     *            text to show for right button
     */
    protected void setTitleTextButtonHeader(String title,
            String leftButtonText, String rightButtonText) {
        // Null button texts keep the current labels, but the visibility changes below always
        // apply: both image buttons become GONE and take no space, and both text buttons are shown
        // even when no text was given.
        TitleBarLayout header = getHeaderLayout();
        header.setText(title);
        if (leftButtonText != null) {
            header.getTextButtonLeft().setText(leftButtonText);
        }
        if (rightButtonText != null) {
            header.getTextButtonRight().setText(rightButtonText);
        }
        header.getImageButtonLeft().setVisibility(View.GONE);
        header.getImageButtonRight().setVisibility(View.GONE);
        header.getTextButtonLeft().setVisibility(View.VISIBLE);
        header.getTextButtonRight().setVisibility(View.VISIBLE);
    }

    /**
     * Getter of dialog. If dialog does not exists, create it and return to
     * consumer.
     * 
     * @return The dialog created.
     */
    private ProgressShield getProgressShield() {
        // One shield per activity, created on first use. The back listener is bound here once, so
        // the shield and the listener always refer to each other.
        if (dialog == null) {
            dialog = new ProgressShield(this, getDialogBackListener());
        }
        return dialog;
    }

    /**
     * Getter of lister. If lister is not initiated, initiate it, return it to
     * the consumer.
     * 
     * @return The listener attached on the dialog that dismisses the dialog
     *         and performs a back press.
     */
    private DialogInterface.OnClickListener getDialogBackListener() {
        if (dialogBackListener == null) {
            // Dismisses the shield before onBackPressed, so the subclass's back handling runs with
            // the shield already closed.
            dialogBackListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getProgressShield().dismiss();
                    onBackPressed();
                }
            };
        }
        return dialogBackListener;
    }

    /**
     * Show dialog if the dialog id is {@link #PROGRESS_SHIELD_DIALOG}
     * otherwise return through default behavior.
     * 
     * @param id
     *            The event id indicates which dialog is showing
     * @param bundle
     *            All data need to create dialog
     * 
     * @return The progress shield if id equals
     *         {@link #PROGRESS_SHIELD_DIALOG}, otherwise return through
     *         default behavior.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        // Returns the cached instance, so the framework reuses the same ProgressShield on every
        // showShield. The bundle is not consulted.
        if (id == PROGRESS_SHIELD_DIALOG) {
            return getProgressShield();
        }
        return super.onCreateDialog(id);
    }

    public void showShield() {
        // Goes through showDialog so the activity manages the shield, building it through
        // onCreateDialog on first use.
        showDialog(PROGRESS_SHIELD_DIALOG);
    }

    public void dismissShield() {
        // Works even if showShield was never called: the shield is built here and then dismissed.
        getProgressShield().dismiss();
    }

    /**
     * Returning false blocks the search UI in every subclass.
     */
    @Override
    public boolean onSearchRequested() {
        return false;
    }
}
