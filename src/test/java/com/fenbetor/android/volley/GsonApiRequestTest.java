/*
 * Tests run the request layer against a real HTTP server on a loopback port that the system picks.
 * setUp points the app config's base URL at that server, stores an authorization value, and
 * records each token the app interface receives. Each test sets the status and body the server
 * will answer with. The server handler stores the path, raw query, method, Authorization and
 * Content-Type headers and body of the last request in a map, because it runs on the server's own
 * thread. send and task then poll for up to ten seconds, idling the Robolectric main looper so
 * that callbacks posted there can run.
 */
package com.fenbetor.android.volley;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.base.ResultCallback;
import com.fenbetor.android.config.AppConfig;
import com.fenbetor.android.http.CallbackHandler;
import com.fenbetor.android.http.HttpTask;
import com.fenbetor.android.http.ResponseCallback;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserTokenInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base library's request path: GsonApiRequest through a real RequestQueue to a local server, the reply
 * parsed into ResponseEntity and handed to a JsonResponseCallback; and its older path, HttpTask as
 * BaseActivity.requestData and BaseFragment.sendRequest run it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GsonApiRequestTest.App.class)
public class GsonApiRequestTest {

	/**
	 * Test application whose error handler appends every response it receives to a static list;
	 * setUp clears the list before each test.
	 */
	public static class App extends BaseApplication {
		static final List<ResponseEntity> handled = new ArrayList<>();

		@Override
		public void onCreate() {
			super.onCreate();
			setErrorHandler(new ErrorHandler() {
				@Override
				public void handle(ResponseEntity response) {
					handled.add(response);
				}
			});
		}
	}

