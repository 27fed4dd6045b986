// A plain stand-in for the carrier SMS billing SDK's class IdentifyApp.
package sms.purchasesdk.cartoon.fingerprint;

import android.content.Context;

public class IdentifyApp
{
	// The last order record: imei, imsi, paycode, user data.
	private static volatile String[] lastRecord;

	public static void saveSMS(Context context, String imei, String imsi, String paycode, String userData)
	{
		lastRecord = new String[] { imei, imsi, paycode, userData };
	}
}
