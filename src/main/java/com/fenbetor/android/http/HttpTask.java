/*
 * Runs one HTTP request on an AsyncTask worker thread and posts its outcome to a Handler as
 * Message.what codes: 0 when the request is starting, 3 for no network, 5 for an unknown method,
 * then 1 with the response text or 2 for an empty response. The method number picks the HttpUtil2
 * call: 1 is GET, 2 is form POST, 3 is PUT, 4 is byte upload, 5 is file upload and 10 is JSON
 * POST. The cancelled flag tells onPostExecute that doInBackground has already reported the
 * outcome.
 */
package com.fenbetor.android.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.fenbetor.android.utils.CommonUtil2;
import com.fenbetor.android.utils.StringUtil2;

public class HttpTask extends AsyncTask{
    private Handler handler = null;
    private Context context;
    private String url;
    private int method = 1;
    private boolean cancelled;
    private byte[] data = null;

	public HttpTask(Context ctx, Handler hdl, String url, int method){
    	context = ctx;
        handler = hdl;
        this.url = url;
        this.method = method;
    }

    public HttpTask(Context ctx, Handler hdl, String url, int method, byte[] data){
    	context = ctx;
    	this.handler = hdl;
        this.url = url;
        this.method = method;
        this.data = data;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
    	// The cast works only if execute was given a real String[], as in execute(new
    	// String[]{"a=1"}). Strings listed one by one arrive in an Object[], and the cast throws.
    	return runRequest((String[]) params);
    }
    
    @Override
    protected void onPostExecute(Object o) {
    	handleResult((String)o);
    }
    
    protected String runRequest(String... paramPairs){
    	if (handler != null) {
    		if (!CommonUtil2.isNetworkConnected(context)) {
    			// no network
    			notifyHandler(3, 0, "");
    			cancel(true);
    			cancelled = true;
    			
    			return "";
    		} else {
    			// connecting
    			notifyHandler(0, 0, "");
    		}
        }  
    	
    	String result = "";
    	if (paramPairs == null) {
    		paramPairs = new String[0];
    	}
    	
    	if(method == 1){// get
    		String params = "";
			for(String pair:paramPairs){
    			params += pair + "&";
    		}
    		// Example: pairs {"a=1","b=2"} build "a=1&b=2&", the trailing '&' is cut, and the
    		// request goes to url?a=1&b=2. Values are appended as given, with no encoding here.
    		if(!StringUtil2.isEmpty(params)){
    			params = params.substring(0, params.length() - 1);
    			
    			result = HttpUtil2.get(context, url + "?" + params);
    		}else{
    			result = HttpUtil2.get(context, url);
    		}
    		CommonUtil2.ignoreMessage("result=" + result);
    	}else if(method == 2){// post form data
    		result = HttpUtil2.postForm(context, url, paramPairs);
    		CommonUtil2.ignoreMessage("url=" + url + "\nresult=" + result);
    		
	            // Below API 16 the result is reported here, from the worker thread. Setting
	            // cancelled keeps handleResult from reporting it a second time.
	            if (StringUtil2.getSdkVersion() < 16) {
	            	if (!StringUtil2.isEmpty(result)) {
	            		notifyHandler(1, 0, result);
	            	} else {
	            		notifyHandler(2, 0, "");
	            	}
	            	// Reported here already, so handleResult does not report it again.
	            	cancelled = true;
	            }
    		
		}else if(method == 3){// put
			result = HttpUtil2.put(context, url, paramPairs);
			CommonUtil2.ignoreMessage("url=" + url + "\nresult=" + result);
		}else if(method == 4){// upload bytes
			// Only the five-argument constructor sets data. When data is null, uploadBytes sends
			// no body and returns "".
			result = HttpUtil2.uploadBytes(url, data, paramPairs);
			CommonUtil2.ignoreMessage("url=" + url + "\nresult=" + result);
    	}else if(method == 5){// upload file
			result = HttpUtil2.uploadFile(url, paramPairs);
			CommonUtil2.ignoreMessage("url=" + url + "\nresult=" + result);
		}else if(method == 10){//post json data
    		// paramPairs[0] is the whole JSON body, so at least one argument is required.
    		result = HttpUtil2.postJson(context, url, paramPairs[0]);
    	}else {
    		// unknown method
    		notifyHandler(5, 0, "");
    		cancel(true);cancelled=true;	    		
		}
    	
    	return result;
    }
    
    protected void handleResult(String result){
    	super.onPostExecute(result);
        
        if (!cancelled) {
	        if (!StringUtil2.isEmpty(result)) {
	        	notifyHandler(1, 0, result);
	        } else {
	        	notifyHandler(2, 0, "");
	        }
        }
        
        cancelled = false;
        // Dropping the handler turns any later notifyHandler call into a no-op.
        handler = null;
    }
    
    private void notifyHandler(int what, int arg, String obj) {
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = what;
			msg.obj = obj;
			msg.arg1 = arg;
			handler.sendMessage(msg);
		}
	}
}
