package cn.m4399.operate.control.accountcenter;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;

import cn.m4399.recharge.utils.common.FtnnLog;

/**
 * This class is to handle url for account transactions.
 * 
 *
 */
@SuppressWarnings("unused")
public class AccountJsHandler {

    private static final String TAG = "AccountUrlHandler";
    private ExpiryListener listener;

    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    public void checkResponse(String response) {
        if (response != null) {
            String lowCase = response.toLowerCase();
            if (hasString(lowCase, "invalid_request") && hasString(lowCase, "session expired")) {
                FtnnLog.d(TAG, "TIME OUT! RESPONSE:" + response);
                listener.onSessionExpired(response);
            } else if (hasString(lowCase, "invalid_request")
                    && hasString(lowCase, "access token is invalid or expired")) {
                FtnnLog.d(TAG, "ACCESS TOKEN EXPIRED! RESPONSE:" + response);
                listener.onAccessTokenExpired(response);
            }
        }
    }

    private boolean hasString(String source, String target) {
        return source.indexOf(target) >= 0;
    }

    /**
     * set result listener
     * 
     * @param listener
     */
    public void setListener(ExpiryListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the expiry notifications detected in web responses.
     * 
     *
     */
    public interface ExpiryListener {

        /**
         * The session has expired.
         * 
         * @param response
         *            The original response.
         */
        void onSessionExpired(String response);

        /**
         * The access token is invalid or expired.
         * 
         * @param response
         *            The original response.
         */
        void onAccessTokenExpired(String response);
    }

}
