/*
 * Hosts the login page in a WebView built in code and loads the URL from the login_url extra. The
 * page's script calls the injected handler, and the activity closes itself once the handler has
 * parsed the answer. Backing out instead reports a failed login.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.m4399.operate.control.accountcenter.LoginHelper;
import cn.m4399.operate.control.accountcenter.LoginUrlHandler;

/**
 * Shows the platform's login page; its script hands the answer to a LoginUrlHandler.
 */
public class LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new LoginUrlHandler() {
            @JavascriptInterface
            @Override
            public void parseLoginResponse(String loginResponse) {
                super.parseLoginResponse(loginResponse);
                // Methods called from page script run off the UI thread, so finish is posted back
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, "LoginUrlHandler");
        webView.loadUrl(getIntent().getStringExtra("login_url"));
        setContentView(webView);
    }

    @Override
    public void onBackPressed() {
        // Reports failure with code 18 and no user before closing, so a caller waiting on the
        // login still gets an answer.
        LoginHelper.onLoginFinished(false, 18, null);
        finish();
    }
}
