/*
 * Migrates a login kept in an older preferences file into the current user info. migrateOldToken
 * base64-decodes the "userinfo" entry, takes its last 32 characters as a token and posts it; a
 * "100" reply with non-empty state and uid becomes the current user info and sets the login flag.
 * The old preferences are cleared when no token can be read, and after any successful HTTP
 * response, but kept when the request fails, so a later call reads them again.
 */
package cn.m4399.operate.control.accountcenter;

import android.content.Context;
import android.content.SharedPreferences;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.store.SdkEnvironment;
import org.apache.commons.codec.binary.Base64;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.StringUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * This class is used to exchange old userinfo token(after base64-decoded) with state and uid.
 * The token is the last 32 characters of the decoded old user info.
 * 
 */
public class TokenExchanger {

    /**
     * Set from the operate center config's application context rather than from the constructor
     * argument.
     */
    private Context context;

    /**
     * Constructor.
     * 
     * @param context
     * .
     */
    public TokenExchanger(Context context) {
        this.context = OperateCenter.getInstance().getConfig().getAppContext();
    }

    /**
     * Exchanging process.
     */
    public void migrateOldToken() {
        String accessToken = null;
        SharedPreferences userDataSp = null;
        // Any exception while reading ends with a null token; for example a decoded string of 20
        // characters makes substring start at -12 and throw, while one of 40 gives characters 8 to
        // 39.
        try {
            // Get old user data.
            userDataSp = context.getSharedPreferences("yj_sdk_config", Context.MODE_PRIVATE);
            byte[] uidState = Base64.decodeBase64(userDataSp.getString("userinfo", null));
            // Decoded with the platform default charset.
            String userinfo = new String(uidState);
            accessToken = userinfo.substring(userinfo.length() - 32, userinfo.length());
        } catch (Exception e) {
            FtnnLog.w("TokenExchanger", "Unable to read old sdk token");
        }

        if (accessToken != null) {
            exchangeToken(accessToken);
        }

        // Cleared here only when no token was found; with a token, clearing waits for the server's
        // reply.
        if (userDataSp != null && accessToken == null) {
            // commit writes synchronously on the calling thread.
            userDataSp.edit().clear().commit();
        }
    }

    private void exchangeToken(String accessToken) {
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("device", SdkEnvironment.getInstance().toDeviceJson());
        params.put("accessToken", accessToken);
        FtnnLog.v("TokenExchanger", "exchangeToken request");
        asyncHttpClient.post("https://gateway.example/openapi/oauth-migrate.html", params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // Cleared before the code is checked, so even a rejected exchange discards the old
                // data.
                context.getSharedPreferences("yj_sdk_config", Context.MODE_PRIVATE).edit().clear().commit();
                if (response != null && response.optString("code").equals("100")) {
                    onExchangeSuccess(response.optJSONObject("result"));
                } else {
                    FtnnLog.d("TokenExchanger", "Unable to exchange token...");
                    FtnnLog.v("TokenExchanger", "onSuccess: [ statusCode=" + statusCode + ", response="
                            + response + "]");
                }
            }

            // Failed requests only log, leaving the old preferences in place.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.d("TokenExchanger", "Unable to exchange token...");
                FtnnLog.v("TokenExchanger", "onSuccess: [ statusCode=" + statusCode + ", errorResponse="
                        + errorResponse + "]");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.d("TokenExchanger", "Unable to exchange token...");
                FtnnLog.v("TokenExchanger", "onSuccess: [ statusCode=" + statusCode + ", responseString="
                        + responseString + "]");
            }

        });
    }

    private void onExchangeSuccess(JSONObject userInfo) {
        String state = userInfo.optString("state");
        String uid = userInfo.optString("uid");
        // Both fields are required; otherwise nothing is stored and the login flag is left as it
        // was.
        if (!StringUtils.isEmpty(state) && !StringUtils.isEmpty(uid)) {
            // The game id is carried over from the current user info.
            saveUserInfo(new UserInfo(userInfo, SdkEnvironment.getInstance().getUserInfo()
                    .getGameId()));
            AccountManager.setLogin(true);
        }
    }

    private void saveUserInfo(UserInfo userInfo) {
        SdkEnvironment.getInstance().setUserInfo(userInfo);
    }

}
