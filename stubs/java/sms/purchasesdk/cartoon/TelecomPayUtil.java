// A plain stand-in for the carrier SMS billing SDK's class TelecomPayUtil.
package sms.purchasesdk.cartoon;

import sms.purchasesdk.cartoon.core.Global;

public class TelecomPayUtil
{
	// A well-formed paycode is exactly 8 ASCII digits (no spaces).
	public static int checkPaycode()
	{
		String paycode = Global.getPaycode();
		if (paycode == null || !paycode.matches("[0-9]{8}"))
		{
			return PurchaseCode.PAYCODE_INVALID;
		}
		return 0;
	}
}
