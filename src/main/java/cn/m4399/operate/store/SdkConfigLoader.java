/*
 * Posts the device description to the config endpoint and turns the answer into one of two
 * callbacks. onLoaded gets the result object when the body's code is "100" and a result is
 * present; onFailed covers every other case, including HTTP and parse failures. When asked to, it
 * first copies the config into the SdkEnvironment singleton and its GameInfo, so code run from
 * onLoaded already reads the stored values.
 */
package cn.m4399.operate.store;

import android.content.Context;

import cn.m4399.operate.model.GameInfo;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Loads the game's config from the platform.
 */
public class SdkConfigLoader {

    private Context context;

    public SdkConfigLoader(Context context) {
        this.context = context;
    }

    /**
     * @param initEnv store the config in SdkEnvironment and its GameInfo before the callback.
     */
    public void load(final boolean initEnv, final ConfigCallback callback) {
        RequestParams params = new RequestParams();
        params.put("device", SdkEnvironment.getInstance().toDeviceJson());
        FtnnLog.v("SdkConfigLoader", "load: {https://gateway.example/openapi/config.html}");
        // Uses a new client per call and keeps no reference to it, so nothing here can cancel a
        // load once it is sent.
        new AsyncHttpClient().post(context, "https://gateway.example/openapi/config.html", params,
                new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FtnnLog.v("SdkConfigLoader", "onSuccess: " + response);
                JSONObject result = response.optJSONObject("result");
                if ("100".equals(response.optString("code")) && result != null) {
                    // The config is stored before onLoaded runs. With initEnv false, the config
                    // only goes to the callback and the environment keeps its old values.
                    if (initEnv) {
                        initEnvironment(result);
                    }
                    callback.onLoaded(result);
                } else {
                    callback.onFailed();
                }
            }

            // Either failure overload calls onFailed with no detail; the status code is only
            // logged.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                    JSONObject errorResponse) {
                FtnnLog.v("SdkConfigLoader", "onFailure: [ statusCode=" + statusCode + "]");
                callback.onFailed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                FtnnLog.v("SdkConfigLoader", "onFailure: [ statusCode=" + statusCode + "]");
                callback.onFailed();
            }
        });
    }

    /**
     * A missing key still overwrites the old value with a default: empty strings, game_box_id "0",
     * forums_id -1, and false for both flags. A config without auto_update therefore turns auto
     * update off.
     */
    private void initEnvironment(JSONObject config) {
        SdkEnvironment env = SdkEnvironment.getInstance();
        env.setClientId(config.optString("client_id"));
        env.setGameUnion(config.optString("key"));
        env.setGameBoxId(config.optString("game_box_id", "0"));
        env.setSourceTag(config.optString("source_tag"));

        GameInfo gameInfo = env.getGameInfo();
        gameInfo.setGameId(config.optString("game_id"));
        gameInfo.setForumsId(config.optInt("forums_id", -1));
        gameInfo.setPopWindowEnabled(config.optBoolean("pop_window"));
        gameInfo.setAutoUpdate(config.optBoolean("auto_update"));
        FtnnLog.d("SdkConfigLoader", "Config stored: " + gameInfo);
    }

    /**
     * Exactly one of these two methods is called per load.
     */
    public interface ConfigCallback {
        void onLoaded(JSONObject response);

        void onFailed();
    }
}
