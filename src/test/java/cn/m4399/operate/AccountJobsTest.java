/*
 * Drives the account flows through the Lua-facing Login calls and OperateCenter: a fresh start, a
 * stored session, login on the page, logout, failed logins and an account switch. Each test starts
 * from the clean process that GameSession sets up. It then checks the log, the Lua calls printed
 * to standard output and the reports held by Gateway. Launcher.settle runs after each action whose
 * answer the test checks next.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.model.GameInfo;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.RechargeSettings;

import host.Browser;
import host.Gateway;
import host.Launcher;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Login;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountJobsTest extends GameSession {
    /**
     * The JSON that onUserButtonClicked returns when no one is logged in, written with single
     * quotes as the code compares it.
     */
    private static final String LOGGED_OUT = "{'isLogin':0,'isStart':1}";

    /**
     * The logged-in JSON for a user: puid and token come from the user's uid and state, and
     * channel, isLogin and isStart are fixed at 1.
     */
    private static String loggedIn(User user) {
        return "{'puid':" + user.getUid() + ",'token':'" + user.getState()
                + "','channel':1,'isLogin':1,'isStart':1}";
    }

    @Test
    public void startStoresTheConfigAndAnswersInit() {
        // With no saved session, init answers with an empty user, loads the game config into
        // SdkEnvironment and RechargeSettings, and sends one report to the gateway carrying the
        // game key and channel.
        startGame();
        assertLogged("4399Login:", "Ope inited: User: [, , , ]");
        GameInfo game = SdkEnvironment.getInstance().getGameInfo();
        assertEquals("40001", game.getClientId());
        assertEquals("9001", game.getGameId());
        assertEquals(77, game.getForumsId());
        assertTrue(game.isPopWindowEnabled());
        assertFalse(game.isAutoUpdate());
        assertEquals("https://gateway.example/openapi/box.html",
                SdkEnvironment.getInstance().getSourceTag());
        assertEquals("union-40001", RechargeSettings.getSettings().getGameUnion());
        assertTrue("support excess from the config", RechargeSettings.getSettings().isSupportExcess());
        assertEquals(1, Gateway.reports().size());
        assertTrue(Gateway.reports().get(0).contains("\"GAME_KEY\":\"YOUR_GAME_KEY\""));
        assertTrue("channel from the config", Gateway.reports().get(0).contains("\"CANAL_IDENTIFIER\":\"4399平台\""));
    }

    @Test
    public void storedLiveSessionIsValidatedAtStartAndAtLogin() throws Exception {
        // Opens a live session at the gateway and saves its uid, state and code into the device
        // preferences before start, as an earlier run would have left them.
        JSONObject user = Gateway.login("carol", "pw").getJSONObject("result");
        RuntimeEnvironment.getApplication().getSharedPreferences("device", Context.MODE_PRIVATE)
                .edit().putString("UID", user.getString("uid"))
                .putString("state", user.getString("state"))
                .putString("code", user.getString("code")).commit();
        startGame();
        assertLogged("4399Login:", "Ope inited: User: [" + user.getString("uid") + ", carol");
        assertTrue(OperateCenter.getInstance().isLogin());

        // With the stored session already valid, the login button answers Lua at once and opens no
        // login page.
        Login.onLoginButtonClicked();
        Launcher.settle();
        assertTrue("no login page", Launcher.foreground() instanceof AppActivity);
        // lua() holds everything printed; after trimming and dropping the prefix, an exact match
        // shows that this was the only Lua call.
        assertEquals("javacallLuaLoginSuccess(" + loggedIn(OperateCenter.getInstance().getCurrentAccount()) + ")",
                lua().trim().replace("Lua <- ", ""));
    }

    @Test
    public void loginOnThePageThenLogout() throws Exception {
        startGame();
        // Before login, the user button gives the logged-out JSON.
        assertEquals(LOGGED_OUT, Login.onUserButtonClicked());

        loginOnPage("alice", "pw");
        User alice = OperateCenter.getInstance().getCurrentAccount();
        assertEquals("alice", alice.getName());
        assertTrue(lua().contains("Lua <- javacallLuaLoginSuccess(" + loggedIn(alice) + ")"));
        assertEquals(loggedIn(alice), Login.onUserButtonClicked());

        // The first logout ends a live session and answers true with code 32; the second, with no
        // one logged in, answers false with code 2.
        Login.onLogoutButtonClicked();
        Launcher.settle();
        assertLogged("4399Login:", "Logout: [true, 32]");
        assertEquals(LOGGED_OUT, Login.onUserButtonClicked());

        Login.onLogoutButtonClicked();
        assertLogged("4399Login:", "Logout: [false, 2]");

        loginOnPage("alice", "pw");
        // With the gateway reset after login, logout still answers true, but with code 2 instead
        // of 32.
        Gateway.reset();
        Login.onLogoutButtonClicked();
        Launcher.settle();
        assertLogged("4399Login:", "Logout: [true, 2]");
    }

    @Test
    public void logoutAnswersAnotherServerCodeAsUnknown() throws Exception {
        // With the key NO_SUCH_GAME, the logout listener gets code 35, which the test name calls
        // an unknown server code.
        Activity game = startSdk("NO_SUCH_GAME");
        OperateCenter.getInstance().login(game, null);
        fillLoginPage("alice", "pw");
        List<Integer> codes = new ArrayList<>();
        // Collecting into a list lets the assert also prove the listener ran exactly once.
        OperateCenter.getInstance().logout((done, code) -> codes.add(code));
        Launcher.settle();
        assertEquals(List.of(35), codes);
    }

    @Test
    public void failedLoginsAnswerTheirCodes() throws Exception {
        startGame();
        Gateway.login("alice", "pw");
        // After alice logs in directly at the gateway, a page login with the wrong password
        // answers false with code 17.
        loginOnPage("alice", "wrong");
        assertLogged("4399Login:", "Login: false, 17");

        Login.onLoginButtonClicked();
        Launcher.settle();
        // Leaving the login page with back answers false with code 18.
        Launcher.back();
        assertLogged("4399Login:", "Login: false, 18");

        // With the gateway stopped, login answers false with code 19; finally restarts the gateway
        // even if a step throws.
        Gateway.stop();
        try {
            Login.onLoginButtonClicked();
            Launcher.settle();
        } finally {
            Gateway.start();
        }
        assertLogged("4399Login:", "Login: false, 19");
        // A failed login leaves the player logged out.
        assertEquals(LOGGED_OUT, Login.onUserButtonClicked());
    }

    @Test
    public void switchAccountLogsOutThenLogsIn() throws Exception {
        startGame();
        loginOnPage("alice", "pw");
        String aliceState = OperateCenter.getInstance().getCurrentAccount().getState();

        // Switching logs alice out and opens the page again, and bob's login answers true with
        // code 16. After that, alice's old state no longer gets code 100 from the user center
        // page.
        Login.onSwitchAccountButtonClicked();
        fillLoginPage("bob", "pw");
        assertEquals("bob", OperateCenter.getInstance().getCurrentAccount().getName());
        assertLogged("4399Login:", "Login: true, 16: User: [");
        assertFalse("alice's session ended", Browser.submit(
                "https://gateway.example/openapi/usercenter.html?state=" + aliceState, null).contains("\"code\":\"100\""));
    }
}
