// A plain stand-in for the carrier SMS billing SDK's class PurchaseCode.
package sms.purchasesdk.cartoon;

public class PurchaseCode
{
	public static final int INIT_OK = 100;

	public static final int ORDER_OK = 102;

	public static final int NOT_PAID = 401;

	public static final int APP_INFO_MISSING = 410;

	public static final int PAYCODE_INVALID = 411;

	public static String getReason(int code)
	{
		switch (code)
		{
		case INIT_OK:
			return "init ok";
		case ORDER_OK:
			return "paid";
		case NOT_PAID:
			return "not paid";
		case APP_INFO_MISSING:
			return "no app info";
		case PAYCODE_INVALID:
			return "bad paycode";
		default:
			return "unknown code";
		}
	}

	public static String getDescription(int code)
	{
		switch (code)
		{
		case INIT_OK:
			return "The billing service is ready.";
		case ORDER_OK:
			return "The order was paid.";
		case NOT_PAID:
			return "The order was not paid.";
		case APP_INFO_MISSING:
			return "setAppInfo was not called before the request.";
		case PAYCODE_INVALID:
			return "The paycode is not 8 digits.";
		default:
			return "No description for code " + code + ".";
		}
	}
}
