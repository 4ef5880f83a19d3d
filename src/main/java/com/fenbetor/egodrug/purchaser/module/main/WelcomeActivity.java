/*
 * Launch screen that decides where the app goes next. onCreate first asks VersionHelper for a
 * version state: states 0 and 3 continue, and any other state shows an alert whose only button
 * finishes the activity. Otherwise it requests one location fix, creates or patches the database,
 * and on success calls checkVersionAndNavigate. That method opens GuideActivity when the installed
 * versionCode is greater than the one GuideActivity stored; otherwise it starts splashThread,
 * which reaches MainActivity after about 1.3 seconds. cleanup interrupts that thread when the
 * activity finishes or is destroyed.
 */
package com.fenbetor.egodrug.purchaser.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.fenbetor.android.manager.ActivityStack;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.AppDBHelper;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.utils.VersionHelper;

/**
 * 说明：应用程序启动的入口页面，将进入主界面或者引导界面
 */

public class WelcomeActivity extends Activity implements Runnable {

    private AlertView alertView;
    private Handler handler = new Handler();
    /**
     * Holds the thread running this class's run method, so that cleanup can interrupt it.
     */
    private volatile Thread splashThread;
    /**
     * Result of VersionHelper.checkVersionChange, kept so that showVersionAlert can choose its
     * message.
     */
    private int versionState;//版本状态

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ActivityStack.getInstance().addActivity(this);

        initViews();

        // An invalid state skips the location and database work entirely; the alert is then the
        // only way out.
        if (!isVersionValid()) {
            showVersionAlert();
        } else {
            LocationHelper.getInstance().locateOnce();
            // A fresh database only needs initDB. An existing one goes through generateMissTables,
            // and any SQLiteException from it is reported to analytics.
            if (!AppDBHelper.getInstance().dbAlreadyInit()) {
                AppDBHelper.getInstance().initDB();

                checkVersionAndNavigate();
            } else {
                boolean dbSuccess = true;
                try {
                    AppDBHelper.getInstance().generateMissTables();
                } catch (SQLiteException e) {
                    dbSuccess = false;
                    e.printStackTrace();
                    MobclickAgent.reportError(EgoDrugApplication.getInstance(), e.getMessage());
                }

                if (!dbSuccess) {
                    // On failure the user sees this toast, and the activity finishes after 500 ms
                    // without navigating anywhere.
                    ToastUtil.showLongToast("数据库升级初始化失败\n建议卸载应用重新安装");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);

                } else {
                    checkVersionAndNavigate();
                }
            }

        }
    }

    private void checkVersionAndNavigate() {
        int hasEnterVersionCode = UserSession.getInstance().getEnterVersionCode();
        try {
            //获取packagemanager的实例
            PackageManager pm = WelcomeActivity.this.getPackageManager();
            //getPackageName()是当前应用的包名
            PackageInfo pi = pm.getPackageInfo(WelcomeActivity.this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            int versionCode = pi.versionCode;
            // Example: with 11 stored and 12 installed, the app goes to the guide. Once the guide
            // stores 12, later launches take the splash path.
            if (versionCode > hasEnterVersionCode) {
                Intent intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
                finish();
            } else {
                splashThread = new Thread(this);
                splashThread.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            splashThread = new Thread(this);
            splashThread.start();
        }
    }

    private void initViews() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);

        // Stops the splash thread when the activity is leaving by finish or back, so the thread
        // does not open MainActivity afterwards.
        if (this.isFinishing()) {
            cleanup();
        }
    }

    @Override
    protected void onDestroy() {
        getWindow().setBackgroundDrawable(null);
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);

        // Also called here because onPause only interrupts when isFinishing is true; interrupting
        // a thread that has already ended has no effect.
        cleanup();
    }

    @Override
    public void run() {
        // Runs on splashThread. It waits 1000 ms, leaves fullscreen on the main thread through
        // handler, waits another 300 ms, and then opens MainActivity. An interrupt during either
        // sleep lands in the empty catch and ends the thread, and an interrupt arriving between
        // the sleeps is caught by the interrupted() check.
        try {
            Thread.sleep(1000);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setFullScreen(false);
                }
            });
            Thread.sleep(300);
            if (Thread.interrupted()) {
                return;
            }
            startActivity(new Intent(this, MainActivity.class));
            this.finish();
        } catch (InterruptedException e) {
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void cleanup() {
        if (splashThread != null) {
            splashThread.interrupt();
        }
    }

    /**
     * 全屏设置
     */
    private void setFullScreen(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Only states 0 and 3 count as valid; every other value, including unrecognised ones, returns
     * false.
     */
    private boolean isVersionValid() {
        versionState = VersionHelper.checkVersionChange();

        boolean isSame = false;
        switch (versionState) {
            case 0:
            case 3:
                isSame = true;
                break;
        }

        return isSame;
    }

    private void showVersionAlert() {
        // Avoids building a second dialog while one is already showing.
        if (alertView == null || !alertView.isShowing()) {
            alertView = new AlertView(null, null, null, null,
                    new String[]{"确定"},
                    this, AlertView.Style.Alert, new AlertItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    alertView.dismiss();
                    finish();
                }
            });
            View view = LayoutInflater.from(this).inflate(R.layout.view_alert_title_much_line, null);
            TextView tv = (TextView) view.findViewById(R.id.alert_title);
            String text = "";
            // States 1, 2 and 4 each get their own lead-in sentence. Any other invalid state shows
            // only the shared reinstall sentence.
            switch (versionState) {
                case 1:
                    text = "应用从测试版升级正式版，";
                    break;
                case 2:
                    text = "应用从正式版升级测试版，";
                    break;
                case 4:
                    text = "应用同时存在测试版和正式版数据，";
                    break;
            }
            text += "可能产生错误，请卸载后重装";
            tv.setText(text);
            alertView.addExtView(view);
            alertView.show();
        }
    }

}
