package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.control.popup.PopWindowAssistant;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.store.AccountCache;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.operate.ui.widget.QuitDialog;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * It is an accessor to sdk's all functions that related to AccountCenter
 * transactions.
 * 
 */
public class AccountManager {

    private static boolean loggedIn = false;

    private static Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0x0:
                    FtnnLog.v("AccountManager", "** handleMessage SHOW_ASSIS");
                    PopWindowAssistant.getInstance().createPopWindow();
                    break;
                case 0x1:
                    FtnnLog.v("AccountManager", "** handleMessage HIDE_ASSIS");
                    PopWindowAssistant.getInstance().dismissPopWindow();
                    break;
            }
            return false;
        }
    });

    private SdkEnvironment userStore = SdkEnvironment.getInstance();

    private AccountCache accountCache;

    private LoginHelper loginHelper = new LoginHelper();

    /**
     * Constructor with a Context.
     * 
     * @param context
     *            .
     */
    public AccountManager(Context context) {
        // Init account cache
        accountCache = AccountCache.getInstance().init(context);
    }

    /**
     * Login to the AccountCenter.
     * 
     * @param context
     *            .
     * @param loginListener
     *            .
     */
    public void login(Context context, OperateCenter.OnLoginFinishedListener loginListener) {
        loginHelper.login(context, loginListener);
    }

    /**
     * Logout current account.
     * 
     * @param logoutListener
     *            .
     */
    public void logout(OperateCenter.OnLogoutFinishedListener logoutListener) {
        LogoutHelper.logout(logoutListener);
    }

    /**
     * Launch the quit dialog.
     * 
     * @param ctx
     *            .
     * @param listener
     *            .
     */
    public void showQuitDialog(Context ctx, OperateCenter.OnQuitGameListener listener) {
        QuitDialog dialog = new QuitDialog(ctx);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * Check if user is logged in to the AccountCenter.
     * 
     * @return Logged in or not.
     */
    public static boolean isLogin() {
        return AccountManager.loggedIn;
    }

    /**
     * Set login states, and show or hide the assistant window accordingly.
     * 
     * @param login
     *            Logged in or not.
     */
    static void setLogin(boolean login) {//package
        FtnnLog.i("AccountManager", "setLogin : " + login);
        if (login) {
            AccountManager.loggedIn = true;
            handler.sendEmptyMessage(0x0);
        } else {
            if (login != AccountManager.loggedIn) {
                handler.sendEmptyMessage(0x1);
            }
            AccountManager.loggedIn = false;
        }
    }

    /**
     * Set server name.
     * 
     * @param server
     *            Server name.
     */
    public void setServer(String server) {
        userStore.setServer(server);
        FtnnLog.v("AccountManager", "After server set, UserInfo: " + userStore.getUserInfo());
    }

    /**
     * Remove a account cached.
     * 
     * @param account
     *            The username of account.
     * @return The result.
     */
    public boolean removeCacheAccount(String account) {
        FtnnLog.v("AccountManager",
                "After account: " + account + "removed, account list: "
                        + accountCache.getSavedAccounts());
        return accountCache.removeAccount(account);
    }

    /**
     * Get all saved accounts.
     * 
     * @return The saved account names.
     */
    public String[] getCacheAccounts() {
        return AccountCache.getInstance().getAccounts();
    }

    /**
     * Clear current account and reset environment.
     */
    public static void clearCurrentAccount() {
        SdkEnvironment.getInstance().clearUserInfo();
        setLogin(false);
        FtnnLog.v("AccountManager", "After clean current account, UserInfo: "
                + SdkEnvironment.getInstance().getUserInfo());
    }

    /**
     * Get current using account.
     * 
     * @return User.
     */
    public User getCurrentAccount() {
        UserInfo userInfo = userStore.getUserInfo();
        return new User(userInfo.getUid(), userInfo.getName(), userInfo.getNick(),
                userInfo.getState());
    }

}
