package com.fenbetor.android.volley;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.ToastUtil;

/**
 * Listener of the app's requests: GsonApiRequest hands it the parsed reply or the error. Volley's
 * onResponse and onErrorResponse close the loading view, let the application handle an expired
 * session, and pass on to the hooks onSuccess and onError. A disabled callback (its screen is gone)
 * passes nothing on.
 */
public class JsonResponseCallback<T extends ResponseEntity> implements Response.Listener<T>, Response.ErrorListener {
	protected Context context;
	private boolean enabled = true;
	private boolean needLogin = true;

	/**
	 * A null context shows no error message.
	 */
	public JsonResponseCallback(Context context) {
		this.context = context;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * A request that needs no login (the login itself) leaves the reply codes to its caller.
	 */
	public void setNeedLogin(boolean needLogin) {
		this.needLogin = needLogin;
	}

	@Override
	public void onResponse(T response) {
		BaseApplication.hideLoading();
		if (!enabled) {
			return;
		}
		if (needLogin) {
			BaseApplication.handlerErrorCode(response);
		}
		onSuccess(response);
	}

	public void onSuccess(T response) {
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		BaseApplication.hideLoading();
		if (enabled) {
			onError(error);
		}
	}

	public void onError(VolleyError error) {
		if (context != null) {
			ToastUtil.showToastMessage(VolleyErrorHelper.getMessage(error));
		}
	}
}
