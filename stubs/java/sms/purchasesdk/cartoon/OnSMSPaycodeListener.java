// A plain stand-in for the carrier SMS billing SDK's class OnSMSPaycodeListener.
package sms.purchasesdk.cartoon;

import java.util.HashMap;

public interface OnSMSPaycodeListener
{
	void onBillingFinish(int code, HashMap extras);
}
