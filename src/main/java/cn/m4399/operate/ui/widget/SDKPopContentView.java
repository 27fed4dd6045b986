/*
 * Turns touches on the logo into either a tap or a drag. ACTION_DOWN records the window's screen
 * position and the finger's raw position. A move past the system touch slop starts a drag, which
 * closes the menu and moves the popup window by the finger's offset. ACTION_UP then either saves
 * the final position to the assistant's preferences or counts as a click that toggles the menu.
 * setPopWindow must be called before any drag, since moves update that window.
 */
package cn.m4399.operate.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * The floating logo: a tap shows or hides the assistant's menu, a drag moves it and remembers
 * where it was left.
 */
public class SDKPopContentView extends ImageView {

    private static final String[] LOGOS = { "m4399_ope_pop_logo_one_normal",
            "m4399_ope_pop_logo_two_normal", "m4399_ope_pop_logo_three_normal",
            "m4399_ope_pop_logo_four_normal" };

    public enum ExpandSide {
        LEFT, TOP, RIGHT, BOTTOM
    }

    private PopupWindow popWindow;
    private ExpandSide expandSide = ExpandSide.LEFT;
    /**
     * Tracks whether the menu is showing, so the next tap hides it rather than shows it.
     */
    private boolean expanded;
    private boolean dragging;
    private float downX, downY;
    private int windowX, windowY;

    public SDKPopContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The config's logo style indexes LOGOS, so it must be between 0 and 3.
        setImageResource(FtnnRes.RDrawable(
                LOGOS[OperateCenter.getInstance().getConfig().getPopLogoStyle()]));
    }

    public void setPopWindow(PopupWindow popWindow) {
        this.popWindow = popWindow;
    }

    public void setExpandSide(ExpandSide expandSide) {
        this.expandSide = expandSide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int[] position = new int[2];
                getLocationOnScreen(position);
                windowX = position[0];
                windowY = position[1];
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Once either axis passes the slop, dragging stays true for the rest of the
                // gesture, so the logo keeps following even if the finger returns near its start.
                // With a slop of 16, a dx of 20 starts the drag.
                if (dragging || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                    dragging = true;
                    PopWindowAssistant.getInstance().dismissExpandView();
                    expanded = false;
                    // The new position is the window's start plus the finger's offset: a window at
                    // 100,300 with the finger moved by 40,-10 goes to 140,290. The -1 values keep
                    // the current size.
                    popWindow.update(windowX + (int) dx, windowY + (int) dy, -1, -1);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // Saves the same start-plus-offset position as floats under x_position and
                    // y_position; commit writes synchronously.
                    PopWindowAssistant.getInstance().getPreferences().edit()
                            .putFloat("x_position", windowX + event.getRawX() - downX)
                            .putFloat("y_position", windowY + event.getRawY() - downY)
                            .commit();
                } else {
                    // A gesture that never passed the slop counts as a tap.
                    performClick();
                }
                break;
        }
        // Consumes every event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (expanded) {
            PopWindowAssistant.getInstance().dismissExpandView();
        } else {
            PopWindowAssistant.getInstance().showExpandView(this, expandSide);
        }
        // Flipped after acting, so the flag names what the menu shows now.
        expanded = !expanded;
        return true;
    }
}
