/*
 * Posts the device description to the platform's collect endpoint on each applyConfig call and
 * only logs the answer, so callers get no result back. One AsyncHttpClient is kept per instance so
 * that finalize can cancel, by the same context, whatever post is still in flight.
 */
package cn.m4399.operate.control.collect;

import android.content.Context;

import cn.m4399.operate.store.SdkEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reports the game's start to the platform.
 */
public class DataCollector {

    private Context context;
    private AsyncHttpClient client = new AsyncHttpClient();

    public DataCollector(Context context) {
        this.context = context;
    }

    /**
     * Each call sends its own post, so two calls report twice. A failure is only logged and is not
     * retried.
     */
    public void applyConfig(JSONObject config) {
        RequestParams params = new RequestParams();
        params.put("device", SdkEnvironment.getInstance().toDeviceJson());
        client.post(context, "https://gateway.example/openapi/collect.html", params,
                new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                FtnnLog.v("DataCollector", "Start reported: " + response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                FtnnLog.v("DataCollector", "Start not reported: [ statusCode=" + statusCode + "]");
            }
        });
    }

    /**
     * Cancels the reports still running.
     */
    @Override
    public void finalize() {
        // Cancels by the context given to the constructor, which is the one every post was tagged
        // with; true lets running requests be interrupted.
        client.cancelRequests(context, true);
    }
}
