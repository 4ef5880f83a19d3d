/*
 * Base for the app's fragments: it keeps the host activity, reads the server base URL from the
 * application config in onCreate, and gives subclasses header, title, toast and HTTP request
 * helpers. Responses to sendRequest come back through the ResponseCallback methods, whose default
 * bodies close the loading dialog on success, failure, network error and timeout. View state is
 * captured through the saveState hook and stored in the fragment's arguments.
 */
package com.fenbetor.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbetor.android.R;
import com.fenbetor.android.http.CallbackHandler;
import com.fenbetor.android.http.HttpTask;
import com.fenbetor.android.http.ResponseCallback;
import com.fenbetor.android.utils.LoadingDialog;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;

public class BaseFragment extends Fragment implements View.OnClickListener, ResponseCallback {
	
	protected Activity activity;
	/**
	 * Must be set by the subclass before onCreateView runs, since onCreateView returns it as the
	 * fragment's view and the header and title helpers search inside it.
	 */
	protected View contentView;
	private String baseUrl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseUrl = BaseApplication.appConfig.getBaseUrl();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return contentView;
	}
	
	protected void hideHeader() {
		View topView = contentView.findViewById(R.id.header_include_layout);
		if (topView != null) {
			topView.setVisibility(View.GONE);
		}
	}
	
	protected void setTitle(int resourceId) {
		setTitle(getString(resourceId));
	}
	
	protected void setTitle(String title) {
		TextView titleView = (TextView)contentView.findViewById(R.id.module_title);
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	protected void showToast(int resId) {
		ToastUtil.showToastResId(resId);
	}
	
	protected void showToast(String message) {
		if(!StringUtil2.isEmpty(message))
		ToastUtil.showToastMessage(message);
	}
	protected void sendRequest(String url, int method, ResponseCallback callback,
			String... params) {
		// An empty path or a missing callback drops the request without telling the caller.
		if(StringUtil2.isEmpty(url)||callback==null){
			return ;
		}
		// Plain concatenation: a base of "a/" and a path of "b" give "a/b", so the separating
		// slash must come from exactly one side.
		String fullUrl = baseUrl + url;
		HttpTask task = new HttpTask(getActivity(), new CallbackHandler(getActivity(), callback),
				fullUrl, method);
		// The varargs params go to HttpTask.execute as the request parameters, and the callback is
		// wrapped in a CallbackHandler bound to the host activity.
		task.execute(params);
	}
	@Override
	public void onClick(View v) { }

	@Override
	public void success(String data) {
		LoadingDialog.dismiss();
	}

	@Override
	public void connect() {
		
	}

	@Override
	public void fail() {
		LoadingDialog.dismiss();
	}

	@Override
	public void netError() {
		LoadingDialog.dismiss();
	}

	@Override
	public void netTimeout() {
		LoadingDialog.dismiss();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    saveViewState();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		saveViewState();
	}

	Bundle savedViewState;
	private void saveViewState() {
	    // When the view is already gone, as for onSaveInstanceState after onDestroyView, the last
	    // captured state is kept instead of being rebuilt.
	    if (getView() != null) {
	        savedViewState = createViewState();
	    }
	 
	    if (savedViewState != null) {
	    	Bundle args = getArguments();
	        if (args != null) {
	        	args.putBundle("internalSavedViewState", savedViewState);
	        }
	    }
	}
	
	private Bundle createViewState() {
	    Bundle state = new Bundle();
	    saveState(state);
	    return state;
	}
	
	protected void saveState(Bundle outState) {
	    
	}
	
	protected int getStatusBarHeight() {
		int statusBarHeight = -1;
		// Looks up the platform status bar height dimension by name and returns -1 when no such
		// resource exists, so callers must handle a negative value.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
		    statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		return statusBarHeight;
	}
	
}
