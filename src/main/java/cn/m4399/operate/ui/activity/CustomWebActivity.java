/*
 * Builds its WebView in code with no layout resource, enables JavaScript, and loads the extra's
 * URL before making the WebView its content.
 */
package cn.m4399.operate.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a platform page, given as the extra custom.web.url.
 */
public class CustomWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("custom.web.url"));
        setContentView(webView);
    }
}
