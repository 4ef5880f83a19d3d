/*
 * Hosts the app's main tabbed screen and relays app-wide events to it. onCreate builds tabs from a
 * title resource array plus parallel icon and fragment-class arrays, starts and binds the media
 * service, hands messageHandler to the push receiver, and registers chat-connection and
 * consultation listeners; onDestroy removes them again. Push payloads reach messageHandler, which
 * either opens a screen (TYPE_DUMP) or sets red-dot flags in UserSession and refreshes the visible
 * screen (TYPE_NOTE). onResume and the tab-change listener turn those flags into dot visibility.
 * Tab switches requested over EventBus run at once or wait in pendingTab for the next onResume,
 * and getLocation reports results as LocationInfo events.
 */
package com.fenbetor.egodrug.purchaser.module.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.model.LatLng;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.util.NetUtils;
import com.velbera.yfhyd.YfHydApp;
import com.fenbetor.android.manager.ActivityStack;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UpdateResultModel;
import com.fenbetor.android.utils.AppForegroundUtil;
import com.fenbetor.android.utils.MapAppUtils;
import com.fenbetor.android.utils.NetworkUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.utils.UpdateHelper;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CommonRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.jpush.PushReceiver;
import com.fenbetor.egodrug.purchaser.module.home2.LoadingDialogManager;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.PrescriptionListActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ShopTradeHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.home.BaseHomeFragment;
import com.fenbetor.egodrug.purchaser.module.me.collection.MeFragment;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.CartFragment;
import com.fenbetor.egodrug.purchaser.module.near.nearby.NearShopFragment;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.service.MediaService;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.LocationInfo;
import com.fenbetor.egodrug.purchaser.state.TabState;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;
import com.fenbetor.egodrug.purchaser.widget.GuideView;
import com.fenbetor.egodrug.purchaser.widget.YlzFragmentTabHost;
import com.fenbetor.ylzpay.utils.DensityUtil;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    /**
     * Static handle to the live activity, set in onCreate. onDestroy clears it only while it still
     * points at this object, so a newer instance created before an older one is destroyed keeps
     * its reference.
     */
    public static MainActivity instance;

    public static final int REQUEST_GALLERY = 10000;
    public static final int REQUEST_CAMERA = 10001;

    /**
     * JiGUang push test
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    // for push message
    public static final int TYPE_DUMP = 10;
    /**
     * The handler compares msg.what against these two values. TYPE_DUMP navigates to a screen for
     * the payload; TYPE_NOTE only sets flags, refreshes screens or shows an alert.
     */
    public static final int TYPE_NOTE = 11;

    /**
     * The push handler, the tab-event subscriber and onWindowFocusChanged use it to reach tab
     * fragments by their position in getFragments().
     */
    public FragmentManager fragmentManager;

    private YlzFragmentTabHost tabHost;
    /**
     * Index of the tab shown before the latest change. onTabChanged switches back to it when the
     * cart tab is refused to a logged-out user.
     */
    private int lastTab;
    /**
     * Written only in onTabChanged; onKeyDown and onEventMainThread read it to tell which tab is
     * showing.
     */
    private int currentTab;
    /**
     * The three arrays are parallel and indexed by tab position. initTabs loops over
     * tabTitles.length, so the icon and class arrays need at least as many entries as the title
     * resource.
     */
    private int[] tabIcons;
    private String[] tabTitles;
    private Class[] tabFragmentClasses;

    /**
     * Red-dot views inside the indicators of tab 2 (medicineNewTag) and tab 3 (meNewTag), captured
     * in initTabs and null before it runs.
     */
    private View medicineNewTag;
    private View meNewTag;

    private ConnectionStateListener connectionListener;
    /**
     * Makes the version check run only on the first onResume of this activity instance.
     */
    private boolean updateChecked;

    /**
     * Filled in when the bind made in startMediaService connects, and null until then.
     */
    public MediaService.MediaBinder mBinder;

    private ConsultationManager consultationManager;

    private View tipLayout;
    private GuideView upGuideView;
    private GuideView downGuideView;
    /**
     * Tab requested by a TabState event with isLoading false, applied and reset on the next
     * onResume; -1 means no request is waiting.
     */
    private int pendingTab = -1;

    /**
     * PushReceiver delivers push payloads here after onCreate registers this handler. getLocation
     * also uses it to time out its locating flag.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Payloads are dropped unless both the chat client and the app report a logged-in
            // user.
            if (!(EMClient.getInstance().isLoggedInBefore() && EgoDrugApplication.getInstance().isLogined()))
                return;

            String msgText = (String) msg.obj;
            if (StringUtil2.isEmpty(msgText))
                return;
            try {
                // msg.obj must be a JSON string whose "extraData" field is itself a JSON string
                // holding "msgType". A missing key throws JSONException, which is caught and
                // printed below.
                JSONObject json = new JSONObject(msgText);
                if (json == null || json.length() <= 0)
                    return;
                String extraData = json.getString("extraData");
                Log.d("jpush", "收到极光" + extraData);
                JSONObject msgJson = new JSONObject(extraData);
                String msgType = msgJson.getString("msgType");
                // Routing by msgType: the prefix "order" opens order detail, "ssid" opens trade
                // history, the prefix "prescription" opens the prescription list, and
                // "shop_reply_user_medicine" opens find-medicine history. Any other type is
                // ignored.
                if (msg.what == TYPE_DUMP) {
                    if (msgType.startsWith("order")) {
                        final long orderId = msgJson.getLong("orderId");
                        final long shopInfoId = msgJson.getLong("drugstoreInfoId");
                        // getTopActivityName returns a simple class name. When order detail is
                        // already on top, it is finished and reopened with the new ids rather than
                        // stacked twice. If the name matches but ActivityStack's top is a
                        // different activity, nothing opens.
                        if (!getTopActivityName().equals("OrderDetailActivity"))
                            OrderDetailActivity.enterActivity(mContext, orderId, shopInfoId, -1);
                        else {
                            Activity topActivity = ActivityStack.getInstance().getTopActivity();
                            if (topActivity instanceof OrderDetailActivity) {
                                topActivity.finish();
                                OrderDetailActivity.enterActivity(mContext, orderId, shopInfoId, -1);
                            }
                        }
                    } else if (msgType.equals("ssid")) {
                        Intent intent = new Intent(mContext, ShopTradeHistoryActivity.class);
                        startActivity(intent);
                    } else if (msgType.startsWith("prescription")) {
                        PrescriptionListActivity.enterActivity(mContext);
                    } else if (msgType.equals("shop_reply_user_medicine")) {
                        FindMedicineHistoryActivity.enterActivity(mContext);
                    }
                } else if (msg.what == TYPE_NOTE) {
                    // For orders the "me" flag is set in every case. While the app is in the
                    // foreground, an open order detail refreshes, and the me-tab dot shows when
                    // MainActivity is the current activity.
                    if (msgType.startsWith("order")) {
                        UserSession.getInstance().setNewMe(true);
                        if (!AppForegroundUtil.isAppInBackground(getApplicationContext())) {
                            Activity topActivity = ActivityStack.getInstance().getTopActivity();
                            if (topActivity != null && topActivity instanceof OrderDetailActivity) {
                                ((OrderDetailActivity) topActivity).refresh();
                            }
                            if (topActivity != null && EgoDrugApplication.getCurrentActivity() instanceof MainActivity)
                                meNewTag.setVisibility(View.VISIBLE);
                        }
                    } else if (msgType.startsWith("prescription")) {
                        // In the foreground, an open prescription list refreshes itself and no
                        // flags are set. Otherwise both flags are set and, with MainActivity on
                        // top, the dot shows. If tab 3 is already visible, the dot and flag are
                        // cleared again and MeFragment redraws its own prescription dot.
                        if (!AppForegroundUtil.isAppInBackground(getApplicationContext())) {
                            Activity topActivity = ActivityStack.getInstance().getTopActivity();

                            if (topActivity != null && topActivity instanceof PrescriptionListActivity) {
                                ((PrescriptionListActivity) topActivity).refresh();
                            }else {
                                UserSession.getInstance().setNewMe(true);
                                UserSession.getInstance().setNewPrescription(true);
                                if (topActivity != null && topActivity instanceof MainActivity){
                                    meNewTag.setVisibility(View.VISIBLE);
                                    if (getCurrentTab() == 3) {
                                        if (fragmentManager != null) {
                                            meNewTag.setVisibility(View.GONE);
                                            UserSession.getInstance().setNewMe(false);
                                            List<Fragment> fragments = fragmentManager.getFragments();
                                            if (fragments != null) {
                                                for (Fragment fragment : fragments) {
                                                    if (fragment instanceof MeFragment)
                                                        ((MeFragment) fragment).updatePrescriptionDot();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else {
                            // In the background only the flags are stored, so onResume shows the
                            // me dot when the user returns.
                            UserSession.getInstance().setNewMe(true);
                            UserSession.getInstance().setNewPrescription(true);
                        }
                    } else if (msgType.equals("ssid")) {
                        // The insurance alert is shown only in the foreground. The medicine-reply
                        // alert below is shown without that check.
                        if (!AppForegroundUtil.isAppInBackground(getApplicationContext())) {
                            showInsuranceAlert();
                        }
                    } else if (msgType.equals("shop_reply_user_medicine")) {
                        showMedicineReplyAlert();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // saved state is never handed on, so fragments are not restored
        super.onCreate(savedInstanceState != null ? null : savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        // Pairs with the unregister in onDestroy. From here on, TabState events reach
        // onEventMainThread.
        EventBus.getDefault().register(this);
        fragmentManager = getSupportFragmentManager();

        tabHost = (YlzFragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must come before the addTab calls in initTabs. realtabcontent is the container in
        // which the host places the tab fragments.
        tabHost.setup(this, fragmentManager, R.id.realtabcontent);
        tabHost.setOnTabChangedListener(tabChangeListener);

        initTabData();
        // initTabs captures the dot views that onResume and the push handler later show or hide.
        initTabs();
        initViewState();

        startMediaService();
        // From this point, push messages reach messageHandler. The handler runs on this thread
        // because it was created with the activity.
        PushReceiver.setUiHandler(messageHandler);
        JPushInterface.init(getApplicationContext());

        // Auto-login runs only when the stored IS_AUTO_LOGIN preference is true. Its default is
        // false.
        if (EgoDrugApplication.getPreferences().getBoolean("IS_AUTO_LOGIN", false)) {
            EgoDrugApplication.getInstance().autoLoginUser();
        }
        connectionListener = new ConnectionStateListener();
        EMClient.getInstance().addConnectionListener(connectionListener);

        ConsultationManager.getInstance().registerMessageListener();
        // Consultation polling starts only for a logged-in user. onDestroy stops it along with the
        // listener registered above.
        if (EgoDrugApplication.getInstance().isLogined()) {
            ConsultationManager.getInstance().startPolling();
        }

        consultationManager = ConsultationManager.getInstance();

        tipLayout = findViewById(R.id.lay_tip);
    }

    /**
     * Asks ActivityManager for the single top running task and strips the package. For example,
     * "a.b.OrderDetailActivity" becomes "OrderDetailActivity", which messageHandler compares by
     * simple name. It reads element 0, so the task list must not be empty.
     */
    private String getTopActivityName() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String topActivityName = runningTaskInfos.get(0).topActivity.getClassName();
        if (topActivityName != null && topActivityName.contains(".")) {
            topActivityName = topActivityName.substring(topActivityName.lastIndexOf(".") + 1);
        }
        return topActivityName;
    }

    private void initTabData() {
        tabTitles = getResources().getStringArray(R.array.tab_array);

        tabIcons = new int[]{
                R.drawable.main_tab_home_selector,
                R.drawable.main_tab_near_selector,
                R.drawable.main_tab_medicine_selector,
                R.drawable.main_tab_me_selector
        };
        tabFragmentClasses = new Class[]{
                BaseHomeFragment.class,
                NearShopFragment.class,
                CartFragment.class,
                MeFragment.class
        };
    }

    /**
     * For each title, this inflates an indicator and sets its icon and text. It hides the large
     * image, tags the tab "Fragment" plus its index (for example "Fragment2"), and registers the
     * fragment class. Tab 0 is selected at the end.
     */
    private void initTabs() {
        View view;
        ImageView tab_img;
        TextView tab_tv;
        ImageView ivBig;
        for (int i = 0; i < tabTitles.length; i++) {
            view = getLayoutInflater().inflate(R.layout.main_tab_item, null);
            tab_img = (ImageView) view.findViewById(R.id.tab_image);
            tab_tv = (TextView) view.findViewById(R.id.tab_name);
            ivBig = (ImageView) view.findViewById(R.id.iv_big);
            // Only tabs 2 and 3 have dot views kept. Every indicator inflates its own layout, so
            // each lookup finds a separate view.
            if (i == 2)
                medicineNewTag = view.findViewById(R.id.is_new_tag);
            else if (i == 3)
                meNewTag = view.findViewById(R.id.is_new_tag);

            tab_img.setImageResource(tabIcons[i]);
            tab_tv.setText(tabTitles[i]);
            ivBig.setVisibility(View.GONE);
            tab_img.setVisibility(View.VISIBLE);
            tab_tv.setVisibility(View.VISIBLE);
            TabHost.TabSpec tabSpec = tabHost.newTabSpec("Fragment" + i).setIndicator(view);
            tabHost.addTab(tabSpec, tabFragmentClasses[i], null);
        }
        tabHost.setCurrentTab(0);
    }

    /**
     * The service is both started and bound. Starting keeps it alive apart from the binding, and
     * binding supplies mBinder. stopMediaService undoes both in the same order.
     */
    private void startMediaService() {
        Intent intent = new Intent(this, MediaService.class);
        startService(intent);
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void stopMediaService() {
        Intent intent = new Intent(this, MediaService.class);
        stopService(intent);
        unbindService(serviceConnection);
    }

    @Override
    protected void onDestroy() {

        // Releases what onCreate set up: the connection listener, the media service, the EventBus
        // registration, the location callbacks, and consultation listening and polling.
        EMClient.getInstance().removeConnectionListener(connectionListener);
        stopMediaService();
        EventBus.getDefault().unregister(this);
        LocationHelper.getInstance().clearCallbacks();
        ConsultationManager.getInstance().unregisterMessageListener();
        ConsultationManager.getInstance().stopPolling();
        ConsultationManager.getInstance().setMedicineRecord(null);

        YfHydApp.logout(this);

        if (instance == this)
            instance = null;

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = true;
        // Back first closes the loading dialog; when dismiss() closes one, the key is consumed
        // here. Next, on the nearby tab (1) an open filter menu is closed. Only then does the exit
        // handling run.
        if (!LoadingDialogManager.getInstance(this).dismiss()) {
            // The static dropDownMenu is read only while tab 1 is current and the key is Back.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && currentTab == 1 && NearShopFragment.dropDownMenu.isMenuShowing()) {
                NearShopFragment.dropDownMenu.closeMenu();
            } else
                isHandled = onKeyDownExit(keyCode, event);
        }
        return isHandled;
    }

    @Override
    protected void onStop() {
        super.onStop();
        resumed = false;
    }

    private boolean resumed;

    private boolean pendingRefresh;

    @Override
    protected void onResume() {
        // resumed is set true here and false in onStop.
        resumed = true;
        if (pendingRefresh) {
            pendingRefresh = false;
        }
        JPushInterface.onResume(this);
        super.onResume();
        // The dots are rebuilt from UserSession flags because the push handler may have set those
        // flags while another screen was in front.
        if (medicineNewTag != null) {
            if (UserSession.getInstance().isNewDrugs()) {
                medicineNewTag.setVisibility(View.VISIBLE);
            } else {
                medicineNewTag.setVisibility(View.GONE);
            }
        }
        if (meNewTag != null) {
            if (UserSession.getInstance().isNewMe()) {
                // If the me tab is already showing, its pending flag is used up at once, so the
                // dot is never drawn for a tab the user is viewing.
                if (tabHost.getCurrentTab() == 3) {
                    meNewTag.setVisibility(View.GONE);
                    UserSession.getInstance().setNewMe(false);
                } else {
                    meNewTag.setVisibility(View.VISIBLE);
                }
            } else {
                meNewTag.setVisibility(View.GONE);
            }
        }

        if (!updateChecked) {
            // The flag is set before the request, so a failed request is not retried during this
            // instance. When getUpdateParams returns null, the early return also skips the
            // pending-tab and tip steps below on that resume.
            updateChecked = true;

            Map params = UpdateHelper.getInstance(getApplicationContext()).getUpdateParams();
            if (params == null)
                return;
            CommonRequests.getAppVersion(params, new JsonResponseCallback(getApplicationContext()) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    // Only a return code of 1 with non-null data reaches UpdateHelper. Other
                    // responses are ignored here.
                    if (response.getReturnCode() == 1) {
                        UpdateResultModel result = (UpdateResultModel) response.getData();
                        if (result != null)
                            UpdateHelper.getInstance(MainActivity.this.getApplicationContext()).handleUpdateResult(result);
                    }
                }
            });
        }
        try {
            // Accepts indices 0 to 3 only. The request is applied once and then cleared to -1.
            if (pendingTab >= 0 && pendingTab < 4) {
                tabHost.setCurrentTab(pendingTab);
                pendingTab = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        showTipIfNeeded();
    }

    private void showTipIfNeeded() {
        // The guide tip needs three conditions: the home tab (0), a non-empty main store id, and
        // the first-enter flag. The flag is cleared before showing, so the tip appears once.
        if (tabHost.getCurrentTab() == 0 && !StringUtil2.isEmpty(UserSession.getInstance().getMainStoreId())
                && UserSession.getInstance().isFirstEnterMainShop()) {
            UserSession.getInstance().setFirstEnterMainShop(false);
            showUpTip();
        }
    }

    @Override
    protected void onPause() {
        JPushInterface.onPause(this);
        super.onPause();
    }


    private void initViewState() {
    }

    @Subscribe
    public void onEventMainThread(TabState event) {
        // Only events with limit 100 are handled. The index must be 0 to 3 and differ from
        // currentTab, or nothing happens.
        switch (event.getLimit()) {
            case 100:
                int tabIndex = event.getTabIndex();
                if (tabIndex >= 0 && tabIndex < 4) {
                    if (tabIndex != currentTab) {
                        if (event.isLoading())
                            tabHost.setCurrentTab(tabIndex);
                        else
                            pendingTab = tabIndex;

                        // The nearby fragment is expected at position 1 of getFragments(). If
                        // fewer than two fragments exist yet, one retry runs after 800 ms; if it
                        // is still missing then, machine mode is not shown.
                        if (event.isDrugSellMachine()) {
                            List<Fragment> fragList = fragmentManager.getFragments();
                            if (fragList != null && fragList.size() >= 2) {
                                if (fragmentManager.getFragments().get(1) instanceof NearShopFragment) {
                                    ((NearShopFragment) fragmentManager.getFragments().get(1)).showMachineMode();
                                }
                            } else
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<Fragment> fragList = fragmentManager.getFragments();
                                        if (fragList != null && fragList.size() > 1) {
                                            if (fragmentManager.getFragments().get(1) instanceof NearShopFragment) {
                                                ((NearShopFragment) fragmentManager.getFragments().get(1)).showMachineMode();
                                            }
                                        }
                                    }
                                }, 800);
                        }
                    }
                }
                break;
        }
    }

    // Manage for TabFragment Change
    TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Runs on every tab switch. Also re-runs when this method itself switches back to
            // lastTab.
            currentTab = tabHost.getCurrentTab();
            showTipIfNeeded();
            if (currentTab == 2) {
                // Opening the cart tab (2) while logged out opens login and switches back to
                // lastTab. The return leaves lastTab unchanged.
                if (!EgoDrugApplication.getInstance().isLogined()) {
                    makeToast("请先登录");
                    LoginActivity.enterActivity(MainActivity.this, false);
                    tabHost.setCurrentTab(lastTab);
                    return;
                }
                // Visiting tab 2 clears the new-drugs flag and dot, and visiting tab 3 clears the
                // me flag and dot. These are the only places the dots are hidden by user action.
                UserSession.getInstance().setNewDrugs(false);
                medicineNewTag.setVisibility(View.GONE);
            } else if (currentTab == 3) {
                UserSession.getInstance().setNewMe(false);
                meNewTag.setVisibility(View.GONE);
            }
            lastTab = currentTab;
        }
    };

    private AlertView alertView;

    private boolean locating;

    /**
     * Only one location request runs at a time. The flag is checked twice, the second time under a
     * class lock, and it is cleared by a callback below or after 5000 ms. For example, a second
     * call 2 s after the first returns at once.
     */
    public void getLocation() {
        if (locating)
            return;
        synchronized (MainActivity.class) {
            if (locating)
                return;
            locating = true;
        }
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locating = false;
            }
        }, 5000);

        // Each callback posts its EventBus or dialog work to uiHandler, so subscribers and
        // AlertView run on the main thread. LocationInfo carries 100 from onLocated, 101 from
        // onAddressResolved, 103 from showLocationError and 104 from onCityError.
        LocationHelper.getInstance().requestLocationDetail(new LocationHelper.FullLocationListener() {
            @Override
            public void onLocated(final LatLng latLng) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A position is announced only while the network is available. Otherwise
                        // the error path runs and the flag is released right away.
                        if (NetworkUtil.isNetworkAvailable()) {
                            LocationInfo event = new LocationInfo(100);
                            event.setLatLng(latLng);
                            EventBus.getDefault().post(event);
                        } else {
                            showLocationError();
                            locating = false;
                        }
                    }
                });
            }

            @Override
            public void onAddressResolved(final LatLng latLng, final String city, final String address) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LocationInfo event = new LocationInfo(101);
                        event.setLatLng(latLng);
                        event.setCity(city);
                        event.setAddress(address);
                        EventBus.getDefault().post(event);
                    }
                });
                // Released on the callback thread right after posting, not inside the runnable.
                locating = false;
            }

            @Override
            public void onLocateError(String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showLocationError();
                    }
                });
                locating = false;
            }

            @Override
            public void onCityError(String error) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LocationInfo event = new LocationInfo(104);
                        EventBus.getDefault().post(event);
                    }
                });
                locating = false;
            }
        });
    }

    /**
     * Always posts a LocationInfo(103) first. The dialog is built only when none is showing, and
     * alertView is shared with enterNavigation, so either dialog blocks the other while open.
     */
    private void showLocationError() {
        LocationInfo event = new LocationInfo(103);
        EventBus.getDefault().post(event);
        if (alertView == null || !alertView.isShowing()) {
            alertView = new AlertView("提示", "定位失败，请检查网络或定位设置", null, null, new String[]{"知道了"},
                    mContext, AlertView.Style.Alert, new AlertItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    alertView.dismiss();
                }
            });
            alertView.show();

        }
    }

    /**
     * Returns 0 before onCreate has created tabHost.
     */
    public int getCurrentTab() {
        if (tabHost != null)
            return tabHost.getCurrentTab();
        return 0;
    }

    /**
     * First step of a two-step guide around lay_circle_up. Clicking the highlight hides it and the
     * tip layout, then starts showDownTip. The empty TextView serves as the custom guide view, and
     * the inflated layout is added on top of it.
     */
    public void showUpTip() {
        if (tipLayout != null) {
            tipLayout.setVisibility(View.VISIBLE);
            TextView tv = new TextView(mContext);
            upGuideView = GuideView.Builder.newInstance(this).setTargetView(tipLayout.findViewById(R.id.lay_circle_up)).setCustomGuideView(tv)
                    .setShape(GuideView.MyShape.CIRCULAR).setBgColor(getResources().getColor(R.color.app_shadow))
                    .setOnClickListener(new GuideView.OnClickCallback() {
                        @Override
                        public void onClickedGuideView() {
                            upGuideView.hide();
                            tipLayout.setVisibility(View.GONE);
                            showDownTip();
                        }
                    }).build();
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_main_shop_guide_up, null);
            upGuideView.addView(view);
            upGuideView.show();
        }
    }

    /**
     * Second step, around lay_circle_down. It ends the guide by hiding the tip layout. It reads
     * tipLayout without a null check, so the layout must already be found.
     */
    public void showDownTip() {
        tipLayout.setVisibility(View.VISIBLE);
        TextView tv = new TextView(mContext);
        downGuideView = GuideView.Builder.newInstance(this).setTargetView(tipLayout.findViewById(R.id.lay_circle_down)).setCustomGuideView(tv)
                .setShape(GuideView.MyShape.CIRCULAR).setBgColor(getResources().getColor(R.color.app_shadow))
                .setOnClickListener(new GuideView.OnClickCallback() {
                    @Override
                    public void onClickedGuideView() {
                        downGuideView.hide();
                        tipLayout.setVisibility(View.GONE);
                    }
                }).build();
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_main_shop_guide_down, null);
        downGuideView.addView(view);
        downGuideView.show();
    }

    private void showInsuranceAlert() {
        // The dialog uses the current foreground activity as its context so it appears over any
        // screen, and it returns when there is none. Position 0 is the single "go look" entry in
        // the item array.
        final Activity context = EgoDrugApplication.getCurrentActivity();
        if (context == null)
            return;
        AlertView alertView = new AlertView("医保消费提醒", "您的医保卡进行了一笔消费",
                "知道了", null, new String[]{"去看看"}, context,
                AlertView.Style.Alert, new AlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    Intent intent = new Intent(context, ShopTradeHistoryActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Any exception thrown by show is caught and printed, so a failed alert does not end the
        // push handler.
        try {
            alertView.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMedicineReplyAlert() {
        final Activity context = EgoDrugApplication.getCurrentActivity();
        if (context == null)
            return;
        AlertView alertView = new AlertView("帮你找药", "您有新回复",
                "知道了", null, new String[]{"去看看"}, context,
                AlertView.Style.Alert, new AlertItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    FindMedicineHistoryActivity.enterActivity(mContext);
                }
            }
        });
        try {
            alertView.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ConnectionStateListener implements EMConnectionListener {
        @Override
        public void onConnected() {

        }

        @Override
        public void onDisconnected(final int error) {
            // The listener's callback may arrive off the main thread, so the toast, logout and
            // navigation are moved to it. Only a login on another device leads to action here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == EMError.USER_REMOVED) {
                        // 显示帐号已经被移除
                    } else if (error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                        // 显示帐号在其他设备登陆
                        makeToast("帐号在其他设备登陆");
                        // Ordering: log out, reset the stored location, broadcast the
                        // USER_LOGIN_ANOTHER_DEVICE event to subscribers, then open the login
                        // screen.
                        EgoDrugApplication.getInstance().logoutUser();
                        LocationHelper.getInstance().resetUserLocation();
                        EventMessage event = new EventMessage();
                        event.setEventType("USER_LOGIN_ANOTHER_DEVICE");
                        EventBus.getDefault().post(event);
                        LoginActivity.enterActivity(mContext, true);
                    } else {
                        if (NetUtils.hasNetwork(MainActivity.this)) {
                        }
                    }
                }
            });
        }
    }

    /**
     * With no map app a toast is shown; with one, it opens directly; with more, the user picks.
     * Positions 0 and 1 follow the order of the two button labels. destLatLng must not be null.
     */
    public void enterNavigation(final String destName, final LatLng destLatLng) {
        // The count decides the branch. For example, with two map apps installed, the action sheet
        // lists both and position 0 or 1 picks the app.
        int mapAppNum = MapAppUtils.getInstalledMapAppCount();
        final double toLat = destLatLng.latitude;
        final double toLng = destLatLng.longitude;
        if (mapAppNum <= 0) {
            ToastUtil.showToastContent("请先安装地图");
        } else if (mapAppNum == 1) {
            MapAppUtils.openInstalledMapNavigation(mContext, toLat, toLng, destName);
        } else {
            // The sheet is built only when the shared alertView is absent or closed, so a second
            // call while it is open does nothing.
            if (alertView == null || !alertView.isShowing()) {
                alertView = new AlertView(null, null, "取消", null, new String[]{"使用百度地图导航", "使用高德地图导航"},
                        mContext, AlertView.Style.ActionSheet, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        switch (position) {
                            case 0:
                                MapAppUtils.openBaiduNavigation(mContext, toLat, toLng, destName);
                                break;
                            case 1:
                                MapAppUtils.openGaodeNavigation(mContext, toLat, toLng, destName);
                                break;
                        }
                    }
                });
                alertView.show();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost. It passes the home fragment the content
        // height minus a 50 dp tab bar. For example, with content from 0 to 1800 px at density 3,
        // the bar is 150 px and setDetailHeight receives 1650.
        Rect outRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(outRect);
        int top = outRect.top;
        View v = getWindow().findViewById(Window.ID_ANDROID_CONTENT);
        int contentTop = v.getTop();
        int contentBottom = v.getBottom();

        int tabHeight = DensityUtil.dip2px(mContext, 50.0F);
        if (fragmentManager != null && fragmentManager.getFragments() != null && fragmentManager.getFragments().size() > 0) {
            // The home fragment is expected at position 0 of getFragments(). Nothing is passed if
            // it is not there yet.
            Fragment frag = fragmentManager.getFragments().get(0);
            if (frag != null && frag instanceof BaseHomeFragment)
                ((BaseHomeFragment) frag).setDetailHeight(contentBottom - contentTop - tabHeight);
        }
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast requires the service's onBind to return a MediaBinder. A disconnect leaves
            // the old binder in mBinder.
            mBinder = (MediaService.MediaBinder) service;
        }
    };

    /**
     * Bound to the thread that creates the activity, the main thread. It carries location results
     * and the 800 ms machine-mode retry.
     */
    private Handler uiHandler = new Handler();
}
