// A plain stand-in for the carrier SMS billing SDK's class Global.
package sms.purchasesdk.cartoon.core;

import android.content.Context;

public class Global
{
	public static final int INIT_REQUEST = 0;

	public static final int ORDER_REQUEST = 2;

	private static volatile String appId;

	private static volatile String appKey;

	private static boolean locked = false;

	private static volatile int requestType = -1;

	private static volatile Context context;

	private static volatile String userData = "";

	private static volatile String paycode;

	private static volatile int orderCount;

	private static volatile int orderFlag;

	private static volatile Boolean billingFinished = Boolean.FALSE;

	private static volatile int resultCode;

	public static void setAppInfo(String id, String key)
	{
		appId = id;
		appKey = key;
	}

	public static boolean hasAppInfo()
	{
		return appId != null && appKey != null;
	}

	// false while another request holds the lock
	public static synchronized boolean tryLock(int type)
	{
		if (locked)
		{
			return false;
		}
		locked = true;
		requestType = type;
		return true;
	}

	public static synchronized void unlock()
	{
		locked = false;
	}

	public static int getRequestType()
	{
		return requestType;
	}

	public static void setContext(Context ctx)
	{
		context = ctx;
	}

	public static Context getContext()
	{
		return context;
	}

	public static void prepareRequest()
	{
		billingFinished = Boolean.FALSE;
		resultCode = 0;
	}

	public static void setUserData(String data)
	{
		userData = data;
	}

	public static String getUserData()
	{
		return userData;
	}

	public static void setPaycode(String code)
	{
		paycode = code;
	}

	public static String getPaycode()
	{
		return paycode;
	}

	public static void setOrderCount(int count)
	{
		orderCount = count;
	}

	public static void setOrderFlag(int flag)
	{
		orderFlag = flag;
	}

	public static int getOrderFlag()
	{
		return orderFlag;
	}

	public static void setBillingFinished(Boolean finished)
	{
		billingFinished = finished;
	}

	// The stand-in reads no phone identity.
	public static String getImei()
	{
		return "";
	}

	public static String getImsi()
	{
		return "";
	}

	public static void setResultCode(int code)
	{
		resultCode = code;
	}
}
