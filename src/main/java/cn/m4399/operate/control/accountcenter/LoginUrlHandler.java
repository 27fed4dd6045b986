package cn.m4399.operate.control.accountcenter;

import android.webkit.JavascriptInterface;

import cn.m4399.operate.model.UserInfo;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * It is called by js, to get the result of quick login or normal login and to
 * callback the result.
 * 
 */
@SuppressWarnings("unused")
public class LoginUrlHandler {

    protected static final String TAG = "LoginUrlHandler";

    /**
     * It is a handler to handle with js.
     * 
     * @param loginResponse
     *            The login response as a JSON string.
     */
    @JavascriptInterface
    public void parseLoginResponse(String loginResponse) {
        FtnnLog.v(TAG, "parseLoginResponse: received");
        JSONObject jObj = null;
        if (loginResponse == null) {
            return;
        }
        try {
            jObj = new JSONObject(loginResponse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jObj != null) {
            int responseCode = 0;
            if (jObj.optString("code").equals("100")) {
                responseCode = 16;
                UserInfo userInfo = new UserInfo(jObj.optJSONObject("result"),
                        SdkEnvironment.getInstance().getUserInfo().getGameId());
                userInfo.setAccountType(jObj.optJSONObject("result").optString(
                        "account_type"));
                this.onLoginFinished(true, responseCode, userInfo);
            } else {
                responseCode = 17;
                this.onLoginFinished(false, responseCode, null);
            }
        }
    }

    private void onLoginFinished(boolean success, int loginCode, UserInfo userInfo) {
        LoginHelper.onLoginFinished(success, loginCode, userInfo);
    }

}
