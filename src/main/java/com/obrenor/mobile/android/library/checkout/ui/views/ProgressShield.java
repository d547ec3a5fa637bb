/*
 * Full-screen translucent dialog that shows a progress layout and asks for confirmation before the
 * back key leaves it. The confirmation alert is built on first need. Its yes button runs the
 * listener passed to the constructor, and its no button does nothing, which leaves the shield
 * showing. Dismissing the shield first cancels and dismisses that alert.
 */
package com.obrenor.mobile.android.library.checkout.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obrenor.mobile.android.library.R;

public class ProgressShield extends Dialog {
    private Context context;
    AlertDialog backConfirmationDialogBox;
    OnClickListener dialogNoListener;
    private OnClickListener onBackListener;

    public ProgressShield(Context context, OnClickListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        setContentView(R.layout.tm_activity_progress_shield);
        this.context = context;
        this.onBackListener = listener;
    }

    @Override
    public void dismiss() {
        // Acts only while showing; calling getBackKeyDialogBox here builds the alert even if it
        // was never shown, so that it can be closed before the shield goes.
        if (this.isShowing()) {
            getBackKeyDialogBox().cancel();
            getBackKeyDialogBox().dismiss();
            super.dismiss();
        }
    }

    @Override
    public void onBackPressed() {

        if (this.isShowing()) {
            getBackKeyDialogBox().show();
        }
    }

    /**
     * Runs the plain Dialog back handling, which cancels the shield when it is cancelable and
     * skips the confirmation that onBackPressed shows.
     */
    public void backButtonAction() {
        super.onBackPressed();
    }

    private AlertDialog getBackKeyDialogBox() {
        if (backConfirmationDialogBox == null) {
            String title = context.getString(R.string.tm_notification);
            String message = context.getString(R.string.tm_are_you_sure);
            backConfirmationDialogBox = AlertDialogBox.createConfirmationDialog(context, message, title, getYesOnClickListener(), getNoOnClickListener());
        }
        return backConfirmationDialogBox;
    }

    private OnClickListener getYesOnClickListener() {
        return onBackListener;
    }

    private OnClickListener getNoOnClickListener() {
        if (dialogNoListener == null) {

            dialogNoListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Do nothing
                }
            };
        }
        return dialogNoListener;
    }

}
