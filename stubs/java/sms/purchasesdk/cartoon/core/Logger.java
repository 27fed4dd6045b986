// A plain stand-in for the carrier SMS billing SDK's class Logger.
package sms.purchasesdk.cartoon.core;

import android.util.Log;

public class Logger
{
	private static final String TAG = "SMSBilling";

	public static void init()
	{
		Log.i(TAG, "logger ready");
	}

	public static void info(String tag, String msg)
	{
		Log.i(tag, msg);
	}

	public static void debug(String tag, String msg)
	{
		Log.d(tag, msg);
	}
}
