/*
 * Exercises the init and order calls of the SMSPaycode singleton, which answer through an
 * OnSMSPaycodeListener whose codes land in a queue that nextCode reads. Each test gets a fresh
 * instance: setUp clears the static instance field by reflection and resets Global, and tearDown
 * quits the instance's two HandlerThreads. A call made while a request is pending throws "Another
 * request". For that reason, orders placed after smsInit go through orderWhenFree, which retries
 * until the lock is free.
 */
package sms.purchasesdk.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.HandlerThread;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sms.purchasesdk.cartoon.core.Global;

@RunWith(RobolectricTestRunner.class)
public class SMSPaycodeTest
{
	/**
	 * The blocking queue lets nextCode wait up to 5 s for a code delivered from another thread.
	 */
	private final BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();

	private final OnSMSPaycodeListener listener = (code, extras) -> codes.add(code);

	private Activity activity;

	private SMSPaycode pay;

	@Before
	public void setUp() throws Exception
	{
		// Nulling the private static instance makes getInstance build a new object with new
		// threads. Without it, state and threads would carry over from the previous test.
		field("instance").set(null, null);
		// Global holds state outside the instance, so its lock and app info are reset too.
		Global.unlock();
		Global.setAppInfo(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		pay = SMSPaycode.getInstance();
	}

	/**
	 * Quitting each instance's purchaseTask and responseThread keeps threads from piling up across
	 * tests.
	 */
	@After
	public void tearDown() throws Exception
	{
		((HandlerThread) field("purchaseTask").get(pay)).quit();
		((HandlerThread) field("responseThread").get(pay)).quit();
	}

	@Test
	public void setAppInfoRejectsEmptyValues()
	{
		// A blank value is rejected by throwing, not through the listener.
		assertThrows(Exception.class, () -> pay.setAppInfo(" ", "key"));
	}

	@Test
	public void initThenOrderEndsUnpaid() throws Exception
	{
		pay.setAppInfo("app", "key");
		pay.smsInit(activity, listener);
		orderWhenFree("12345678", null);
		assertEquals(PurchaseCode.NOT_PAID, nextCode());
	}

	@Test
	public void badOrdersEndThroughErrorDialogs() throws Exception
	{
		pay.smsOrder(activity, "12345678", listener);
		// Without app info the order does not throw; it reports APP_INFO_MISSING to the listener
		// instead.
		assertEquals(PurchaseCode.APP_INFO_MISSING, nextCode());

		pay.setAppInfo("app", "key");
		orderWhenFree("12ab5678", null);
		// A paycode containing letters reports PAYCODE_INVALID.
		assertEquals(PurchaseCode.PAYCODE_INVALID, nextCode());
	}

	@Test
	public void userDataOver16Throws() throws Exception
	{
		pay.setAppInfo("app", "key");
		// Seventeen characters of user data throw, while the 16-character value below is accepted
		// and the order runs through to NOT_PAID.
		Exception e = assertThrows(Exception.class,
				() -> pay.smsOrder(activity, "12345678", listener, "12345678901234567"));
		assertTrue(e.getMessage().startsWith("UserData Error"));
		pay.smsOrder(activity, "12345678", listener, "1234567890123456");
		assertEquals(PurchaseCode.NOT_PAID, nextCode());
	}

	@Test
	public void secondRequestWhileOneRunsThrows() throws Exception
	{
		CountDownLatch hold = new CountDownLatch(1);
		// Occupies the response thread so the init request cannot finish, keeping the lock held
		// during the next two calls. The 5 s wait limits the hang if the test fails before
		// countDown.
		pay.responseHandler.post(() -> {
			try
			{
				hold.await(5, TimeUnit.SECONDS);
			}
			catch (InterruptedException ignored)
			{
			}
		});
		pay.setAppInfo("app", "key");
		pay.smsInit(activity, listener);
		Exception order = assertThrows(Exception.class, () -> pay.smsOrder(activity, "12345678", listener));
		Exception init = assertThrows(Exception.class, () -> pay.smsInit(activity, listener));
		assertTrue(order.getMessage().startsWith("Another request"));
		assertTrue(init.getMessage().startsWith("Another request"));

		// Frees the response thread, so init can finish and orderWhenFree gets through.
		hold.countDown();
		orderWhenFree("12345678", null);
		assertEquals(PurchaseCode.NOT_PAID, nextCode());
	}

	// Init tells no listener; retry while its request still holds the lock.
	private void orderWhenFree(String paycode, String userData) throws Exception
	{
		// Makes up to 501 tries 10 ms apart, about 5 s in all. Any other error, or the error from
		// the last try, is rethrown.
		for (int i = 0;; i++)
		{
			try
			{
				pay.smsOrder(activity, paycode, listener, userData);
				return;
			}
			catch (Exception e)
			{
				if (i == 500 || !e.getMessage().startsWith("Another request"))
				{
					throw e;
				}
				Thread.sleep(10);
			}
		}
	}

	private int nextCode() throws InterruptedException
	{
		// A null after 5 s means the listener was never called, and the assertion fails with this
		// message.
		Integer code = codes.poll(5, TimeUnit.SECONDS);
		assertNotNull("no onBillingFinish", code);
		return code;
	}

	private static Field field(String name) throws NoSuchFieldException
	{
		// getDeclaredField finds only fields declared in SMSPaycode itself, not inherited ones.
		Field f = SMSPaycode.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}
