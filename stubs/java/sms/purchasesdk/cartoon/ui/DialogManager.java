// A plain stand-in for the carrier SMS billing SDK's class DialogManager.
package sms.purchasesdk.cartoon.ui;

import android.os.Handler;

import java.util.HashMap;

import sms.purchasesdk.cartoon.OrderCallback;
import sms.purchasesdk.cartoon.core.Global;

// Shows no UI. The callers show only error dialogs; each one is taken as
// dismissed at once, which ends the order with the dialog type as its code.
public class DialogManager
{
	private static final DialogManager instance = new DialogManager();

	public static DialogManager getInstance()
	{
		return instance;
	}

	public void initDialogs()
	{
	}

	public void destroyDialogs()
	{
	}

	public void showDialog(int type, OrderCallback callback, Handler orderHandler, Handler responseHandler, HashMap extras)
	{
		callback.setExtras(extras);
		responseHandler.obtainMessage(Global.ORDER_REQUEST, type, 0, callback).sendToTarget();
	}
}
