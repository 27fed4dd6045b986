package cn.m4399.operate;

import static org.junit.Assert.assertTrue;

import cn.m4399.operate.control.accountcenter.AccountManager;
import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.operate.control.update.UpdateManager;
import cn.m4399.operate.store.AccountCache;
import cn.m4399.operate.store.ListenerHolder;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.RechargeCenter;

import android.app.Activity;

import host.Gateway;
import host.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Login;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test runs as a new start of the game against the gateway stand-in: the SDK's static state
 * is dropped, as a new process has none, and what goes to Lua and to the log is kept.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameSession {
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private PrintStream stdout;

    @Before
    public void newProcess() throws Exception {
        Gateway.start();
        Gateway.reset();
        RechargeCenter.setPaid(false);
        setStatic(RechargeCenter.class, "lastPayParams", null);
        UpdateManager.destroy();
        for (Class<?> type : new Class<?>[] { OperateCenter.class, SdkEnvironment.class,
                ListenerHolder.class, AccountCache.class, PopWindowAssistant.class }) {
            setStatic(type, "instance", null);
        }
        setStatic(AccountManager.class, "loggedIn", false);
        stdout = System.out;
        System.setOut(new PrintStream(printed, true));
    }

    @After
    public void restoreOut() {
        System.setOut(stdout);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected AppActivity startGame() {
        return Launcher.startGame();
    }

    /** The game's own Java code starting the SDK for a game key, as the README shows. */
    protected Activity startSdk(String gameKey) {
        Activity game = Launcher.start(Activity.class);
        OperateCenter center = OperateCenter.getInstance();
        center.setConfig(new OperateCenterConfig.Builder(game).setGameKey(gameKey).build());
        center.init(game, new OperateCenter.OnInitGloabListener() {
            @Override
            public void onUserAccountLogout() {
            }

            @Override
            public void onInitFinished(boolean continued, User user) {
            }
        });
        Launcher.settle();
        return game;
    }

    /** The login page filled in as the player does, after the SDK has opened it. */
    protected static void fillLoginPage(String username, String password) throws Exception {
        Launcher.settle();
        Launcher.page(Map.of("username", username, "password", password));
        Launcher.settle();
    }

    /** Lua's login button, then the login page filled in as the player does. */
    protected void loginOnPage(String username, String password) throws Exception {
        Login.onLoginButtonClicked();
        fillLoginPage(username, password);
    }

    protected String lua() {
        return printed.toString();
    }

    protected static void assertLogged(String tag, String text) {
        assertTrue(text + " not logged", ShadowLog.getLogsForTag(tag).stream()
                .anyMatch(item -> item.msg.contains(text)));
    }
}
