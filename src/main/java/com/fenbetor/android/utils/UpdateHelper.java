package com.fenbetor.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.model.UpdateResultModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The update check: the installed version sent to the back end, and the offer to download a newer one.
 */
public class UpdateHelper {
	private static UpdateHelper instance;
	private final Context context;

	private UpdateHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized UpdateHelper getInstance(Context context) {
		if (instance == null) {
			instance = new UpdateHelper(context);
		}
		return instance;
	}

	/**
	 * The installed version and platform; null when the package can't be read.
	 */
	public Map<String, Object> getUpdateParams() {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("versionCode", info.versionCode);
			params.put("versionName", info.versionName);
			params.put("platform", "Android");
			return params;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Offers the download when the back end says to update; a forced update can't be put off.
	 */
	public void handleUpdateResult(final UpdateResultModel result) {
		Activity activity = BaseApplication.getCurrentActivity();
		if (result.getIsUpdate() != 1 || activity == null) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle("发现新版本 " + (result.getVersionName() == null ? "" : result.getVersionName()))
				.setMessage(result.getUpdateDesc())
				.setCancelable(result.getIsForce() != 1)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getDownloadUrl()));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
		if (result.getIsForce() != 1) {
			builder.setNegativeButton("以后再说", null);
		}
		AlertDialog dialog = builder.show();
		if (result.getIsForce() == 1) {
			// A forced update keeps the dialog open after the button is tapped.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getDownloadUrl()));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
	}
}
