/*
 * Holds one request's listener, both handlers, result code and extras, and applies the shared SDK
 * state changes when a billing or init request ends. showDialog passes this object and both
 * handlers to DialogManager. finishBilling tears that UI down and reports the stored code and
 * extras to the listener.
 */
package sms.purchasesdk.cartoon;

import android.os.Handler;

import java.util.HashMap;

import sms.purchasesdk.cartoon.core.Global;
import sms.purchasesdk.cartoon.core.Logger;
import sms.purchasesdk.cartoon.fingerprint.IdentifyApp;
import sms.purchasesdk.cartoon.sms.SmsStatus;
import sms.purchasesdk.cartoon.ui.DialogHelper;
import sms.purchasesdk.cartoon.ui.DialogManager;

public class OrderCallback
{
	private int resultCode = 0;

	private HashMap extras = null;

	private OnSMSPaycodeListener listener = null;

	private Handler handler = null;
	
	private Handler responseHandler = null;

	public OrderCallback(OnSMSPaycodeListener listener, Handler handler, Handler responseHandler)
	{
		this.listener = listener;
		this.handler = handler;
		this.responseHandler = responseHandler;
	}

	public void finishBilling()
	{
		Logger.info("onBillingfinish", "code=" + this.resultCode + "." + PurchaseCode.getReason(this.resultCode));

		// Order matters here: dialogs are destroyed, the request is marked finished and recorded,
		// the global lock is released and SMS is marked ready before the listener runs. A listener
		// that starts a new request therefore finds the lock free.
		DialogManager.getInstance().destroyDialogs();

		Logger.info("onBillingfinish", "distoryDialogs");
		Global.setBillingFinished(true);// 计费结束
		IdentifyApp.saveSMS(Global.getContext(),Global.getImei(), Global.getImsi(),
				Global.getPaycode(), Global.getUserData());

		Global.unlock();
		DialogHelper.reset();

		Global.setResultCode(this.resultCode);
		SmsStatus.setReady(true);

		// extras are whatever showDialog or setExtras stored last, or null if neither ran.
		listener.onBillingFinish(this.resultCode, this.extras);
		Logger.info("onBillingfinish", "onBillingFinish is finish");
	}

	public void setResultCode(int resultCode)
	{
		this.resultCode = resultCode;
	}

	private static int requestCount = 0;

	public void showDialog(int dialogType, HashMap extras)
	{
		Logger.info("onDialogShow", "code=" + dialogType);
		// Kept so that a later finishBilling passes the same extras to the listener.
		this.extras = extras;
		DialogManager.getInstance().showDialog(dialogType, this, this.handler, this.responseHandler, extras);
		Global.setResultCode(dialogType);
		Logger.info("onDialogShow", "onDialogShow is end");
	}

	public void setExtras(HashMap extras)
	{
		this.extras = extras;
	}

	public void finishInit(int initCode)
	{
		Logger.info("onInitFinish", "code=" + initCode + "." + PurchaseCode.getReason(initCode));

		// Releases the request lock and marks SMS ready so that another request can start.
		Global.unlock();
		SmsStatus.setReady(true);

		Global.setResultCode(this.resultCode);
	}
}
