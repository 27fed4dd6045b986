// A plain stand-in for the carrier SMS billing SDK's class PurchaseInternal.
package sms.purchasesdk.cartoon;

import android.content.Context;

import sms.purchasesdk.cartoon.core.Global;

public class PurchaseInternal
{
	public static int initSdk(Context context)
	{
		return Global.hasAppInfo() ? 0 : PurchaseCode.APP_INFO_MISSING;
	}
}
