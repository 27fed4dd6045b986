/*
 * Checks the floating logo that PopWindowAssistant shows after login, and its menu. It covers
 * where the logo docks and how it remembers a drag, which entries the config leaves on, and how
 * game-box entries open either an installed app or a web page. It also covers how the user center
 * switches accounts and notices an ended session. The helpers read the assistant's private
 * popWindow and expandView fields, and SDKPopContentView's expandSide field, by reflection, so
 * renaming those fields breaks these tests.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.operate.ui.activity.CustomWebActivity;
import cn.m4399.operate.ui.activity.UserCenterActivity;
import cn.m4399.operate.ui.widget.SDKPopContentView;

import host.Gateway;
import host.Launcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lua.Login;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AssistantJobTest extends GameSession {

    /**
     * Reads a private field of the assistant singleton by name; it gives null when the field is
     * unset.
     */
    private static Object assistant(String name) throws Exception {
        Field field = PopWindowAssistant.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(PopWindowAssistant.getInstance());
    }

    /**
     * The logo popup, or null before login, after logout and when the config turns it off.
     */
    private static PopupWindow logo() throws Exception {
        return (PopupWindow) assistant("popWindow");
    }

    private static Object side(PopupWindow logo) throws Exception {
        Field field = SDKPopContentView.class.getDeclaredField("expandSide");
        field.setAccessible(true);
        return field.get(logo.getContentView());
    }

    /** The menu entries that show, by their text, after a tap on the logo. */
    private static List<String> openMenu() throws Exception {
        // Tapping the logo's content view expands the menu; only VISIBLE children are collected,
        // so entries the config hides are left out.
        logo().getContentView().performClick();
        ViewGroup menu = (ViewGroup) assistant("expandView");
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Every menu child is taken to be a TextView; any other view type throws
                // ClassCastException here.
                shown.add(((TextView) menu.getChildAt(i)).getText().toString());
            }
        }
        return shown;
    }

    /**
     * Clicks every entry whose text matches, then settles; with no match only the settle happens.
     */
    private static void tapEntry(String text) throws Exception {
        ViewGroup menu = (ViewGroup) assistant("expandView");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(text)) {
                menu.getChildAt(i).performClick();
            }
        }
        Launcher.settle();
    }

    /**
     * A down, a move and an up with the same timestamps: one jump from the start point to the end
     * point with no steps in between.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void logoShowsAtTheConfiguredSideThenWhereItWasDragged() throws Exception {
        startGame();
        assertNull(logo());
        loginOnPage("alice", "pw");
        assertTrue(logo().isShowing());
        assertEquals(SDKPopContentView.ExpandSide.LEFT, side(logo()));

        drag(logo().getContentView(), 0, 200, 150, 5);
        // A drag from y 200 to y 5 saves y_position as 40, not 5; -1 would mean nothing was saved.
        assertEquals(40f, PopWindowAssistant.getInstance().getPreferences().getFloat("y_position", -1), 0);
        Login.onLogoutButtonClicked();
        Launcher.settle();
        assertNull("hidden on logout", logo());

        loginOnPage("alice", "pw");
        assertTrue(logo().isShowing());
        // After logout and a new login, the logo docks on TOP, following the drag, instead of the
        // LEFT side it first showed on.
        assertEquals(SDKPopContentView.ExpandSide.TOP, side(logo()));

        OperateCenter.getInstance().destroy();
        // After destroy, a late createPopWindow has no game screen to attach to, so it must leave
        // the logo null.
        PopWindowAssistant.getInstance().createPopWindow(); // a login answered after destroy
        assertNull("no game screen after destroy", logo());
    }

    @Test
    public void menuShowsTheEntriesTheConfigLeavesOn() throws Exception {
        // The CURRENT_KEY config leaves only Account, Details and Forums visible, in that order.
        Activity game = startSdk("CURRENT_KEY");
        OperateCenter.getInstance().login(game, null);
        fillLoginPage("alice", "pw");
        assertEquals(List.of("Account", "Details", "Forums"), openMenu());
    }

    @Test
    public void noLogoWhenTheConfigTurnsItOff() throws Exception {
        // With AUTO_KEY, login still succeeds, but no logo is made.
        Activity hidden = startSdk("AUTO_KEY");
        OperateCenter.getInstance().login(hidden, null);
        fillLoginPage("alice", "pw");
        assertTrue(OperateCenter.getInstance().isLogin());
        assertNull("pop_window off", logo());
    }

    @Test
    public void gameBoxEntriesOpenTheBoxOrItsWebPage() throws Exception {
        startGame();
        loginOnPage("alice", "pw");
        openMenu();
        // With no app answering the gift action, Gifts opens a warning dialog; confirming it opens
        // CustomWebActivity with the box URL in custom.web.url.
        tapEntry("Gifts");
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launcher.settle();
        assertTrue(Launcher.foreground() instanceof CustomWebActivity);
        assertEquals("https://gateway.example/openapi/box.html",
                Launcher.foreground().getIntent().getStringExtra("custom.web.url"));

        // Registers an activity for the gift action with Robolectric's package manager, so the
        // next tap finds an installed box and starts it directly.
        ResolveInfo box = new ResolveInfo();
        box.activityInfo = new ActivityInfo();
        box.activityInfo.packageName = "game.box";
        box.activityInfo.name = "game.box.Gifts";
        Intent action = new Intent("com.m4399.gamecenter.action.GAME_GIFT");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(action, box);
        tapEntry("Gifts");
        User alice = OperateCenter.getInstance().getCurrentAccount();
        // The started intent appears in the printed output and carries the config's forum, game
        // and client ids plus alice's uid.
        assertTrue(lua(), lua().contains("started: Intent { act=com.m4399.gamecenter.action.GAME_GIFT"));
        assertTrue(lua(), lua().contains("forums_id=77") && lua().contains("game_id=9001")
                && lua().contains("client_id=40001") && lua().contains("uid=" + alice.getUid()));
    }

    @Test
    public void userCenterSwitchesAccountAndNoticesExpiry() throws Exception {
        startGame();
        loginOnPage("alice", "pw");
        openMenu();
        tapEntry("Account");
        Activity center = Launcher.foreground();
        assertTrue(center instanceof UserCenterActivity);

        // The switch button is the second child of the first child of the content view; a change
        // to the user center layout breaks this lookup.
        Button switchButton = (Button) ((ViewGroup) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        switchButton.performClick();
        fillLoginPage("bob", "pw");
        User bob = OperateCenter.getInstance().getCurrentAccount();
        assertEquals("bob", bob.getName());
        // A switch from the user center answers Lua with javacallLuaChangeLoginSuccess for bob,
        // not with javacallLuaLoginSuccess.
        assertTrue(lua(), lua().contains("Lua <- javacallLuaChangeLoginSuccess({'puid':" + bob.getUid()));

        // After a gateway reset, the user center page loads with no fields. Lua then gets the
        // change callback with the logged-out JSON, and the current account's uid becomes empty.
        Gateway.reset();
        Launcher.page(Map.of());
        Launcher.settle();
        assertTrue(lua(), lua().contains("Lua <- javacallLuaChangeLoginSuccess({'isLogin':0,'isStart':1})"));
        assertEquals("", OperateCenter.getInstance().getCurrentAccount().getUid());
    }
}