	/**
	 * status and reply are read by the server thread when a request arrives, so a test must set
	 * both before it sends anything.
	 */
	private HttpServer server;
	private int status;
	private String reply;
	/**
	 * Written on the server thread and read on the test thread, hence the synchronized map; each
	 * request overwrites the entries of the one before.
	 */
	private final Map<String, String> seen = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * Every token the app hands to its ResultCallback, in the order received.
	 */
	private final List<String> tokens = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through getAddress when
		// the base URL is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			seen.put("path", exchange.getRequestURI().getPath());
			seen.put("query", exchange.getRequestURI().getRawQuery());
			seen.put("method", exchange.getRequestMethod());
			// String.valueOf turns a missing header into the text "null", so the map never holds a
			// null value.
			seen.put("auth", String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
			seen.put("type", String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Copies the request body in 1 KB chunks until read returns -1 or 0, then stores the
			// whole body as UTF-8 text.
			for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			seen.put("body", body.toString("UTF-8"));
			byte[] out = reply.getBytes("UTF-8");
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			// Every reply carries a new Authorization header; the post test expects it to reach
			// the app interface as a token.
			exchange.getResponseHeaders().add("Authorization", "fresh-token");
			// The declared length is the byte count of the UTF-8 reply, so the client reads
			// exactly that body.
			exchange.sendResponseHeaders(status, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		// The base URL ends in a slash, so relative paths such as "user/login" are appended to it
		// unchanged.
		final String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The static config is replaced before each test, so every URL built from getBaseUrl
		// points at this test's server.
		BaseApplication.appConfig = new AppConfig() {
			@Override
			public String getBaseUrl() {
				return base;
			}

			@Override
			public boolean isValid(Object obj) {
				return true;
			}
		};
		// The post test expects this value to appear in the request's Authorization header.
		BaseApplication.authorization = "old-token";
		BaseApplication.getInstance().setAppInterface(new ResultCallback() {
			@Override
			public void onResult(String token) {
				tokens.add(token);
			}
		});
		// handled is static and outlives a single test; clearing it here keeps its size counting
		// only the current test's responses.
		App.handled.clear();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Sends the request and runs the main looper until the callback has an answer. */
	private Object[] send(GsonApiRequest<?> request, final boolean[] done, final Object[] result) throws InterruptedException {
		BaseApplication.getInstance().addToRequestQueue(request, true);
		// Polls every 20 ms for at most ten seconds; idling the main looper runs the delivery
		// posted there, and without it done would never become true. The assert fails the test on
		// timeout.
		long end = System.currentTimeMillis() + 10000;
		while (!done[0] && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer", done[0]);
		return result;
	}

	/**
	 * The callback stores the entity on success, or the error on failure, and then sets done.
	 * onError calls super first so the base handling still runs, such as the toast the
	 * server-error test checks.
	 */
	private JsonResponseCallback<ResponseEntity> callback(final boolean[] done, final Object[] result) {
		return new JsonResponseCallback<ResponseEntity>(RuntimeEnvironment.getApplication()) {
			@Override
			public void onSuccess(ResponseEntity response) {
				result[0] = response;
				done[0] = true;
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				result[0] = error;
				done[0] = true;
			}
		};
	}

	/** Runs an HttpTask as BaseActivity.requestData does; gives the reply its callback heard, or "fail". */
	private String task(int method, String path, String... params) throws InterruptedException {
		// A one-element array lets the anonymous callback write the answer; null means nothing has
		// been heard yet.
		final String[] heard = {null};
		ResponseCallback callback = new ResponseCallback() {
			public void connect() {
			}

			public void success(String msg) {
				heard[0] = msg;
			}

			public void fail() {
				heard[0] = "fail";
			}

			public void netError() {
				heard[0] = "netError";
			}

			public void netTimeout() {
				heard[0] = "netTimeout";
			}
		};
		// The URL is the base plus the path. The cast hands the strings to execute as the argument
		// array itself.
		new HttpTask(RuntimeEnvironment.getApplication(), new CallbackHandler(RuntimeEnvironment.getApplication(), callback),
				BaseApplication.appConfig.getBaseUrl() + path, method).execute((Object[]) params);
		// Same polling as send, but it returns null on timeout instead of failing, so the caller's
		// assertEquals reports what was missing.
		long end = System.currentTimeMillis() + 10000;
		while (heard[0] == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return heard[0];
	}

	@Test
	public void httpTaskGetSendsItsParamsAsTheQuery() throws Exception {
		status = 200;
		reply = "{\"returnCode\":1}";
		// With method 1 the callback hears the body unchanged, and the two params arrive as the
		// query joined by "&".
		assertEquals(reply, task(1, "user/find", "name=a", "page=2"));
		assertEquals("/user/find", seen.get("path"));
		assertEquals("name=a&page=2", seen.get("query"));
	}

	@Test
	public void httpTaskRequestsRefusedByTheServerLeaveNoConnectionHeld() throws Exception {
		status = 404;
		reply = "{}";
		// Method codes 1, 2, 3 and 10 each run twice against a 404 reply; every run must end in
		// fail.
		for (int method : new int[] {1, 1, 2, 2, 3, 3, 10, 10}) {
			assertEquals("fail", task(method, "nowhere", "a=b"));
		}
		// A successful call made after the eight refused ones must still get its answer within the
		// ten-second wait.
		status = 200;
		reply = "{\"returnCode\":1}";
		assertEquals(reply, task(2, "user/auth/getNumbers", "a=b"));
	}

	@Test
	public void postSendsJsonWithVersionAndTokenAndParsesTheEntity() throws Exception {
		status = 200;
		reply = "{\"returnCode\":1,\"returnMsg\":\"ok\",\"data\":{\"token\":\"t1\",\"user\":{\"nickname\":\"Ann\",\"userid\":7}}}";
		boolean[] done = {false};
		Object[] result = {null};
		GsonApiRequest<ResponseEntity> request = new GsonApiRequest<>("user/login", callback(done, result));
		// Gives the parser the type for the data field, so getData returns a UserTokenInfo instead
		// of a generic JSON tree.
		request.setEntityType(new TypeToken<UserTokenInfo>() {}.getType());
		Map<String, String> params = new HashMap<>();
		params.put("phone", "13800000000");
		request.setParams(params);
		send(request, done, result);

		assertEquals("/user/login", seen.get("path"));
		// The version query is sent even though the params travel in the JSON body.
		assertEquals("v=1.0.0&s=1.0.0", seen.get("query"));
		assertEquals("POST", seen.get("method"));
		assertEquals("old-token", seen.get("auth"));
		assertTrue(seen.get("type").startsWith("application/json"));
		JsonObject body = JsonParser.parseString(seen.get("body")).getAsJsonObject();
		assertEquals("13800000000", body.get("phone").getAsString());

		ResponseEntity response = (ResponseEntity) result[0];
		assertTrue(response.isSuccess());
		UserTokenInfo info = (UserTokenInfo) response.getData();
		assertEquals("t1", info.getToken());
		assertEquals("Ann", info.getUser().getNickname());
		assertEquals(Long.valueOf(7), info.getUser().getUserid());
		// The server's fresh-token reaches the app interface exactly once after the reply.
		assertEquals(Collections.singletonList("fresh-token"), tokens);
		// The test app's error handler receives this successful entity as well, once.
		assertEquals(1, App.handled.size());
	}

	@Test
	public void getAppendsParamsToTheVersionQuery() throws Exception {
		status = 200;
		reply = "{\"returnCode\":1,\"data\":[1,2]}";
		boolean[] done = {false};
		Object[] result = {null};
		GsonApiRequest<ResponseEntity> request = new GsonApiRequest<>(Request.Method.GET, "user/find", callback(done, result));
		Map<String, String> params = new HashMap<>();
		params.put("name", "a b");
		request.setParams(params);
		send(request, done, result);

		assertEquals("GET", seen.get("method"));
		// The space in "a b" is form-encoded as "+", and the params follow the version pair in the
		// query.
		assertEquals("v=1.0.0&s=1.0.0&name=a+b", seen.get("query"));
		// A JSON array in data comes back through getList, here holding 2 items.
		assertEquals(2, ((ResponseEntity) result[0]).getList().size());
	}

	@Test
	public void expiredSessionReplyGoesToTheErrorHandlerUnlessNoLoginIsNeeded() throws Exception {
		status = 200;
		reply = "{\"returnCode\":1002,\"returnMsg\":\"please log in\"}";
		boolean[] done = {false};
		Object[] result = {null};
		// Return code 1002 goes to the error handler, and the callback still receives the entity
		// as a failed one.
		send(new GsonApiRequest<ResponseEntity>("user/info/get", callback(done, result)), done, result);
		assertEquals(1002, App.handled.get(0).getReturnCode());
		assertFalse(((ResponseEntity) result[0]).isSuccess());

		// The same done and result arrays are reused, so done is reset before the second send.
		done[0] = false;
		JsonResponseCallback<ResponseEntity> login = callback(done, result);
		// With setNeedLogin(false), the same 1002 reply skips the error handler (its count stays
		// 1) and reaches only the callback.
		login.setNeedLogin(false);
		send(new GsonApiRequest<ResponseEntity>("user/login", login), done, result);
		assertEquals(1, App.handled.size());
		assertEquals("please log in", ((ResponseEntity) result[0]).getMessage());
	}

	@Test
	public void brokenReplyIsAFailedEntity() throws Exception {
		status = 200;
		reply = "<html>gateway</html>";
		boolean[] done = {false};
		Object[] result = {null};
		// A non-JSON body with status 200 reaches onSuccess as an unsuccessful entity with a fixed
		// message, not onError.
		send(new GsonApiRequest<ResponseEntity>("user/info/get", callback(done, result)), done, result);
		ResponseEntity response = (ResponseEntity) result[0];
		assertFalse(response.isSuccess());
		assertEquals("网络请求异常,请稍后再试!", response.getMessage());
	}

	@Test
	public void serverErrorReachesOnErrorWithAMessage() throws Exception {
		status = 500;
		reply = "{}";
		boolean[] done = {false};
		Object[] result = {null};
		// Status 500 arrives in onError as a ServerError, and the base onError shows a toast.
		send(new GsonApiRequest<ResponseEntity>("user/info/get", callback(done, result)), done, result);
		assertNotNull(result[0]);
		assertTrue(result[0] instanceof ServerError);
		assertEquals("服务器异常,请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void disabledCallbackHearsNothing() throws Exception {
		status = 200;
		reply = "{\"returnCode\":1}";
		final boolean[] done = {false};
		Object[] result = {null};
		JsonResponseCallback<ResponseEntity> cb = callback(done, result);
		cb.setEnabled(false);
		GsonApiRequest<ResponseEntity> request = new GsonApiRequest<>("user/info/get", cb);
		// The request is queued directly because send would fail on its own assert, since a
		// disabled callback never sets done.
		BaseApplication.getInstance().addToRequestQueue(request, true);
		long end = System.currentTimeMillis() + 10000;
		// First waits without idling the looper until the server has seen the request. Then it
		// idles for 500 ms so any delivery would have had time to run.
		while (seen.get("path") == null && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		end = System.currentTimeMillis() + 500;
		while (System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("/user/info/get", seen.get("path"));
		assertFalse(done[0]);
	}
}
