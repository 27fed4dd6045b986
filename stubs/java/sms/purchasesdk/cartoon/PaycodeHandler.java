// A plain stand-in for the carrier SMS billing SDK's class PaycodeHandler.
package sms.purchasesdk.cartoon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import sms.purchasesdk.cartoon.core.Global;

// Results: what = request type, arg1 = result code, obj = OrderCallback.
public class PaycodeHandler extends Handler
{
	public PaycodeHandler(SMSPaycode paycode, Looper looper)
	{
		super(looper);
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (!(msg.obj instanceof OrderCallback))
		{
			return;
		}
		OrderCallback callback = (OrderCallback) msg.obj;
		if (msg.what == Global.INIT_REQUEST)
		{
			callback.finishInit(msg.arg1);
		}
		else
		{
			callback.setResultCode(msg.arg1);
			callback.finishBilling();
		}
	}
}
