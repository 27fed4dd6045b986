// Stand-in for the recharge SDK's payment centre, which is a billing service and is not rebuilt:
// it keeps what it is given and answers every payment unpaid, unless a test's own call to
// setPaid(true) says otherwise.
package cn.m4399.recharge;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

public class RechargeCenter {

    private static boolean paid;
    private static HashMap<String, String> lastPayParams;

    private boolean supportExcess;

    public RechargeCenter(Context context) {
    }

    public void init(JSONObject payConfig) {
        Log.d("RechargeCenter", "init: " + payConfig);
    }

    public void setSupportExcess(boolean supportExcess) {
        this.supportExcess = supportExcess;
    }

    public boolean isSupportExcess() {
        return supportExcess;
    }

    public void pay(Context context, HashMap<String, String> params, OnPayFinishedListener listener) {
        lastPayParams = params;
        if (paid) {
            listener.onPayFinished(true, 9000, "paid");
        } else {
            listener.onPayFinished(false, 6001, "unpaid");
        }
    }

    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static HashMap<String, String> getLastPayParams() {
        return lastPayParams;
    }

    public interface OnPayFinishedListener {
        void onPayFinished(boolean success, int stateCode, String message);
    }
}
