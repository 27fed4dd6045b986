/*
 * A progress dialog whose message is set when it is created. It shows only when its context is an
 * Activity that is not finishing, and it dismisses only while showing.
 */
package cn.m4399.recharge.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that shows only over a live Activity.
 */
public class MyProgressDialog extends ProgressDialog {

    private final Context context;

    private MyProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    public static MyProgressDialog create(Context context, String message) {
        MyProgressDialog dialog = new MyProgressDialog(context);
        dialog.setMessage(message);
        return dialog;
    }

    public void showDialog() {
        // Any other context, such as an application context, never shows the dialog.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            show();
        }
    }

    public void hideDialog() {
        if (isShowing()) {
            dismiss();
        }
    }
}
