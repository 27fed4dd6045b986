package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.Intent;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.store.AccountCache;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.operate.ui.activity.LoginActivity;
import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * {@link cn.m4399.operate.OperateCenter.OnLoginFinishedListener#onLoginFinished(boolean, int, User)}
 * Manager to manager all the transactions about login.
 * 
 */
public class LoginHelper {

    private LoginValidator loginValidator;

    private static OperateCenter.OnLoginFinishedListener loginListener = new OperateCenter.OnLoginFinishedListener() {
        @Override
        public void onLoginFinished(boolean response, int errorCode, User user) {
        }
    };

    /**
     * Constructor without parameters.
     */
    public LoginHelper() {
        loginValidator = new LoginValidator();
    }

    /**
     * Valid user info first, if not present then login with the given context.
     * The context is not stored; the one passed in is always used.
     * 
     * @param context
     *            Context.
     */
    public void login(Context context, OperateCenter.OnLoginFinishedListener listener) {
        if (listener != null) {
            loginListener = listener;
        }
        loginValidator.validate(context, false, new LoginValidator.ValidateCallback() {

            @Override
            public void onSuccess(User user) {
                loginListener.onLoginFinished(true, 16, user);
                AccountManager.setLogin(true);
            }

            @Override
            public void onFailure(String loginUrl) {
                if (loginUrl != null) {
                    startLoginActivity(context, loginUrl);
                } else {
                    loginListener.onLoginFinished(false, 19, new User());
                }
            }

        });
    }

    private void startLoginActivity(Context context, String loginUrl) {
        FtnnLog.v("LoginHelper", "oauth2Login: " + loginUrl);
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_url", loginUrl);
        context.startActivity(intent);
    }

    /**
     * Called by ui {@link LoginActivity} after user login on web.
     * 
     * @param userInfo
     *            From server.
     */
    public static void onLoginFinished(boolean success, int loginCode, UserInfo userInfo) {
        if (success) {
            SdkEnvironment.getInstance().setUserInfo(userInfo);
            AccountCache.getInstance().addAccount(userInfo.getName());
            AccountManager.setLogin(true);
            loginListener.onLoginFinished(success, 16,
                    new User(userInfo.getUid(), userInfo.getName(), userInfo.getNick(),
                            userInfo.getState()));
        } else {
            loginListener.onLoginFinished(false, loginCode, new User());
        }

    }

}
