package cn.m4399.operate.control.popup;

import android.os.IBinder;
import android.view.View;
import android.widget.PopupWindow;

/**
 * The window that holds the floating logo over the game.
 */
public class FloatPopWindow extends PopupWindow {

    public FloatPopWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    /**
     * Shows the window in the game's window, whose token is given, at x, y.
     */
    public void showAt(IBinder token, int gravity, int x, int y) {
        showAtLocation(token, gravity, x, y);
    }
}
