/*
 * Entry point of an SMS purchase SDK: a lazily created singleton owns a purchase task thread and a
 * response HandlerThread, and the constructor wires their handlers together. smsInit and smsOrder
 * validate their arguments, take a global lock for their request type and store request data in
 * Global. Each then either reports an immediate failure through an OrderCallback or posts a
 * message carrying that callback to the task's request handler. The task is given the response
 * handler for its results.
 */
package sms.purchasesdk.cartoon;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import lombok.SneakyThrows;
import sms.purchasesdk.cartoon.core.Global;
import sms.purchasesdk.cartoon.core.Logger;
import sms.purchasesdk.cartoon.sms.SMSReceiver;
import sms.purchasesdk.cartoon.ui.DialogManager;

public class SMSPaycode
{
	public static final String TAG = SMSPaycode.class.getSimpleName();

	private static SMSPaycode instance;

	private HandlerThread responseThread;

	private SMSReceiver smsReceiver = null;

	/**
	 * Worker that processes request messages; its request handler becomes orderHandler.
	 */
	private TaskThread purchaseTask = new TaskThread("purchase-task");

	Handler orderHandler;

	Handler responseHandler;

	
	private SMSPaycode() 
	{

		purchaseTask.start();
		purchaseTask.init();
		responseThread = new HandlerThread("Response-thread");
		responseThread.start();
		smsReceiver = new SMSReceiver();
		// The response thread is started before getLooper, because an Android HandlerThread that
		// is not yet running returns no looper. Both handlers exist before any request can be
		// posted.
		responseHandler = new PaycodeHandler(this, responseThread.getLooper());
		purchaseTask.setResultHandler(responseHandler);
		this.orderHandler = purchaseTask.getReqHandler();
	}

	/**
	 * 获取SMSPaycode实例，所有SDK的功能调用基于该实例
	 * 
	 * @return 返回SMSPaycode实例
	 */
	public static SMSPaycode getInstance()
	{
		// Created on the first call and reused afterwards.
		if (SMSPaycode.instance == null)
		{
			SMSPaycode.instance = new SMSPaycode();
		}
		return SMSPaycode.instance;
	}

	public static String getDescription(final int resultCode)
	{
		return PurchaseCode.getDescription(resultCode);
	}

	public static String getReason(final int resultCode)
	{
		return PurchaseCode.getReason(resultCode);
	}

	/**
	 * Lombok's SneakyThrows lets the checked Exception below escape although the method declares
	 * none. Null or blank values are rejected, and accepted values are stored trimmed.
	 */
	@SneakyThrows
	public void setAppInfo(final String appId, final String appKey)
	{
		if ((appId == null) || (appKey == null) || (appId.trim().length() == 0) || (appKey.trim().length() == 0))
		{
			throw new Exception("invalid app parameter, pls check it");
		}
		Logger.init();
		Global.setAppInfo( appId.trim(), appKey.trim());
	}

	public void smsInit(Context context, OnSMSPaycodeListener listener) throws Exception
	{
		if ((context == null) || !(context instanceof Activity))
		{
			throw new Exception("Context Object is null or Context Object is not instance of Activity");
		}

		if (listener == null)
		{
			throw new Exception("OnPurchaseListener Object is null");
		}

		// The lock is taken only after the argument checks, so an invalid argument throws without
		// holding it. A second init while one is running throws here.
		if (!Global.tryLock(Global.INIT_REQUEST))
		{
			throw new Exception("Another request (Global.INIT_REQUEST) is processing");
		}
		Global.setContext(context);
		final OrderCallback callback = new OrderCallback(listener, this.orderHandler, this.responseHandler);
		if (this.smsReceiver == null)
		{
			this.smsReceiver = new SMSReceiver();
		}
		Global.prepareRequest();

		// A nonzero code ends the request at once through finishInit, which releases the lock.
		// Zero posts message 0 with the callback so the task thread can continue.
		final int resultCode = PurchaseInternal.initSdk(context);
		if (resultCode != 0)
		{
			callback.finishInit(resultCode);
		}
		else
		{
			Message msg = this.orderHandler.obtainMessage();
			msg.what = 0;
			msg.obj = callback;
			msg.sendToTarget();
		}
	}

	public void smsOrder(Context context, String strPaycode, OnSMSPaycodeListener listener) throws Exception
	{
		// Both overloads order a count of 1 without paging; a null userdata is stored as "".
		placeOrder(context, strPaycode, 1, false, listener, null);
	}

	public void smsOrder(Context context, String strPaycode, OnSMSPaycodeListener listener, String userdata) throws Exception
	{
		placeOrder(context, strPaycode, 1, false, listener, userdata);
	}

	private void placeOrder(Context context, String strPaycode, int orderCout, boolean isPaging, OnSMSPaycodeListener listener,
			String userdata) throws Exception
	{
		Logger.debug(TAG,"enter order ");
		if ((context == null) || !(context instanceof Activity))
		{
			throw new Exception("Context Object is null or Context Object is not instance of Activity");
		}

		if (listener == null)
		{
			throw new Exception("OnPaycodeListener Object is null");
		}

		if ((strPaycode == null) || (strPaycode.trim().length() == 0))
		{
			throw new Exception("Paycode is null");
		}

		if (orderCout <= 0)
		{
			throw new Exception("orderCout must be greater than 0 ");
		}
		
		// The limit is checked on the trimmed text, but the untrimmed value is stored: 15
		// characters plus 5 trailing spaces pass and are saved as 20. userdata is written to
		// Global before the lock is taken.
		if (userdata != null && userdata.trim().length() > 16) {
			throw new Exception("UserData Error! UserData's length must be greater than 16.You have input " + userdata.length() + " bytes");
		}
		if (userdata == null)
		{
			Global.setUserData("");
		}
		else
		{
			Global.setUserData(userdata);
		}
		
		// From here on, errors no longer throw; they go to callback.showDialog, which does not
		// release the lock (finishBilling does).
		if (!Global.tryLock(Global.ORDER_REQUEST))
		{
			throw new Exception("Another request (Global.ORDER_REQUEST) is processing");
		}
		
		Logger.debug(TAG,"enter order 1");
		Global.setContext(context);
		Global.setPaycode(strPaycode);
		Global.setOrderCount(orderCout);
		DialogManager.getInstance().initDialogs();
		final OrderCallback callback = new OrderCallback(listener, this.orderHandler, this.responseHandler);
		if (this.smsReceiver == null)
		{
			this.smsReceiver = new SMSReceiver();

		}

		Global.prepareRequest();

		// Failure codes from SDK init and then from the paycode check are shown as dialogs;
		// message 0 is posted to the task thread only when both are zero.
		final int resultCode = PurchaseInternal.initSdk(context);
		if (resultCode != 0)
		{
			callback.showDialog(resultCode, null);
		}
		else
		{
			final int linkCode = TelecomPayUtil.checkPaycode();
			if (linkCode != 0)
			{
				callback.showDialog(linkCode, null);

			}
			else
			{
				Global.setOrderFlag(Global.getOrderFlag());
				
				final Message msg = this.orderHandler.obtainMessage();
				msg.what = 0;
				msg.obj = callback;
				msg.sendToTarget();
				Logger.debug(TAG,"leave order ");
			}
		}
	}
}
