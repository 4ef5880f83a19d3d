/*
 * Uploads a multipart POST body through Volley and parses the reply into a ResponseEntity the same
 * way the JSON request class does. Parts come from lists of file and image entries,
 * JSON-serialized objects and plain form fields. Image parts are read and compressed in memory
 * through BitmapUtil before they are sent. The multipart entity is built once, on the first call
 * to getBodyContentType or getBody, and then reused, so every part must be added before the
 * request is queued. Reading the content type and the body from that same entity keeps the
 * boundary in the header equal to the one in the body.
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
import com.fenbetor.android.utils.BitmapUtil;
import com.fenbetor.android.utils.MimeTypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class GsonMultipartRequest<T> extends Request<T> {
	private final Gson gson;

	private final Response.Listener<T> listener;
	private final Response.ErrorListener errorListener;

	private String url;

	private Map<String, String> headers;

	private Map<String, String> params;

	private Boolean shouldCache = true;

	/**
	 * Built lazily and then cached; it holds the multipart boundary shared by header and body.
	 */
	private HttpEntity entity;
	private Type entityType = null;

	/**
	 * Each of these lists holds maps from part name to content, and only the first entry of each
	 * map is read.
	 */
	private List<HashMap<String, Object>> jsonParts = new ArrayList<HashMap<String, Object>>();

	private List<HashMap<String, File>> files = new ArrayList<HashMap<String, File>>();

	private List<HashMap<String, String>> filePaths = new ArrayList<HashMap<String, String>>();
	
	
	/**
	 * Paths added through addImagePaths; each image is compressed before upload rather than sent
	 * as the raw file.
	 */
	private List<HashMap<String, String>> imagePaths = new ArrayList<HashMap<String, String>>();
	
	private List<HashMap<String, File>> imageFiles = new ArrayList<HashMap<String, File>>();

	/**
	 * Sent as plain text parts after all other parts; null means none.
	 */
	private Map<String, String> formFields;

	private final String logTag = "接口";

	@Override
	public String getUrl() {
		return url != null ? url : super.getUrl();
	}
	
	@Override
	public String getOriginUrl(){
		return this.url;
	}
	
	/**
	 * Always POST; the listener must implement both Response.Listener and Response.ErrorListener,
	 * and the url is resolved through BaseApplication.getAbsoluteUrl.
	 */
	public GsonMultipartRequest(String url, Object listener) {
		super(Method.POST,BaseApplication.getAbsoluteUrl(url),(Response.ErrorListener) listener);

		this.listener = (Response.Listener<T>) listener;
		this.errorListener = (Response.ErrorListener) listener;
		this.gson = new GsonBuilder().create();
		this.url = BaseApplication.getAbsoluteUrl(url);
	}

	public void addImagePaths(List<HashMap<String, String>> paths) {
		// Appends, so several calls add up; this must happen before the body is built.
		this.imagePaths.addAll(paths);
	}
	/**
	 * 构造请求的数据
	 * @return
	 */
	private HttpEntity buildMultipartEntity() {

		// Parts are added in a fixed order: files, file paths, image files, image paths, JSON
		// parts, then form fields.
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();

		for (HashMap<String, File> item : files) {
			// An empty map throws ArrayIndexOutOfBoundsException here; a map with several entries
			// contributes only its first, with key and value taken from the same iteration order.
			File file = (File) item.values().toArray()[0];
			// A file that does not exist is skipped without error, and the upload goes on without
			// that part.
			if (file.exists()) {
				String fileName = file.getName();
				// The MIME type is looked up from the file name, and that name is sent as the
				// part's filename.
				builder.addPart(
						item.keySet().toArray()[0].toString(),
						new FileBody(file, ContentType.create(MimeTypeUtil
								.getMimeType(fileName)), fileName));
			}
		}

		for (HashMap<String, String> item : filePaths) {
			File file = new File(item.values().toArray()[0].toString());
			if (file.exists()) {
				String fileName = file.getName();
				builder.addPart(
						item.keySet().toArray()[0].toString(),
						new FileBody(file, ContentType.create(MimeTypeUtil
								.getMimeType(fileName)), fileName));
			}
		}
		
		for (HashMap<String, File> imageItem : imageFiles) {
			File file = (File) imageItem.values().toArray()[0];
			if (file.exists()) {
				// The image is compressed into a byte array using maxWidth, maxHeight and quality,
				// and sent under its original file name.
				ByteArrayBody imgBody = new ByteArrayBody(
						BitmapUtil.compressImageFile(file.getPath(), maxWidth, maxHeight, quality),
						file.getName().toString());
				builder.addPart(imageItem.keySet().toArray()[0].toString(),
						imgBody);
			}
		}
		
		for (HashMap<String, String> item : imagePaths) {
			String filename = item.values().toArray()[0].toString();
			File file = new File(filename);
			if (file.exists()) {
				ByteArrayBody imgBody = new ByteArrayBody(
						BitmapUtil.compressImageFile(filename, maxWidth, maxHeight, quality),
						file.getName().toString());
				builder.addPart(item.keySet().toArray()[0].toString(),
						imgBody);
			}
		}

		ContentType contentType = ContentType.create("text/plain", "UTF-8");
		// Each value is sent as its Gson JSON text, so the String abc goes out as "abc" with
		// quotes and a map goes out as a JSON object.
		for (HashMap<String, Object> item : jsonParts) {
			builder.addPart(item.keySet().toArray()[0].toString(),
					new StringBody(gson.toJson(item.values().toArray()[0]),
							contentType));
		}

		if (formFields != null) {
			for (Map.Entry<String, String> item : formFields.entrySet()) {
				// Form field values go out exactly as given, with no JSON encoding.
				builder.addPart(item.getKey(),
						new StringBody(item.getValue(), contentType));
			}
		}
		// Sets UTF-8 for the multipart headers, such as part names and file names.
		builder.setCharset(Charset.forName("UTF-8"));

		entity = builder.build();
		return entity;
	}
	
	
	/**
	 * Passed to BitmapUtil.compressImageFile for every image part; changing them after the body is
	 * built has no effect.
	 */
	private float maxWidth = 480;
	private float maxHeight = 800;
	private int quality = 60;

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		try {
			if (BaseApplication.appConfig.isSessionCookieEnabled())
				BaseApplication.checkSessionCookie(response.headers);
			if (response.headers.containsKey("Authorization")
					&& response.headers.get("Authorization") != null) {
				BaseApplication.getInstance().setToken(
						response.headers.get("Authorization"));
			}
			
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Log.d(logTag, url + "\n" + json);
			ResponseEntity<T> entity;
			boolean parseFailed = false;
			// Without entityType, the inner entity stays as Gson's untyped maps and lists; with
			// it, the entity is first read as a JsonElement and its text is parsed again into
			// entityType.
			if (this.entityType == null) {
				try{
					entity = (ResponseEntity<T>) gson.fromJson(json,
							new TypeToken<ResponseEntity>() {
							}.getType());
				}catch(Exception e){
					e.printStackTrace();
					// On any parse error, the listener gets a success response with success=false
					// and a user message, and the cache entry is removed.
					parseFailed = true;
					entity = new ResponseEntity<T>();
					entity.setSuccess(false);
					entity.setMessage("网络请求异常,请稍后再试!");
					this.removeFromCache();
				}
			} else {
				try{
					entity = (ResponseEntity<T>) gson.fromJson(json,
							new TypeToken<ResponseEntity<JsonElement>>() {
							}.getType());
					if (entity.getEntity() != null) {
						JsonElement jsObj = (JsonElement) entity.getEntity();
						T entityObj = gson.fromJson(jsObj.toString(), entityType);
						entity.setEntity(entityObj);
					}
				
				}catch(Exception e){
					e.printStackTrace();
					parseFailed = true;
					entity = new ResponseEntity<T>();
					entity.setSuccess(false);
					entity.setMessage("网络请求异常,请稍后再试!");
					this.removeFromCache();
				}
			}

			// A failed parse is not cached; with shouldCache, the server's cache headers apply,
			// and otherwise a fixed 3 minute soft and 24 hour hard entry is built.
			return (Response) Response
					.success(entity,
							parseFailed ? null : shouldCache ? HttpHeaderParser
									.parseCacheHeaders(response)
									: buildCacheEntry(response));
		} catch (UnsupportedEncodingException e) {
			// Only an unsupported charset becomes a Volley error.
			return Response.error(new ParseError(e));
		}

	}

	@Override
	protected void deliverResponse(T response) {
		if (errorListener != null)
			listener.onResponse(response);
	}

	@Override
	public void deliverError(VolleyError error) {
		// Only notifies; unlike the JSON request class, this does not remove the cache entry.
		if (errorListener != null)
			errorListener.onErrorResponse(error);
	}

	/**
	 * Writes into the headers field, so it must run after getHeaders has created that map, or
	 * putAll throws NullPointerException.
	 */
	public void addAuthorizationHeader() throws AuthFailureError {
		if (BaseApplication.authorization != null) {
			Map<String, String> newHead = new HashMap<String, String>();
			newHead.put("Authorization", BaseApplication.authorization);
			headers.putAll(newHead);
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

		// No Content-Type is put here, because Volley takes it from getBodyContentType, which
		// carries the multipart boundary.
		headers.remove("User-Agent");
		headers.put("User-Agent", System.getProperty("http.agent"));
		headers.put(BaseApplication.appConfig.getCustomHeaderName(),
				BaseApplication.appConfig.getCustomHeaderValue());
		headers.put("DeviceId",
				BaseApplication.appConfig.getDeviceId());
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

	public void setFormFields(HashMap<String, String> formFields) {
		// Stores the given map itself rather than a copy and replaces any earlier one; it is read
		// when the body is built.
		this.formFields = formFields;
	}

	@Override
	public String getBodyContentType() {
		// Building here as well as in getBody means that whichever one Volley calls first creates
		// the entity the other then reuses.
		if (entity == null)
			buildMultipartEntity();
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		// The whole multipart body, including compressed images, is buffered in memory. An
		// IOException is rethrown unchecked so the request fails instead of sending a partial body.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			if (entity == null)
				buildMultipartEntity();
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
					entity);
			bufferedHttpEntity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
			throw new RuntimeException(e);
		}
		return bos.toByteArray();
	}

	public void removeFromCache() {
		Field queueField;
		try {
			// Reads Volley's private mRequestQueue field from the direct superclass, which finds
			// it only when the runtime class is this class itself; a missing field or an access
			// error is printed and skipped.
			queueField = this.getClass().getSuperclass()
					.getDeclaredField("mRequestQueue");
			queueField.setAccessible(true);
			RequestQueue queue = (RequestQueue) queueField.get(this);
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

	@Override
	public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
		// The given policy is ignored: a 30 second timeout and no retries, so Volley sends each
		// upload only once.
		super.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
				0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		return this;
	}

	public void setEntityType(Type entityType) {
		// Read in parseNetworkResponse, so it must be set before the request is queued.
		this.entityType = entityType;
	}

}
