/*
 * Builds a vertical layout in code: the player's name, a switch-account button, and a WebView
 * showing the account page for the current user's state. The button runs a new login through
 * OperateCenter; on success it updates the name and tells the game's switch listener. The page's
 * script can report an expired session or token, after which the stored account is cleared, the
 * game's init listener is told of a logout, and the activity closes.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.User;
import cn.m4399.operate.control.accountcenter.AccountJsHandler;
import cn.m4399.operate.control.accountcenter.AccountManager;
import cn.m4399.operate.store.ListenerHolder;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnRes;

/**
 * The player's account: name, switch account, and the platform's account page.
 */
public class UserCenterActivity extends Activity {

    /**
     * Kept as a field so that a successful switch can show the new name.
     */
    private TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        nameView = new TextView(this);
        // Reads the current user at creation, so a user must already be logged in when this
        // activity opens.
        nameView.setText(SdkEnvironment.getInstance().getUserInfo().getName());
        layout.addView(nameView);

        Button switchButton = new Button(this);
        switchButton.setText(FtnnRes.RStringStr("m4399_ope_usercenter_swith_user"));
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccount();
            }
        });
        layout.addView(switchButton);

        AccountJsHandler jsHandler = new AccountJsHandler();
        // Both kinds of expiry end the same way.
        jsHandler.setListener(new AccountJsHandler.ExpiryListener() {
            @Override
            public void onSessionExpired(String response) {
                onAccountExpired();
            }

            @Override
            public void onAccessTokenExpired(String response) {
                onAccountExpired();
            }
        });
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(jsHandler, "AccountJsHandler");
        webView.loadUrl("https://gateway.example/openapi/usercenter.html?state="
                + SdkEnvironment.getInstance().getUserInfo().getState());
        layout.addView(webView);

        setContentView(layout);
    }

    private void switchAccount() {
        // A failed or cancelled switch changes nothing here: the old name stays and the listener
        // is not called.
        OperateCenter.getInstance().switchAccount(this, new OperateCenter.OnLoginFinishedListener() {
            @Override
            public void onLoginFinished(boolean isSuccess, int resultCode, User user) {
                if (isSuccess) {
                    nameView.setText(user.getName());
                    OperateCenter.OnSwitchUserAccountListener listener = ListenerHolder
                            .getInstance().getSwitchUserAccountListener();
                    // The switch listener is optional, so it is called only when the game has
                    // registered one.
                    if (listener != null) {
                        listener.onSwitchUserAccountFinished(user);
                    }
                }
            }
        });
    }

    private void onAccountExpired() {
        // Posted to the UI thread so that clearing, the logout call and finish all run there,
        // whatever thread the page's callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the account before telling the game, so the game is told only after the
                // account is gone.
                AccountManager.clearCurrentAccount();
                ListenerHolder.getInstance().getInitListener().onUserAccountLogout();
                finish();
            }
        });
    }
}
