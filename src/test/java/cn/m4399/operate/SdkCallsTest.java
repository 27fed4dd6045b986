/*
 * Checks the smaller OperateCenter calls after a game start. These are the quit dialog, the cache
 * of recent accounts, result messages, the version string and destroy, and the exchange of an
 * older SDK's saved session. A DES round trip in DesUtils is also checked.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import cn.m4399.operate.control.accountcenter.LoginUrlHandler;
import cn.m4399.recharge.utils.DesUtils;

import host.Gateway;
import host.Launcher;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SdkCallsTest extends GameSession {

    @Test
    public void quitDialogAnswersEachButton() {
        Activity game = startGame();
        List<Boolean> answers = new ArrayList<>();
        // Each pass opens a new quit dialog, clicks one button and settles, so the answers come
        // back true and then false.
        for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
            OperateCenter.getInstance().shouldQuitGame(game, answers::add);
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            Launcher.settle();
        }
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void cachedAccountsKeepTheFiveNewest() throws Exception {
        startGame();
        OperateCenter center = OperateCenter.getInstance();
        assertNull(center.getCacheAccounts());
        // Seven logins with c twice. Newest first gives c f e d b a with the older c merged, and
        // keeping five drops a.
        for (String name : new String[] { "a", "b", "c", "d", "e", "f", "c" }) {
            // Each gateway login answer goes straight into LoginUrlHandler without the page; the
            // last one, c, becomes the current account.
            new LoginUrlHandler().parseLoginResponse(Gateway.login(name, "pw").toString());
        }
        assertArrayEquals(new String[] { "c", "f", "e", "d", "b" }, center.getCacheAccounts());
        // Removal answers true only when the name was there, so a second removal answers false.
        assertTrue(center.removeCacheAccount("e"));
        assertFalse(center.removeCacheAccount("e"));
        assertArrayEquals(new String[] { "c", "f", "d", "b" }, center.getCacheAccounts());

        assertTrue(center.isLogin());
        assertEquals("c", center.getCurrentAccount().getName());
        // logout with a null listener still logs out and leaves an account with an empty name, not
        // null.
        center.logout(null);
        assertFalse(center.isLogin());
        assertEquals("", center.getCurrentAccount().getName());
    }

    @Test
    public void resultMessagesVersionAndDestroy() {
        startGame();
        assertEquals("A new version is ready", OperateCenter.getResultMsg(51));
        // Any code without its own message falls back to Unknown result.
        assertEquals("Unknown result", OperateCenter.getResultMsg(12345));
        assertEquals("2.1.1.14", OperateCenter.getInstance().getVersion());

        OperateCenter first = OperateCenter.getInstance();
        // destroy drops the singleton: the next getInstance gives a new center with no config.
        first.destroy();
        assertNotSame(first, OperateCenter.getInstance());
        assertNull(OperateCenter.getInstance().getConfig());
    }

    @Test
    public void oldSdkTokenIsExchangedAtStart() throws Exception {
        JSONObject dave = Gateway.login("dave", "pw").getJSONObject("result");
        SharedPreferences old = RuntimeEnvironment.getApplication()
                .getSharedPreferences("yj_sdk_config", Context.MODE_PRIVATE);
        // Saves an older SDK's session as Base64 of uid=...;token under userinfo in yj_sdk_config
        // before start.
        old.edit().putString("userinfo", Base64.encodeBase64String(
                ("uid=" + dave.getString("uid") + ";" + dave.getString("access_token")).getBytes())).commit();
        startGame();
        assertTrue(OperateCenter.getInstance().isLogin());
        User user = OperateCenter.getInstance().getCurrentAccount();
        assertEquals("dave", user.getName());
        // The same user gets a new state, and the old preferences are emptied.
        assertNotEquals(dave.getString("state"), user.getState());
        assertTrue(old.getAll().isEmpty());
    }

    @Test
    public void desEncodeThenDecodeGivesTheInputBack() {
        String secret = DesUtils.encode("uid=10001&token=abc");
        // The output is upper-case hex, and decode returns the exact input.
        assertTrue(secret.matches("[0-9A-F]+"));
        assertEquals("uid=10001&token=abc", DesUtils.decode(secret));
    }
}
