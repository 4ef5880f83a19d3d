/*
 * Robolectric tests of the payment cashier screen. Before each test, the class signs in, saves an
 * order and gets a payment number over plain HTTP from the server, then registers a PayMan
 * listener that collects payment results. Each test opens the cashier through PayMan.pay, finds
 * views by their visible text, picks a channel and confirms, then polls the main looper until a
 * result or a newly started screen appears. One test then reads the charge back from the server
 * over HTTP.
 */
package com.fenbetor.ylzpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.ylzpay.activity.YlzpayActivity;
import com.fenbetor.ylzpay.bean.RespBean;
import com.fenbetor.ylzpay.utils.PayMan;
import com.fenbetor.ylzpayment.sdk.activity.PayActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import testsupport.Backend;

/**
 * The cashier against the back-end stand-in, opened as PayHelper does: PayMan.pay with a payment
 * number the stand-in issued for a saved order (2 x 15.80 at shop 2001).
 */
@RunWith(RobolectricTestRunner.class)
public class CashierTest {
	private static BackendServer server;
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty list.
	 */
	private final List<RespBean> results = new ArrayList<>();
	private String chargeNo;

	@BeforeClass
	public static void startServer() {
		// The sandbox's one server: the cashier's address (Url.BASE_URL) is read once per sandbox.
		server = Backend.server();
	}

	@Before
	public void issuePaymentNumber() throws Exception {
		JsonObject login = new JsonObject();
		login.addProperty("username", "13800000001");
		login.addProperty("password", "123456");
		// The login reply's data.token is sent below as the raw Authorization header.
		String token = post("user/login", login, null).getAsJsonObject("data").get("token").getAsString();
		// Two units of item 4001 at shop 2001; at 15.80 each this is the 31.60 the screens show.
		JsonObject order = JsonParser.parseString(
				"{\"drugstoreInfoId\":2001,\"medicines\":[{\"shopMedicineId\":4001,\"number\":2}]}").getAsJsonObject();
		long orderId = post("user/order/save", order, token).getAsJsonObject("data").get("orderId").getAsLong();
		JsonObject payment = new JsonObject();
		payment.addProperty("orderId", orderId);
		chargeNo = post("user/order/payment/get", payment, token).getAsJsonObject("data").get("paymentNo").getAsString();
		// PayMan is a shared instance, so each test sets a new listener that writes into its own
		// results list.
		PayMan.getInstance().setPayResule(new PayMan.PayResuleListener() {
			@Override
			public void payResp(RespBean bean) {
				results.add(bean);
			}
		});
	}

	@Test
	public void showsTheChargeAndChannels() throws Exception {
		final YlzpayActivity cashier = openCashier();
		List<String> texts = texts(cashier.getWindow().getDecorView());
		// 2 × 15.80 = 31.60 appears both on the confirm button and as the amount; on failure the
		// message prints every visible text.
		assertTrue(texts.toString(), texts.contains("确认支付 ¥ 31.60"));
		assertTrue(texts.contains("¥ 31.60"));
		assertTrue(texts.contains("支付宝"));
		assertTrue(texts.contains("微信支付"));
		assertTrue(texts.contains("健康通"));
	}

	@Test
	public void alipayPaymentEndsUnpaid() throws Exception {
		final YlzpayActivity cashier = openCashier();
		pay(cashier, "支付宝");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		RespBean result = results.get(0);
		// This channel returns result code 6001, not a success, and shows a toast.
		assertEquals(6001, result.getErrCode());
		assertFalse(result.isSuccess());
		assertEquals("支付宝支付", result.getMethod());
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		// The cashier stays open so the user can choose again.
		assertFalse(cashier.isFinishing());
		// The server still reports the charge's chargeStat as "1".
		assertEquals("1", get("cashier/info?chargeNo=" + chargeNo).getAsJsonObject("result")
				.getAsJsonObject("charge").get("chargeStat").getAsString());
	}

	@Test
	public void walletPayScreenReportsTheRefusal() throws Exception {
		final YlzpayActivity cashier = openCashier();
		// This channel starts the SDK's PayActivity instead of reporting straight back.
		pay(cashier, "健康通");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// peekNextStartedActivity leaves the intent in place, so getNextStartedActivity
				// below still returns it.
				return shadowOf(cashier).peekNextStartedActivity() != null;
			}
		});
		Intent wallet = shadowOf(cashier).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), wallet.getComponent().getClassName());
		final PayActivity payScreen = Robolectric.buildActivity(PayActivity.class, wallet).setup().get();
		assertTrue(texts(payScreen.getWindow().getDecorView()).contains("¥ 31.60"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for both the result and the pay screen finishing.
				return !results.isEmpty() && payScreen.isFinishing();
			}
		});
		RespBean result = results.get(0);
		// The refusal comes back as code 6006 together with the server's message.
		assertEquals(6006, result.getErrCode());
		assertFalse(result.isSuccess());
		assertEquals("下单失败", result.getMessage());
		assertEquals("健康通支付", result.getMethod());
	}

	private YlzpayActivity openCashier() throws Exception {
		// The host is only created, not set up, because it is needed only as the context the
		// cashier is started from.
		YlzpayActivity host = Robolectric.buildActivity(YlzpayActivity.class).get();
		PayMan.getInstance().pay(host, chargeNo, true, null);
		// PayMan.pay starts the cashier with an intent, which Robolectric records; the test builds
		// the screen from that recorded intent.
		final YlzpayActivity cashier = Robolectric.buildActivity(YlzpayActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		// The channels appear only after the cashier has loaded the charge, so the test waits for
		// one channel label.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return texts(cashier.getWindow().getDecorView()).contains("支付宝");
			}
		});
		return cashier;
	}

	/** Picks the channel row and presses the submit button. */
	private void pay(YlzpayActivity cashier, String channel) throws Exception {
		View root = cashier.getWindow().getDecorView();
		((View) find(root, channel).getParent().getParent()).performClick();
		find(root, "确认支付 ¥ 31.60").performClick();
	}

	/**
	 * Searches depth-first and returns the first TextView whose text matches exactly, hidden or
	 * not; returns null when none matches.
	 */
	private static TextView find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the text of shown TextViews only, in depth-first order, so the asserts see what is
	 * on screen.
	 */
	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view instanceof TextView && view.isShown()) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** Runs the main looper until the condition holds (the screens talk to the server on worker threads). */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// A limit of 10 s; each pass runs pending main-thread work before testing the condition,
		// then sleeps 20 ms to give worker threads time.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// Past the limit this fails the test with "timed out".
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Posts the body as UTF-8 JSON; the token goes in Authorization only when one is given, as
	 * with the login call.
	 */
	private static JsonObject post(String path, JsonObject body, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(c);
	}

	private static JsonObject get(String path) throws Exception {
		return read((HttpURLConnection) new URL(server.baseUrl() + path).openConnection());
	}

	private static JsonObject read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies until read returns -1 at the end of the stream, then parses the whole body as
			// UTF-8 JSON.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return JsonParser.parseString(out.toString("UTF-8")).getAsJsonObject();
		}
	}
}
