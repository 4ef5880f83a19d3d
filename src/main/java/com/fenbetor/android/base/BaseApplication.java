package com.fenbetor.android.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.fenbetor.android.config.AppConfig;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.preferences.PreferenceHelper;
import com.fenbetor.android.utils.ContextHolder;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.android.volley.AsyncHttpStack;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application{
	private final String logTag = "BaseApplication";


	private int foregroundCount;
	private static BaseApplication instance;
	private static Reference<Activity> currentActivityRef;
	public static AppConfig appConfig = null;
	public static String authorization = null;

	private RequestQueue requestQueue;
	private RequestQueue sslRequestQueue;
	private RequestQueue asyncRequestQueue;

	private static PreferenceHelper preferences;

	private ResultCallback appInterface;


	public static BaseApplication getInstance() {
		return instance;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so getInstance works for anything the following lines start.
		instance = this;
	    // The preference file is named after the package plus "_preferences". This one helper is
	    // shared statically.
	    preferences = PreferenceHelper.getInstance(this, this.getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);
		ContextHolder.init(getApplicationContext());
		registerLifecycleCallbacks();
	}

	/**
	 * 首选项内容管理
	 */
	public static PreferenceHelper getPreferences(){
		return preferences;
	}

	/**
	 * 当前进程是否为主进程
	 */
	public boolean shouldInit() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			// The main process is the one named exactly after the package. Returns false when the
			// current pid is not listed.
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}

		return false;
	}


	/**
	 * 获取完整的访问url地址(相对地址补全+版本信息)
     */
	public static String getAbsoluteUrl(String relativeUrl) {
		// Base "a/", relativeUrl "login" and both versions "1.0.0" give "a/login?v=1.0.0&s=1.0.0".
		// relativeUrl must carry no query of its own, since "?" is always appended.
		return appConfig.getBaseUrl() + relativeUrl + "?v=" + appConfig.getAppVersion() + "&s=" + appConfig.getProtocolVersion();
	}

	/**
	 * 设置当前焦点应用
     */
	public static void setCurrentActivity(Activity activity) {
		// Passing null clears the old reference and stores nothing new, so getCurrentActivity then
		// returns null.
		if (currentActivityRef != null)
			currentActivityRef.clear();
		if (activity != null)
			currentActivityRef = new WeakReference<>(activity);
	}

	/**
	 * 获取当前焦点应用
     */
	public static Activity getCurrentActivity() {
		Activity activity = null;
		if (currentActivityRef != null) {
			activity = currentActivityRef.get();
			// A destroyed activity (API 18 and up) or a finishing one (earlier levels) counts as
			// absent.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
				if (null == activity || activity.isDestroyed()) activity = null;
			}else{
				if (null == activity || activity.isFinishing()) activity = null;
			}
		}
		return activity;
	}

	/**
	 * Returns an instance of the RequestQueue. This allows you to add requests to the queue
	 * to execute them asynchronously.
	 * @return A RequestQueue for executing and processing requests.
	 */
	public RequestQueue getRequestQueue() {
		// Each queue is created on first use and then reused.
		if (requestQueue == null) {
			requestQueue = com.fenbetor.android.volley.RequestQueueFactory.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	/**
	 * Returns an instance of the RequestQueue. This allows you to add requests to the queue
	 * to execute them asynchronously.
	 * @return A RequestQueue for executing and processing requests.
     */
	public RequestQueue getRequestQueueAsync() {
		if (asyncRequestQueue == null) {
			asyncRequestQueue = com.fenbetor.android.volley.RequestQueueFactory.newAsyncRequestQueue(getApplicationContext(), new AsyncHttpStack());
		}
		return asyncRequestQueue;
	}
	/**
	 * SSL请求队列
     */
	public RequestQueue getSSLRequestQueue() {
		if (sslRequestQueue == null) {
			sslRequestQueue = com.fenbetor.android.volley.RequestQueueFactory.newRequestQueue(this, new com.fenbetor.android.volley.ssl.SslHttpStack(false, this));
		}
		return sslRequestQueue;
	}

	/**
	 * Adds a new request to the request queue and associates a generated unique tag for later use.
	 * @param req The Request to add to the queue.
	 * @param <T> The type of the request.
	 */
	public <T> String addToRequestQueue(Request<T> req) {
		return addToRequestQueue(req, false);
	}

	/**
	 * Adds a new request to the request queue and associates a generated unique tag for later use.
	 * @param req The Request to add to the queue.
	 * @param <T> The type of the request.
	 * @param isHide Whether to hide loading
	 */
	public <T> String addToRequestQueue(Request<T> req, Boolean isHide) {
		// Eight random characters. The returned tag is what cancelRequests expects.
		String tag = RandomStrUtil.getRandomString(8);
		req.setTag(tag);
		getRequestQueue().add(req);
		// Loading is shown unless isHide is true.
		if (!isHide)
			showLoading("加载中...");
		return tag;
	}

	public <T> String addToRequestQueue(Request<T> req, String message) {
		String tag = RandomStrUtil.getRandomString(8);
		req.setTag(tag);
		getRequestQueue().add(req);
		showLoading(message);
		return tag;
	}

	public <T> String addToSSLRequestQueue(Request<T> req) {
		String tag = RandomStrUtil.getRandomString(8);
		req.setTag(tag);
		getSSLRequestQueue().add(req);
		return tag;
	}


	/**
	 * Adds a new request to the request queue and associates a generated unique tag for later use.
	 * @param req The Request to add to the queue.
	 * @param <T> The type of the request.
	 */
	public <T> String addToRequestQueueAsync(Request<T> req) {
		return addToRequestQueueAsync(req, false);
	}

	/**
	 * Adds a new request to the request queue and associates a generated unique tag for later use.
	 * @param req The Request to add to the queue.
	 * @param <T> The type of the request.
	 * @param isHide Whether to hide loading
	 */
	public <T> String addToRequestQueueAsync(Request<T> req, Boolean isHide) {
		String tag = RandomStrUtil.getRandomString(8);
		req.setTag(tag);
		getRequestQueueAsync().add(req);
		if (!isHide)
			showLoading(null);
		return tag;
	}

	public <T> String addToRequestQueueAsync(Request<T> req, String message) {
		String tag = RandomStrUtil.getRandomString(8);
		req.setTag(tag);
		getRequestQueueAsync().add(req);
		showLoading(message);
		return tag;
	}

	/**
	 * Cancels all pending requests for the tag.
	 * @param tag The request tag.
	 */
	public void cancelRequests(Object tag) {
		// Only the default queue is searched. Requests added to the SSL or async queue are not
		// cancelled here.
		if (requestQueue != null) {
			requestQueue.cancelAll(tag);
		}
	}
	/****************************请求头添加Code*******************************/
	/**
	 * 检查session的id 并保存本地
     */
	public static void checkSessionCookie(Map<String, String> headers) {
		// The lookup uses the exact header key from appConfig, so a key with different letter case
		// does not match.
		if (headers.containsKey(appConfig.getSetCookieHeader())) {
			if (headers.get(appConfig.getSetCookieHeader()).startsWith(appConfig.getSessionCookieName())) {
				String cookie = headers.get(appConfig.getSetCookieHeader());
				// Keeps only the text between the first "=" and the first ";":
				// "JSESSIONID=abc;Path=/" stores "abc".
				if (cookie.length() > 0) {
					// 形如 JSESSIONID=xxx;Path=/...;HttpOnly
					cookie = cookie.split(";")[0].split("=", 2)[1];
					// save cookie
					SharedPreferences.Editor prefEditor = preferences.getEditor();
					prefEditor.putString(appConfig.getSessionCookieName(), cookie);
					prefEditor.commit();
				}
			}
		}
	}


	/**
	 * Adds session cookie to headers if exists.
	  */
	public static void addSessionCookie(Map<String, String> headers) {
		String sessionId = preferences.getString(appConfig.getSessionCookieName(), "");
		if (sessionId.length() > 0) {
			StringBuilder builder = new StringBuilder();
			builder.append(appConfig.getSessionCookieName());
			builder.append("=");
			builder.append(sessionId);
			// An existing Cookie header is kept after the session pair: stored "abc" and existing
			// "a=1" give "JSESSIONID=abc; a=1". With no stored id the headers stay unchanged.
			if (headers.containsKey(appConfig.getCookieHeader())) {
				builder.append("; ");
				builder.append(headers.get(appConfig.getCookieHeader()));
			}
			headers.put(appConfig.getCookieHeader(), builder.toString());
		}
		}

	/**
	 *  网络请求授权验证失败 回调
     */
	public void onAuthorizationFailed() {}


	/**
	 * 当前栈顶Activity的包名
	 */
	public String getTopActivityPackageName() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Returns the package name of the top task's activity, not a class path.
		return manager.getRunningTasks(1).get(0).topActivity.getPackageName();
	}

	/**
	 * 进程名称
	 */
	 public String getCurProcessName(Context context) {
			int pid = android.os.Process.myPid();
			ActivityManager mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
			return appProcess.processName;
			}
			}
			// Null when no listed process has this pid.
			return null;
			}

	public static void hideLoading() {
		if (getCurrentActivity() != null && getCurrentActivity() instanceof BaseActivity) {
			((BaseActivity) getCurrentActivity()).hideLoading();
		}
	}

	public static void showLoading(String message) {
		// Does nothing when no current activity is set.
		if (getCurrentActivity() != null) {
			((BaseActivity) getCurrentActivity()).showLoading(message);
		}
	}


	private static ErrorHandler errorHandler;
	public static void handlerErrorCode(ResponseEntity response) {
		// Does nothing until a subclass calls setErrorHandler.
		if (errorHandler != null) {
			errorHandler.handle(response);
		}
	}
	protected static void setErrorHandler(ErrorHandler callBack) {
		errorHandler = callBack;
	}
	public interface ErrorHandler {
		void handle(ResponseEntity responseModel);
	}

    /**
     * 监听应用前后台状态
     */
    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // foregroundCount is started minus stopped activities, floored at zero. A started
                // gives 1, B started gives 2, A stopped gives 1, which still counts as foreground.
                foregroundCount++;
                Log.d(logTag, "app处于"+ (getIsForeGround() ? "前台" : "后台"));
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (foregroundCount > 0) {
                    foregroundCount--;
                }
                Log.d(logTag, "app处于"+ (getIsForeGround() ? "前台" : "后台"));
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean getIsForeGround() {
        return foregroundCount > 0;
    }

	public void setToken(String accessToken){
		// The token is dropped when no appInterface has been set.
		if (appInterface != null) {
			appInterface.onResult(accessToken);
		}
	}

	public void setAppInterface(ResultCallback appInterface) {
		this.appInterface = appInterface;
	}
}
