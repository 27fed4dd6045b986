/*
 * Builds a two-button alert over an Activity and passes each button's click to one of two
 * callbacks. setup loads the title, message and button labels from a DialogParams into one
 * builder. show then creates and displays a dialog from that builder, and hide dismisses the last
 * dialog shown. setup must run before show, or the dialog has no labels or callbacks.
 */
package cn.m4399.operate.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A warning with a cancel button (buttons[0]) and a confirm button (buttons[1]).
 */
public class WarningDialog {

    private final AlertDialog.Builder builder;
    /**
     * Null until the first show, so a hide before any show does nothing; each show replaces it, so
     * hide reaches only the latest dialog.
     */
    private AlertDialog dialog;

    public WarningDialog(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    /**
     * params.buttons needs at least two entries or indexing throws, and both listeners are called
     * directly from the clicks, so neither may be null.
     */
    public void setup(DialogParams params, final OnConfirmListener confirmListener,
            final OnCancelListener cancelListener) {
        builder.setTitle(params.title)
                .setMessage(params.message)
                .setNegativeButton(params.buttons[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancelListener.onCancel();
                    }
                })
                .setPositiveButton(params.buttons[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        confirmListener.onConfirm();
                    }
                });
    }

    public void show() {
        dialog = builder.show();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static class DialogParams {
        public String title;
        public String message;
        public String[] buttons;
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public interface OnCancelListener {
        void onCancel();
    }
}
