/*
 * Receives JPush broadcasts, picks a branch by action, and forwards push payloads to one static
 * Handler registered through setUiHandler. Custom messages and received notifications post what=11
 * with the extras string as obj and the whole bundle as data. An opened notification posts
 * what=10. If the app is in the foreground, that happens at once. Otherwise the app's task is
 * first brought forward or MainActivity is started, and a worker thread waits for the foreground
 * before posting. Registration, rich-push and connection events are only logged.
 */
package com.fenbetor.egodrug.purchaser.jpush;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.fenbetor.android.utils.AppForegroundUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;

import java.util.List;

public class PushReceiver extends BroadcastReceiver {

	private Context appContext;
	/**
	 * Static so that the handler registered once reaches whichever receiver instance handles a
	 * broadcast; every post checks it for null and is skipped while it is unset.
	 */
	private static Handler uiHandler;
	public static void setUiHandler(Handler uiHandler) {
		PushReceiver.uiHandler = uiHandler;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		appContext = context;
		
		Log.d("JPush", "[PushReceiver] onReceive - " + intent.getAction() + ", extras: " + formatExtras(bundle));
        
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d("JPush", "[PushReceiver] 接收Registration Id : " + regId);
                        
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            handleCustomMessage(context, bundle);
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 接收到推送下来的通知");
            handleCustomMessage(context, bundle);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 用户点击打开了通知");
            
        	handleNotificationOpened(context, bundle);
        	
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d("JPush", "[PushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
        } else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
        	boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        	Log.w("JPush", "[PushReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
        	Log.d("JPush", "[PushReceiver] Unhandled intent - " + intent.getAction());
        }
	}

	// 打印所有的 intent extra 数据
	private static String formatExtras(Bundle extras){
		// Notification id and connection state are stored as int and boolean, so they are read
		// with their typed getters; Bundle.getString would give null for them.
		StringBuilder sb = new StringBuilder();
		for (String key : extras.keySet()) {
			if(key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)){
				sb.append("\nkey:" + key + ", value:" + extras.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)){
				sb.append("\nkey:" + key + ", value:" + extras.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + extras.getString(key));
			}
		}
		return sb.toString();
	}
	
	
	private void handleCustomMessage(final Context context,final Bundle bundle){
		/*消息*/
    	String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
    	/*附加信息*/
    	final String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);

    	// Both conditions must hold: empty or missing extras, or no registered handler, drop the
    	// message without notice. The bundle is attached as data so the handler can still read
    	// other extras such as the message text.
    	if(!StringUtil2.isEmpty(extras) && uiHandler != null){
    		Message msg = new Message();
    		msg.what = 11;
    		msg.obj = extras;
    		msg.setData(bundle);
    		uiHandler.sendMessage(msg);
    	}
	}
	
	private void handleNotificationOpened(final Context context, final Bundle bundle){
		  	/*消息*/
        	String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        	/*附加信息*/
        	final String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
        	
        	/*如果程序在后台*/
        	if(AppForegroundUtil.isAppInBackground(context)){
        		boolean isRunning = false;
        		/*启动应用一次（如果程序未运行）*/
        		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        		// Scans up to 100 running tasks and moves the first one whose top activity belongs
        		// to this package to the front.
        		List<ActivityManager.RunningTaskInfo>taskList = activityManager.getRunningTasks(100);
        		for (ActivityManager.RunningTaskInfo rti : taskList) {
        			ComponentName topActivity = rti.topActivity;
        			if(topActivity.getPackageName().equals(context.getPackageName())){
        				isRunning = true;
        				activityManager.moveTaskToFront(rti.id, 0);
        				break;
        			}
        		}
        		if(!isRunning){
        			// With no matching task, a process whose name equals the package name leads to
        			// starting MainActivity in a new task, which starting from a non-activity
        			// context requires.
        			List<ActivityManager.RunningAppProcessInfo> appList = activityManager.getRunningAppProcesses();
        			for (ActivityManager.RunningAppProcessInfo app : appList) {
        				Log.e("hehe", "应用："+app.processName);
        				if(app.processName.equals(context.getPackageName())){
        					isRunning = true;
        					Intent mainIntent = new Intent(context, MainActivity.class);
        		    		mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		    		context.startActivity(mainIntent);
        					break;
        				}
        			}
        		}
        		
        		// If neither a task nor such a process was found, isRunning stays false and no
        		// message is posted at all.
        		if(isRunning){
        			// Waiting runs on a new thread because onReceive runs on the main thread,
        			// where sleeping would stall the UI while it waits for the foreground.
        			new Thread(new Runnable() {
    					@Override
    					public void run() {
    						/*等待应用启动*/
    						while(AppForegroundUtil.isAppInBackground(context)){
    							try {
    								// Polls every 200 ms for as long as AppForegroundUtil reports
    								// the app in the background; an interrupt is only logged and
    								// the loop keeps going.
    								Thread.sleep(200);
    							} catch (InterruptedException e) {
    								e.printStackTrace();
    							}
    						}		
    						// Unlike the foreground branch, this path posts even when extras is
    						// null or empty.
    						if(uiHandler != null){
    							Message msg = new Message();
    							msg.what = 10;
    							msg.obj = extras;
    							uiHandler.sendMessage(msg);
    						}
    					}
    				}).start();
        		}
    			
    		}else{ 	
    			/*后台不用唤醒，程序将恢复到前台运行*/
    			if(!StringUtil2.isEmpty(extras) && uiHandler != null){
        			// Here what=10 is posted only for non-empty extras with a handler set, and,
        			// unlike what=11, without the bundle as data.
        			Message msg = new Message();
        			msg.what = 10;
        			msg.obj = extras;
        			uiHandler.sendMessage(msg);
        		}
        	}
	}
}
