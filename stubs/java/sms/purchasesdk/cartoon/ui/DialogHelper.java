// A plain stand-in for the carrier SMS billing SDK's class DialogHelper.
package sms.purchasesdk.cartoon.ui;

public class DialogHelper
{
	// The stand-in keeps no dialog state.
	public static void reset()
	{
	}
}
