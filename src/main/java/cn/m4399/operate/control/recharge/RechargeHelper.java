/*
 * Runs one recharge through a series of asynchronous steps. start stores the amount, exchange
 * parameter, description and listener. It then loads the pay config first if init has not yet
 * succeeded. Next it requests a pay token from the server using the user state and the device
 * JSON, and pays with that token through RechargeCenter, or through RechargeTester when test
 * recharge is on in the config. Every outcome, including config and token failures, ends in one
 * call to the listener. The stored amount fields are read only at pay time, so they hold the
 * values of the latest start call.
 */
package cn.m4399.operate.control.recharge;

import android.content.Context;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.operate.store.ResultMessages;
import cn.m4399.operate.store.SdkConfigLoader;
import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.RechargeCenter;
import cn.m4399.recharge.RechargeSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class RechargeHelper {
    /**
     * Shared singleton; supplies the user state, uid, name and server, and the device JSON for the
     * requests.
     */
    private final SdkEnvironment sdk = SdkEnvironment.getInstance();
    private RechargeCenter rechargeCenter;
    /**
     * A no-op default, so the failure paths can call listener even when start was given null.
     */
    private OperateCenter.OnRechargeFinishedListener listener = new OperateCenter.OnRechargeFinishedListener() {
        @Override
        public void onRechargeFinished(boolean success, int stateCode, String message) {
        }
    };
    /**
     * Set in start and read later in payWithToken, after the token request returns; mark holds the
     * value passed to start as exchangeRate.
     */
    private String money, mark, subject;
    private String gameName;
    private String gameUnion;
    /**
     * Set only by a successful init with non-null data; while false, start loads the config before
     * requesting a token.
     */
    private boolean initialized;
    /**
     * Starts from the config and can be changed by setSupportExcess. It is read in init and again
     * in each requestToken, so a change made after init still reaches rechargeCenter at the next
     * start.
     */
    private boolean supportExcess;

    public RechargeHelper(Context context) {
        this.rechargeCenter = new RechargeCenter(context);
        this.supportExcess = OperateCenter.getInstance().getConfig().isSupporExcess();
    }

    public void setSupportExcess(boolean enabled) {
        supportExcess = enabled;
    }

    public void init(JSONObject data) {
        FtnnLog.v("RechargeHelper", "Rehcarge Helper init: " + data);
        // With null data, initialized stays false, so the next start loads the config again.
        if (data == null) return;

        String moneyRate = data.optString("money_rate");
        gameName = data.optString("name");
        gameUnion = data.optString("key");

        // Init RechargeCenter
        OperateCenterConfig config = OperateCenter.getInstance().getConfig();
        // The built settings are not kept here; RechargeTester later reads the game union back
        // through RechargeSettings.getSettings().
        new RechargeSettings.Builder()
                .setDebugEnabled(config.isDebugEnabled())
                .setGameName(gameName)
                .setGameUnion(gameUnion)
                .setOrientation(config.getOrientation())
                .setSupportExcess(supportExcess)
                .setGameCurrency(data.optString("money_name"), StringUtils.str2Int(moneyRate, 100))
                .create();
        // optJSONObject gives null when "pay_config" is absent; that null is passed on to
        // rechargeCenter.init.
        rechargeCenter.init(data.optJSONObject("pay_config"));
        initialized = true;
    }

    public void start(
            Context activity, String money, String exchangeRate, String desc,
            OperateCenter.OnRechargeFinishedListener listener) {
        this.money = money;
        this.mark = exchangeRate;
        this.subject = desc;

        // Update recharge result listener, if user set.
        if (listener != null) {
            // A null listener keeps the previous one, which is the no-op default if start never
            // received one.
            this.listener = listener;
        }

        // Get pay session.
        if (initialized) requestToken(activity);
        else loadConfig(activity);
    }

    private void loadConfig(final Context context) {
        // The loader gets the application context, while the original context is kept for
        // requestToken, which uses it for the progress dialog.
        new SdkConfigLoader(context.getApplicationContext())
                // 加载充值配置数据
                .load(false, new SdkConfigLoader.ConfigCallback() {
                    @Override
                    public void onLoaded(JSONObject response) {
                        // 此时可初始化充值中心
                        init(response);
                        requestToken(context);
                    }

                    @Override
                    public void onFailed() {
                        // A config load failure ends the recharge with state code 66 and its
                        // message from ResultMessages.
                        listener.onRechargeFinished(
                                false,
                                66,
                                getErrorMessage(66)
                        );
                    }
                });
    }

    /**
     * Pushes the current supportExcess into rechargeCenter, then posts the user state, the device
     * JSON and rtnType "info" to get a pay token. A progress dialog is shown from onStart to
     * onFinish.
     */
    private void requestToken(final Context context) {
        rechargeCenter.setSupportExcess(supportExcess);

        AsyncHttpClient client = new AsyncHttpClient();
        final String url = "https://api.example/openapi/pay.html";
        RequestParams params = new RequestParams();
        params.put("state", sdk.getUserInfo().getState());
        params.put("device", sdk.toDeviceJson());
        params.put("rtnType", "info");
        FtnnLog.v("RechargeHelper", "rechargeImp,:{" + url + ", " + params);

        final MyProgressDialog progressDialog = MyProgressDialog
                .create(context, FtnnRes.RStringStr("m4399_ope_requesting_recharge"));
        client.post(url, params, new JsonHttpResponseHandler() {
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

                FtnnLog.v("RechargeHelper", "onSuccess: [ statusCode=" + statusCode +
                        ", response=" + response + "]");

                // Only a JSON body whose "code" is 100 leads to payment; optInt gives 0 for a
                // missing code, so a missing code also falls to notifyFailure.
                if (response != null && response.optInt("code") == 100) {
                    JSONObject result = response.optJSONObject("result");
                    payWithToken(context, result.optString("token"));
                } else {
                    notifyFailure();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                /** Called when a request fails and a JSON is returned. */
                super.onFailure(statusCode, headers, e, errorResponse);

                FtnnLog.v("RechargeHelper", "onSuccess: [ statusCode=" + statusCode +
                        ", errorResponse=" + errorResponse + "]");

                notifyFailure();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
                /** Called when a request fails and with a string returned. */
                super.onFailure(statusCode, headers, responseString, e);

                FtnnLog.v("RechargeHelper", "onSuccess: [ statusCode=" + statusCode +
                        ", responseString=" + responseString + "]");

                notifyFailure();
            }

            // All three failure paths report the same state code 68.
            private void notifyFailure() {
                listener.onRechargeFinished(false, 68,
                        getErrorMessage(68));
            }
        });
    }

    private void payWithToken(Context context, String token) {
        // The test-recharge flag is read from the config on every payment, not cached.
        if (OperateCenter.getInstance().getConfig().isTestRecharge()) {
            new RechargeTester(gameName, gameUnion)
                    .testRecharge(context, token, mark, subject, money, listener);
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("token", token);
            params.put("uid", sdk.getUserInfo().getUid());
            params.put("uname", sdk.getUserInfo().getName());
            params.put("server", sdk.getUserInfo().getServer());
            params.put("mark", mark);
            params.put("subject", subject);
            params.put("je", money);
            // jelock is always sent as "1"; money is sent under the key "je".
            params.put("jelock", "1"); // 金额锁定
            FtnnLog.v("RechargeHelper", "RechargeHelper, pay params: " + params);
            rechargeCenter.pay(context, params, new RechargeCenter.OnPayFinishedListener() {
                @Override
                public void onPayFinished(boolean success, int stateCode, String message) {
                    // RechargeCenter's result is passed to the listener unchanged.
                    listener.onRechargeFinished(success, stateCode, message);
                }
            });
        }
    }

    private String getErrorMessage(int code) {
        // Looks up the text for the state code, and uses the localized unknown-error string when
        // ResultMessages has no entry for it.
        return ResultMessages.messages.get(code,
                FtnnRes.RStringStr("m4399_ope_pay_failed_unknown_error"));
    }
}
