// A plain stand-in for the carrier SMS billing SDK's class SmsStatus.
package sms.purchasesdk.cartoon.sms;

public class SmsStatus
{
	private static volatile boolean ready = true;

	public static void setReady(boolean isReady)
	{
		ready = isReady;
	}
}
