// A plain stand-in for the carrier SMS billing SDK's class TaskThread.
package sms.purchasesdk.cartoon;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import sms.purchasesdk.cartoon.core.Global;

public class TaskThread extends HandlerThread
{
	// Orders answer NOT_PAID unless a test calls setPaid(true).
	private static volatile boolean paid = false;

	private Handler reqHandler;

	private Handler resultHandler;

	public TaskThread(String name)
	{
		super(name);
	}

	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	// Call after start(): the request handler runs on this thread's looper.
	public void init()
	{
		reqHandler = new Handler(getLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == 0 && msg.obj instanceof OrderCallback)
				{
					perform((OrderCallback) msg.obj);
				}
			}
		};
	}

	public void setResultHandler(Handler handler)
	{
		this.resultHandler = handler;
	}

	public Handler getReqHandler()
	{
		return reqHandler;
	}

	private void perform(OrderCallback callback)
	{
		int type = Global.getRequestType();
		int code;
		if (type == Global.INIT_REQUEST)
		{
			code = PurchaseCode.INIT_OK;
		}
		else
		{
			code = paid ? PurchaseCode.ORDER_OK : PurchaseCode.NOT_PAID;
		}
		resultHandler.obtainMessage(type, code, 0, callback).sendToTarget();
	}
}
