/*
 * Sends a recharge request to a debug pay endpoint instead of RechargeCenter. It builds the
 * request from the current user info, the game name and union, and the pay token from
 * RechargeHelper, and adds an sdk_sign computed from those values. A server JSON reply is reported
 * with its own code and message, and code "100" counts as success. A null reply and every request
 * failure are reported as failures with state code 77.
 */
package cn.m4399.operate.control.recharge;

import android.content.Context;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.RechargeSettings;
import org.apache.commons.codec.binary.Base64;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeTester {
    /**
     * Created in testRecharge and then shown and hidden by the request callbacks, so testRecharge
     * has to run before postRequest.
     */
    private MyProgressDialog progressDialog;
    private OperateCenter.OnRechargeFinishedListener listener = new OperateCenter.OnRechargeFinishedListener() {
        @Override
        public void onRechargeFinished(boolean success, int stateCode, String message) {
        }
    };
    private String gameName;
    private String gameUnion;

    public RechargeTester(String gameName, String gameUnion) {
        this.gameName = gameName;
        this.gameUnion = gameUnion;
    }

    /**
     * code is the pay token that RechargeHelper obtained; it is sent as "token" and also goes into
     * the signature.
     */
    public void testRecharge(
            Context context, String code, String mark, String subject, String money,
            OperateCenter.OnRechargeFinishedListener listener) {
        if (listener != null) {
            this.listener = listener;
        }

        progressDialog = MyProgressDialog.create(context,
                FtnnRes.RStringStr("m4399_rec_on_loading"));

        // 用户相关信息
        SdkEnvironment sdk = SdkEnvironment.getInstance();
        String uid = sdk.getUserInfo().getUid();
        String userName = sdk.getUserInfo().getName();
        String server = sdk.getUserInfo().getServer();

        RequestParams params = new RequestParams();
        params.put("pay_type", "77");
        params.put("uid", uid);
        params.put("uname", userName);
        params.put("token", code);
        params.put("server", server);
        params.put("game_union", gameUnion);
        params.put("game_name", gameName);
        params.put("mark", mark); //兑换参数
        params.put("pay_money", money); //充值金额
        params.put("jelock", "1"); //金额锁定
        params.put("subject", subject); //商品描述
        params.put("body", gameName);
        // The signature covers the same money, mark, uid, user name and token values as the
        // params. Its game union, however, comes from RechargeSettings rather than from the
        // gameUnion field.
        params.put("sdk_sign", buildSign(userName, money, mark, uid, code));
        postRequest(params);
    }

    private void postRequest(RequestParams params) {
        AsyncHttpClient client = new AsyncHttpClient();
        String requestUrl = "https://api.example/openapi/debug-payApi.html";
        FtnnLog.v("RechargeTester", "Test Recharge Params: {" + requestUrl + "; " + params + "}");
        client.post(requestUrl, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                /** Called when the request starts */
                super.onStart();
                progressDialog.showDialog();
            }

            @Override
            public void onFinish() {
                /** Called when the request finishes */
                super.onFinish();
                progressDialog.hideDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                /** Called when a request succeeds with a JSON. */
                super.onSuccess(statusCode, headers, response);

                FtnnLog.v("RechargeTester", "requestImp, onSuccess: [ statusCode=" + statusCode +
                        ", response=" + response + "]");
                // A null JSON reply is reported as a network error using the localized string.
                if (response == null) {
                    handleFailure(getString("m4399_ope_network_error"));
                    return;
                }

                handleResponse(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                /** Called when a request fails and a JSON is returned. */
                super.onFailure(statusCode, headers, e, errorResponse);

                FtnnLog.v("RechargeTester", "requestImp, onFailure: [ statusCode=" + statusCode +
                        ", errorResponse=" + errorResponse + "]");
                // The exception message is passed as the failure message.
                handleFailure(e.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                /** Called when a request fails and with a string returned. */
                super.onFailure(statusCode, headers, responseString, e);

                FtnnLog.v("RechargeTester", "requestImp, onFailure: [ statusCode=" + statusCode +
                        ", responseString=" + responseString + "]");
                handleFailure(e.getMessage());
            }
        });
    }

    /**
     * URL-encodes the user name, keeping the raw name if encoding throws. It then concatenates the
     * game union, "77", money, mark, uid, the encoded name and the token, Base64-encodes the
     * result, and hashes it with strToMd5. If strToMd5 returns a 32-character hex digest,
     * substring(8, 24) keeps its middle 16 characters.
     */
    private String buildSign(
            String userName, String money, String mark, String uid, String token) {
        String username = userName;
        try {
            // URLEncoder turns a space into "+" and non-ASCII characters into %XX bytes, so a name
            // with a space such as "a b" is signed as "a+b".
            username = URLEncoder.encode(userName, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FtnnLog.w("RechargeTester", e.getMessage());
        }

        StringBuffer sb = new StringBuffer();
        sb.append(RechargeSettings.getSettings().getGameUnion())
                .append("77")
                .append(money)
                .append(mark)
                .append(uid)
                .append(username)
                .append(token);

        // getBytes() uses the platform default charset.
        String sign = Base64.encodeBase64String(sb.toString().getBytes());
        FtnnLog.d("RechargeTester", sign);
        return StringUtils.strToMd5(sign).substring(8, 24);
    }

    private void handleResponse(JSONObject response) {
        String code = response.optString("code");
        // sc is the numeric state code given to the listener; success is decided by comparing the
        // string code with "100".
        int sc = Integer.valueOf(code);
        String message = response.optString("message");
        if ("100".equals(code)) {
            listener.onRechargeFinished(true, sc, message);
        } else {
            listener.onRechargeFinished(false, sc, message);
        }
    }

    private void handleFailure(String message) {
        // Every transport-level failure and every null reply uses state code 77.
        listener.onRechargeFinished(false, 77, message);
    }

    private String getString(String strName) {
        return FtnnRes.RStringStr(strName);
    }
}
