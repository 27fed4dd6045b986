/*
 * Shows a non-cancellable two-button alert and turns the choice into a boolean for the game's quit
 * listener: true to quit, false to go back to the game.
 */
package cn.m4399.operate.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.m4399.operate.OperateCenter;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * Asks the player whether to quit the game or go back to it.
 */
public class QuitDialog {

    private final Context context;
    /**
     * Must be set before either button is pressed, since both buttons call it without a check.
     */
    private OperateCenter.OnQuitGameListener listener;

    public QuitDialog(Context context) {
        this.context = context;
    }

    public void setListener(OperateCenter.OnQuitGameListener listener) {
        this.listener = listener;
    }

    public void show() {
        // Because of setCancelable(false), back or an outside tap cannot close the dialog, so the
        // listener always gets one of the two answers. A new dialog is built on every show.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setPositiveButton(FtnnRes.RStringStr("m4399_ope_pop_quit_game"),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(true);
                    }
                })
                .setNegativeButton(FtnnRes.RStringStr("m4399_ope_usercenter_back_to_game"),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onQuitGame(false);
                    }
                })
                .show();
    }
}
