/*
 * Sends an HTTP request through Volley with an optional JSON body, adds the app's headers on each
 * send, and parses the reply into a ResponseEntity with Gson. A caller builds it with one object
 * that acts as both the success and the error listener. The caller then calls setParams or
 * setBody, and optionally setEntityType, before adding the request to a RequestQueue. Volley reads
 * getUrl, getHeaders and getBody, runs parseNetworkResponse on a worker thread, and then calls
 * deliverResponse or deliverError. Parse failures and delivered errors both delete this request's
 * cache entry through removeFromCache.
 */
package com.fenbetor.android.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.adapter.DateTypeAdapter;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GsonApiRequest<T> extends Request<T> {

	private final Gson gson;

	private final Response.Listener<T> listener;
	private final Response.ErrorListener errorListener;

	private String url;

	private String body;
	/**
	 * Target type for the reply's entity field; null leaves it as Gson's untyped maps, lists and
	 * numbers.
	 */
	private Type entityType = null;

	private Map<String, String> headers;

	private Map<String, String> params;

	private Boolean shouldCache = true;

	/**
	 * Tag for the debug log line that prints the URL and the raw reply body.
	 */
	private final String logTag = "接口";

	/**
	 * Decides what setParams and setBody do: GET params go into the URL, and POST params or bodies
	 * become JSON.
	 */
	private int method = Method.GET;
	@Override
	public String getUrl() {

		// Returns this field so that query strings added by setParams reach the network; the
		// superclass copy keeps the URL given at construction.
		return url != null ? url : super.getUrl();
	}
	
	@Override
	public String getOriginUrl(){
		return this.url;
	}

	/**
	 * The listener must implement both Response.Listener and Response.ErrorListener, or the casts
	 * throw ClassCastException; a relative url is resolved through BaseApplication.getAbsoluteUrl,
	 * and this Gson has no Date adapter.
	 */
	public GsonApiRequest(int method, String url, Object listener) {
		super(method,BaseApplication.getAbsoluteUrl(url), (Response.ErrorListener) listener);
		this.listener = (Response.Listener<T>) listener;
		this.errorListener = (Response.ErrorListener) listener;
		this.gson = new GsonBuilder().create();
		this.method = method;

		this.url = BaseApplication.getAbsoluteUrl(url);
	}

	/**
	 * Same as above, except that the url is used as is when isAbsoluteUrl is true, and Gson reads
	 * Date fields with DateTypeAdapter.
	 */
	public GsonApiRequest(int method, String url, Object listener,
			boolean isAbsoluteUrl) {
		super(method, isAbsoluteUrl ? url : BaseApplication
				.getAbsoluteUrl(url), (Response.ErrorListener) listener);
		this.url = isAbsoluteUrl ? url : BaseApplication.getAbsoluteUrl(url);

		this.listener = (Response.Listener<T>) listener;
		this.errorListener = (Response.ErrorListener) listener;
		this.gson = new GsonBuilder().registerTypeAdapter(Date.class,new DateTypeAdapter()).create();
		this.method = method;

	}

	/**
	 * Defaults to POST, so setParams and setBody produce a JSON body.
	 */
	public GsonApiRequest(String url, Object listener) {
		this(Method.POST, url, listener);
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			// Cookie and token headers are handled before the body, so they are stored even if the
			// body later fails to parse.
			if (BaseApplication.appConfig.isSessionCookieEnabled())
				BaseApplication.checkSessionCookie(response.headers);
			if (response.headers.containsKey("Authorization")
					&& response.headers.get("Authorization") != null) {
				BaseApplication.getInstance().setToken(
						response.headers.get("Authorization"));
			}
			
			// The charset comes from the Content-Type header, with Volley's default when it is
			// absent; an unknown charset name throws UnsupportedEncodingException, which is
			// handled at the bottom.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Log.d(logTag, url + "\n" + json);
			ResponseEntity<T> entity;
			boolean parseFailed = false;
			// Without entityType, the inner entity stays in Gson's generic form. With it, the
			// entity is read as a JsonElement, and its toString() is parsed again into entityType.
			if(this.entityType == null){
				try{
					entity = (ResponseEntity<T>) gson.fromJson(json,
							new TypeToken<ResponseEntity>() {
							}.getType());
				}catch(Exception e){
					e.printStackTrace();
					// A parse error becomes a success response carrying success=false and a user
					// message, so the success listener, not the error listener, sees it.
					parseFailed = true;
					entity = new ResponseEntity<T>();
					entity.setSuccess(false);
					entity.setMessage("网络请求异常,请稍后再试!");
					this.removeFromCache();
				}
				
			} else {
				try {
				 entity = (ResponseEntity<T>) gson.fromJson(json,
						new TypeToken<ResponseEntity<JsonElement>>() {
						}.getType());
				// A null entity field skips the second parse and stays null.
				if (entity.getEntity() != null) {
					JsonElement jsObj = (JsonElement) entity
							.getEntity();
					T entityObj = gson.fromJson(jsObj.toString(),
							entityType);
					entity.setEntity(entityObj);
				}} catch (Exception e) {
					e.printStackTrace();
					parseFailed = true;
					entity = new ResponseEntity<T>();
					entity.setSuccess(false);
					entity.setMessage("网络请求异常,请稍后再试!");
					this.removeFromCache();
				}
			}
			
			// With shouldCache, the server's cache headers apply. Otherwise a fixed entry of 3
			// minutes soft and 24 hours hard is used. A body that failed to parse is not cached.
			return (Response) Response
					.success(entity,
							parseFailed ? null : shouldCache ? HttpHeaderParser
									.parseCacheHeaders(response)
									: buildCacheEntry(response));
		} catch (UnsupportedEncodingException e) {
			// Only an unsupported charset becomes a Volley error; parse failures were handled
			// above.
			return Response.error(new ParseError(e));
		}

	}

	@Override
	protected void deliverResponse(T response) {
		if (listener != null)
			listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Notifies the listener first, then deletes any cache entry stored under this request's
		// cache key.
		if (errorListener != null)
			errorListener.onErrorResponse(error);
		removeFromCache();
	}

	/**
	 * Writes into the headers field, so it must run after getHeaders has created that map; if it
	 * is called first, headers is null and putAll throws NullPointerException.
	 */
	public void addAuthorizationHeader() throws AuthFailureError {
		if (BaseApplication.authorization != null) {
			Map<String, String> newHead = new HashMap<String, String>();
			newHead.put("Authorization", BaseApplication.authorization);
			headers.putAll(newHead);
		}
	}

	@Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
		// The given policy is ignored: every request gets a 10 second timeout with Volley's
		// default retry count and backoff.
		super.setRetryPolicy(new DefaultRetryPolicy(10 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return this;
	}

	@Override
	public String getBodyContentType() {
		return "application/json; charset=utf-8";
	}

	@Override
	public byte[] getBody() {
		try {
			// A null body means no body is sent; otherwise this is the JSON text from setParams or
			// setBody, encoded as UTF-8.
			return body == null ? null : body.getBytes("utf-8");
		} catch (UnsupportedEncodingException uee) {
			VolleyLog.wtf(
					"Unsupported Encoding while trying to get the bytes of %s using %s",
					body,
					"utf-8");
			return null;
		}
	}


	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		if (headers == null)
			headers = super.getHeaders();
		// Volley's default header map is an immutable empty map, so it is replaced with a HashMap
		// that can take the puts below.
		if (headers == null || headers.equals(Collections.emptyMap())) {
			headers = new HashMap<String, String>();
		}

		// These puts repeat on every call and overwrite earlier values, so changed config or a new
		// token is picked up on the next call.
		headers.put("Content-Type", getBodyContentType());
		headers.put("User-Agent", System.getProperty("http.agent"));
		headers.put(BaseApplication.appConfig.getCustomHeaderName(),
				BaseApplication.appConfig.getCustomHeaderValue());
		headers.put("DeviceId",
				BaseApplication.appConfig.getDeviceId());
		headers.put("Version",
				BaseApplication.appConfig.getVersion());
		if (BaseApplication.appConfig.isSessionCookieEnabled())
			BaseApplication.addSessionCookie(headers);
		if (BaseApplication.appConfig.isAuthorizationEnabled())
			addAuthorizationHeader();

		return headers;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params != null ? params : super.getParams();
	}

	/**
	 * Merges into the params already held. For GET, every accumulated param is URL-encoded onto
	 * url, so {a=1, b="x y"} appends "&a=1&b=x+y" to a url that has a query ("?a=1&b=x+y" to one without). Keys are not encoded, order follows HashMap,
	 * and a null value throws NullPointerException.
	 */
	public void setParams(Map<String, String> params) {
		if (this.params == null)
			this.params = new HashMap<String, String>();
		this.params.putAll(params);
		// Each call rebuilds the query from all accumulated params and appends it again:
		// setParams({a=1}) then setParams({b=2}) on "/x" give "/x?a=1" and then "/x?a=1&a=1&b=2",
		// in HashMap order.
		if (method == Method.GET) {
			StringBuffer paramUrl = new StringBuffer();
			int i = 0;
			for (String key : this.params.keySet()) {
				// Only the first pair gets "?", and only when url has none; every other pair gets
				// "&".
				if (i == 0 && this.url.indexOf("?") == -1) {
					paramUrl.append("?");
				} else {
					paramUrl.append("&");
				}
				try {
					paramUrl.append(key)
							.append("=")
							.append(URLEncoder.encode(this.params.get(key)
									.toString(), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i++;
			}
			this.url += paramUrl;
		} else if (method == Method.POST) {
			// Replaces any body from setBody with the JSON of all accumulated params; methods
			// other than GET and POST change neither url nor body.
			this.body = gson.toJson(this.params);
		}
	}

	public void setBody(Object value) {

		// Ignored unless the method is POST; a later setParams call replaces this body.
		if (method == Method.POST) {
			this.body = gson.toJson(value);
		}

	}

	public void removeFromCache() {
		Field queueField;
		try {
			// Reads Volley's private mRequestQueue field from the direct superclass, which finds
			// it only when the runtime class is GsonApiRequest itself; a missing field or an
			// access error is printed and skipped.
			queueField = this.getClass().getSuperclass()
					.getDeclaredField("mRequestQueue");
			queueField.setAccessible(true);
			RequestQueue queue = (RequestQueue) queueField.get(this);
			// Before the request is added to a queue, the field is null and nothing is removed.
			if (queue != null && queue.getCache() != null) {
				if (queue.getCache().get(this.getCacheKey()) != null) {
					queue.getCache().remove(this.getCacheKey());
				}
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ignores the server's cache headers and fixes expiry from now: with now = 1,000,000 ms,
	 * softTtl is 1,180,000 and ttl is 87,400,000.
	 */
	private Cache.Entry buildCacheEntry(NetworkResponse response) {
		long softExpire = 0L;
		long ttl = 0L;
		long now = System.currentTimeMillis();

		Map<String, String> headers = response.headers;
		long serverDate = 0L;
		String serverEtag = null;
		String headerValue;

		headerValue = headers.get("Date");
		if (headerValue != null) {
			serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
		}

		// The ETag is kept so that Volley can revalidate the entry with If-None-Match once softTtl
		// has passed.
		serverEtag = headers.get("ETag");

		final long cacheHitButRefreshed = 3 * 60 * 1000; // in 3 minutes cache
															// will be hit, but
															// also refreshed on
															// background
		final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache
														// entry expires
														// completely
		softExpire = now + cacheHitButRefreshed;
		ttl = now + cacheExpired;

		Cache.Entry entry = new Cache.Entry();
		entry.data = response.data;
		entry.etag = serverEtag;
		entry.softTtl = softExpire;
		entry.ttl = ttl;
		entry.serverDate = serverDate;
		entry.responseHeaders = headers;

		return entry;
	}

	public void setEntityType(Type entityType) {
		// Read in parseNetworkResponse, so it must be set before the request is queued.
		this.entityType = entityType;
	}
}
