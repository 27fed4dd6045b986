// A plain stand-in for the carrier SMS billing SDK's class SMSReceiver.
package sms.purchasesdk.cartoon.sms;

// Only constructed; the stand-in receives no SMS.
public class SMSReceiver
{
}
