/*
 * Ends the current session on the device and on the server, reporting through a static listener.
 * If no state is stored it reports (false, 2) and stops; otherwise it clears the account locally
 * through AccountManager.clearCurrentAccount before posting the state. The local clear happens
 * whatever the server answers, so every reply or failure from the request reports true as the
 * first argument, with the second argument telling what the server said.
 */
package cn.m4399.operate.control.accountcenter;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.store.SdkEnvironment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Logout handler, and cleans up the logged user info.
 * {@link cn.m4399.operate.OperateCenter.OnLogoutFinishedListener#onLogoutFinished(boolean, int)}
 * 
 */
public class LogoutHelper {

    /**
     * Static, so the last non-null listener passed to logout stays in use for later calls that
     * pass null.
     */
    private static OperateCenter.OnLogoutFinishedListener logoutListener = new OperateCenter.OnLogoutFinishedListener() {
        @Override
        public void onLogoutFinished(boolean response, int resultCode) {
        }
    };

    /**
     * Logout with a http request to notify the server the state of current
     * account will expire, and so should be deleted.
     */
    public static void logout(OperateCenter.OnLogoutFinishedListener listener) {
        if (listener != null) {
            logoutListener = listener;
        }
        final SdkEnvironment userStore = SdkEnvironment.getInstance();
        // The state is read before the account is cleared, since the request still has to send it
        // afterwards.
        String state = userStore.getUserInfo().getState();

        if (StringUtils.isEmpty(state)) {
            FtnnLog.v("LogoutHelper", "logout, not logging: " + userStore.getUserInfo());
            logoutListener.onLogoutFinished(false, 2);
            return;
        }

        // Clean up account info
        AccountManager.clearCurrentAccount();

        // By this point the account is already cleared and the assistant window hide has been
        // queued.
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", userStore.toDeviceJson());
        params.put("state", state);

        FtnnLog.v("LogoutHelper", "logout normal request");
        asyncHttpClient.post("https://gateway.example/openapi/oauth-out.html", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("LogoutHelper", "onSuccess: [ statusCode=" + statusCode + ", response=" + response
                        + "]");
                String code = null;
                String result = null;
                if (response != null) {
                    code = response.optString("code");
                    result = response.optString("result");
                    // Mapping: code "100" with result "true" gives 32, "100" with any other result
                    // gives 33, "95" gives 2, and any other code or a null body gives 35.
                    if ("100".equals(code)) {
                        // optString returns "" for a missing result, so that case reports 33.
                        if (result.equals("true")) {
                            logoutListener.onLogoutFinished(true, 32);
                        } else {
                            logoutListener.onLogoutFinished(true, 33);
                        }

                    } else if ("95".equals(code)) {
                        logoutListener.onLogoutFinished(true, 2);
                    } else {
                        logoutListener.onLogoutFinished(true, 35);
                    }
                } else {
                    logoutListener.onLogoutFinished(true, 35);

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("LogoutHelper", "onSuccess: [ statusCode=" + statusCode + ", errorResponse="
                        + errorResponse + "]");
                // A request failure reports -2, still with true, since the local logout has
                // already happened.
                logoutListener.onLogoutFinished(true, -2);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("LogoutHelper", "onSuccess: [ statusCode=" + statusCode + ", responseString="
                        + responseString + "]");
                logoutListener.onLogoutFinished(true, -2);
            }

        });
    }

}
