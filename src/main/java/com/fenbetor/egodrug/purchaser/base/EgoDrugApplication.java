/*
 * Starts the app process and runs the login lifecycle that ties the REST token, the Hyphenate chat
 * session and the JPush registration ID together. onCreate sets up the image loaders, map SDK,
 * chat UI, push, cache and crash handling. It also installs a server-error handler that logs the
 * user out on return code 1002. loginUser, autoLoginUser (when a token is stored) and resumeUser
 * call loginIM, which reads chat credentials from UserSession and posts a LOGIN_RESULT event.
 * logoutUser and the error handler post LOGOUT. The statics authorization, loggedIn and appContext
 * are shared by all these paths, and appContext and handler exist only after onCreate has run its
 * setup.
 */
package com.fenbetor.egodrug.purchaser.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.baidu.mapapi.SDKInitializer;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.model.EaseNotifier;
import com.hyphenate.easeui.utils.EaseCommonUtils;
import com.hyphenate.exceptions.HyphenateException;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.velbera.yfhyd.YfHydApp;
import com.fenbetor.android.base.BaseApplication;
import com.fenbetor.android.base.ResultCallback;
import com.fenbetor.android.cache.CacheManager;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.image.RedirectingImageDownloader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.utils.ActivityTracker;
import com.fenbetor.android.utils.BitmapUtil;
import com.fenbetor.android.utils.RootUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.db.CacheDBHelper;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatCustomInfo;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.session.ApiConfig;
import com.fenbetor.egodrug.purchaser.state.EventMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目根应用程序
 */
public class EgoDrugApplication extends BaseApplication {
    /**
     * Set to this in onCreate; getInstance falls back to constructing one when it is still null.
     */
    private static EgoDrugApplication instance2;
    /**
     * True only after loginIM's chat login succeeds or reports the user as already logged in.
     * Cleared by the 1002 handler, by a failed loginIM and by a successful logout.
     */
    private static boolean loggedIn = false;// 环信是否登陆

    /**
     * Application context captured in onCreate. The notifier callbacks and updatePushId use it, so
     * they need onCreate to have run first.
     */
    private static Context appContext;

    /**
     * 与服务器响应错误时的处理方式
     */
    private ErrorHandler serverErrorHandler;
    /**
     * Created in onCreate on the main thread; updatePushId schedules its retries on it.
     */
    private Handler handler;

    /**
     * The error handler is built here rather than in onCreate, so it exists even on an instance
     * that never went through onCreate.
     */
    public EgoDrugApplication() {
        this.serverErrorHandler = new ErrorHandler() {
            @Override
            public void handle(ResponseEntity result) {
                // Only code 1002 has a case; every other return code falls through with no action.
                switch (result.getReturnCode()) {
                    // 凭证失效，退出登录
                    case 1002:
                        // Clears the token, the chat flag and the stored user before broadcasting
                        // LOGOUT, so listeners that query isLogined see a logged-out state.
                        authorization = "";
                        loggedIn = false;
                        UserSession.getInstance().setUserInfo(null);
                        //发送广播退出
                        EventMessage event = new EventMessage<>();
                        event.setEventType("LOGOUT");
                        EventBus.getDefault().post(event);

                        // May be null when no activity is in front; in that case only the LOGOUT
                        // event is posted.
                        Activity activity = BaseApplication.getCurrentActivity();
                        if (activity != null) {
                            // The login screen is opened unless the front activity is MainActivity
                            // on tab 0. For example, MainActivity on tab 2 opens login, while
                            // MainActivity on tab 0 shows nothing extra.
                            if (!(activity instanceof MainActivity) || (((MainActivity) activity).getCurrentTab() != 0)) {
                                LoginActivity.enterActivity(activity, true);
                            }

                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onCreate() {
        // All setup is skipped when shouldInit() is false. In that case super.onCreate is not
        // called either, and handler, instance2 and appContext stay unset.
        if (shouldInit()) {
            handler = new Handler();
            // 应用配置
            this.appConfig = new ApiConfig();
            // appConfig is assigned before this call.
            super.onCreate();
            instance2 = this;
            appContext = getApplicationContext();
            // The camera screens hand file:// URIs to the camera; from Android 7 on that throws unless
            // the VM policy lets it through.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());


            // 初始化图片加载配置
            DisplayImageOptions.Builder displayOptions = new DisplayImageOptions.Builder()
                    .imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
                    .showImageOnFail(R.drawable.default_image).showImageOnLoading(
                            R.drawable.default_image);

            // Cached images go to this directory.
            File cacheDir = StorageUtils.getCacheDirectory(this);

            // The disk cache drops files older than 72*60*60 = 259200 seconds (three days). The
            // memory cache is an LRU of 16*1024*1024 bytes. Decoded images are capped at 480x800,
            // and five loader threads run at priority 3.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                    this)
                    .imageDownloader(
                            new RedirectingImageDownloader(this, 10000, 60000))
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheSize(50 * 1024 * 1024)
                    .diskCache(
                            new com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache(
                                    cacheDir, 72 * 60 * 60))
                    .diskCacheExtraOptions(480, 800, null).memoryCacheSize(16 * 1024 * 1024)
                    .memoryCache(
                            new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(
                                    16 * 1024 * 1024)).memoryCacheExtraOptions(480, 800)
                    .defaultDisplayImageOptions(displayOptions.build()).threadPoolSize(5).threadPriority(3).build();

            // 初始化图片加载器
            ImageLoader.getInstance().init(config);
            // The same configuration is given to both the library ImageLoader and
            // CachedImageLoader, so both use one cache setup.
            CachedImageLoader.getInstance().init(config);

            SDKInitializer.initialize(this);

            // Hyphenate options: auto-login, always accept invitations, and no read or delivery
            // acknowledgements.
            EMOptions options = new EMOptions();
            options.setGCMNumber("YOUR_GCM_SENDER_ID");
            options.setMipushConfig("YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            options.setAutoLogin(true);// 设置环信自动登录
            options.setAcceptInvitationAlways(true);// 自动接受好友邀请
            options.setRequireAck(false);// 不要求服务器确认消息
            options.setRequireDeliveryAck(false);// 不要求客户端确认消息
            // The notification provider is set only when EaseUI init returns true.
            if (EaseUI.getInstance().init(this, options)) {
                initNotifier();
            }

            // The JPush and Hyphenate debug logs are turned on only for debuggable builds.
            if (RootUtil.isDebuggable(this)) {
                JPushInterface.setDebugMode(true);
                EMClient.getInstance().setDebugMode(true);
            }

            // 极光推送
            JPushInterface.init(this);

            CacheManager.init("EgoDrug", this, CacheDBHelper.getInstance());
            // Mode 1 is set right after init.
            CacheManager.setMode(1);
            // 图片工具
            BitmapUtil.getInstance(this);
            // 对服务器响应错误的处理方式
            setErrorHandler(serverErrorHandler);
            // 初始化异常捕获
            if (!RootUtil.isDebuggable(this)) {
                // The crash handler is installed only in non-debuggable builds.
                CrashHandler crashHandler = CrashHandler.getInstance();
                crashHandler.init(getApplicationContext());
            }
            YfHydApp.init(this);

            // Receives a token string. When it differs from the current authorization, the
            // callback updates the static and persists it through UserSession. An identical token
            // causes no write.
            setAppInterface(new ResultCallback() {
                @Override
                public void onResult(String t) {
                    if (!t.equals(BaseApplication.authorization)) {
                        BaseApplication.authorization = t;
                        UserSession.getInstance()
                                .saveToken(BaseApplication.authorization);
                    }
                }
            });

        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        try {
            // Below API 21 the secondary dex files have to be loaded by MultiDex. A
            // RuntimeException from that step is swallowed and startup carries on.
            if (Build.VERSION.SDK_INT < 21) {
                MultiDex.install(this);
            }
        } catch (RuntimeException multiDexException) {
        }
    }

    /**
     * Sets how chat notifications look: the title is always the app name, the icon is always the
     * app icon, and the text and tap target come from the message's ShopInfo attribute.
     */
    private void initNotifier() {
        EaseUI.getInstance().getNotifier()
                .setNotificationInfoProvider(new EaseNotifier.EaseNotificationInfoProvider() {
                    @Override
                    public String getTitle(EMMessage message) {
                        return EgoDrugApplication.this.getResources().getString(R.string.app_name);
                    }

                    @Override
                    public int getSmallIcon(EMMessage message) {
                        return R.drawable.user_app_icon;
                    }

                    @Override
                    public String getDisplayedText(EMMessage message) {
                        // Returning null here leaves the displayed text to EaseNotifier.
                        return null;
                    }

                    @Override
                    public String getLatestText(EMMessage message, int fromUsersNum, int messageNum) {
                        String ticker = EaseCommonUtils.getMessageDigest(message, appContext);
                        if (message.getType() == EMMessage.Type.TXT) {
                            // Two- or three-character tokens in square brackets become "[表情]". For
                            // example, "hi[ab]" turns into "hi[表情]".
                            ticker = ticker.replaceAll("\\[.{2,3}\\]", "[表情]");
                        }

                        try {
                            // Throws HyphenateException when the message has no ShopInfo
                            // attribute, which falls through to the sender-name form.
                            JSONObject jsonObjectAttribute = message.getJSONObjectAttribute("ShopInfo");
                            try {
                                // For example, NICKNAME "Store A" with ticker "hello" gives "Store
                                // A:hello". A missing NICKNAME throws JSONException, and the
                                // sender's user name is used instead.
                                String nickName = jsonObjectAttribute.getString("NICKNAME");
                                return String.format("%s:%s", nickName, ticker);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }

                        return String.format("%s:%s", message.getUserName(), ticker);

                    }

                    @Override
                    public Intent getLaunchIntent(EMMessage message) {
                        Intent intent = new Intent();
                        // This extra is set on both the chat and the fallback intents.
                        intent.putExtra("isFromNotification", true);
                        try {
                            // PHONE, NICKNAME and IMGURL are optional and default to "".
                            // SHOPINFOID is required: getLong throws when it is absent, which
                            // leads to the MainActivity fallback.
                            JSONObject shopInfoObject = message.getJSONObjectAttribute("ShopInfo");
                            try {
                                String PHONE = "";
                                if (shopInfoObject.has("PHONE")) {
                                    PHONE = shopInfoObject.getString("PHONE");
                                }
                                String NICKNAME = "";
                                if (shopInfoObject.has("NICKNAME")) {
                                    NICKNAME = shopInfoObject.getString("NICKNAME");
                                }

                                String SHOPINFOID = String.format("%d", shopInfoObject.getLong("SHOPINFOID"));
                                String IMGURL = "";
                                if (shopInfoObject.has("IMGURL")) {
                                    IMGURL = shopInfoObject.getString("IMGURL");
                                }

                                EMMessage.ChatType chatType = message.getChatType();
                                // Only one-to-one chats open ChatActivity. Any other chat type
                                // falls through to MainActivity.
                                if (chatType == EMMessage.ChatType.Chat) {

                                    ExtChatShopInfo shopInfo = new ExtChatShopInfo();
                                    shopInfo.setIMGURL(IMGURL);
                                    shopInfo.setNICKNAME(NICKNAME);
                                    shopInfo.setPHONE(PHONE);
                                    shopInfo.setSHOPINFOID(SHOPINFOID);
                                    intent.putExtra("userId", message.getFrom());
                                    intent.putExtra("shopInfo", shopInfo);

                                    // Never null, because UserSession supplies an empty UserInfo
                                    // when nothing is stored.
                                    UserInfo user = UserSession.getInstance().getUserInfo();
                                    ExtChatCustomInfo custom = new ExtChatCustomInfo();
                                    custom.setIMGURL(user.getHeadimg());
                                    custom.setNICKNAME(user.getNickname());
                                    custom.setPHONE(user.getUsername());
                                    custom.setUserid("" + user.getUserid());
                                    intent.putExtra("customInfo", custom);

                                    // The intent carries the sender ID, the shop details and the
                                    // current user's details for the chat screen.
                                    intent.setClass(appContext, ChatActivity.class);
                                    return intent;

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }

                        // Reached for non-single chats and whenever ShopInfo or SHOPINFOID cannot
                        // be read.
                        intent.setClass(appContext, MainActivity.class);
                        return intent;
                    }
                });
    }


    /**
     * Returns the instance set in onCreate. If it is called earlier, it builds a plain object that
     * has not run onCreate, so its handler is null.
     */
    public static EgoDrugApplication getInstance() {
        if (instance2 == null) {
            instance2 = new EgoDrugApplication();
        }
        return instance2;
    }


    /**
     * 已登录
     */
    public boolean isLogined() {
        // UserSession.getUserInfo falls back to an empty UserInfo, so the result in effect depends
        // on a non-empty authorization and on the loggedIn flag set by loginIM.
        return !StringUtil2.isEmpty(BaseApplication.authorization)
                && UserSession.getInstance().getUserInfo() != null && loggedIn;
    }

    /**
     * 登录
     */
    public void loginUser(UserInfo loginUser, String authorization) {
        // 设置自动登录
        getPreferences().putBoolean("IS_AUTO_LOGIN", true);
        // The auto-login flag is committed before anything else, so it is stored even if a later
        // step throws.
        getPreferences().commit();

        // The user must be stored before loginIM, because loginIM reads the chat ID and password
        // from UserSession.
        UserSession.getInstance().setUserInfo(loginUser);

        // 开始查询咨询
        ConsultationManager.getInstance().startPolling();

        // An empty argument keeps the authorization already held rather than clearing it.
        if (!StringUtil2.isEmpty(authorization)) {
            BaseApplication.authorization = authorization;
        }

        UserSession.getInstance().saveToken(BaseApplication.authorization);

        YfHydApp.login(BaseApplication.authorization);

        // Runs after the authorization is set, because loginIM gives up and posts a false
        // LOGIN_RESULT when the token is empty.
        loginIM();

        // Compares the server's stored push ID with JPush's current ID and uploads the new one if
        // they differ.
        updatePushId(loginUser.getPushid());

    }


    /**
     * Needs the handler from onCreate. A null registration ID means JPush has not registered yet,
     * so the method retries every second until it gets an ID.
     */
    private void updatePushId(final String userPushId) {
        String pushID = JPushInterface.getRegistrationID(appContext);
        Log.e("极光", "旧" + userPushId + "新" + pushID);
        // 如果新pushId为空，延迟后重试
        if (pushID == null) {
            Log.e("极光", "更新设备号推迟");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updatePushId(userPushId);
                }
            }, 1000);
        } else {
            // 如果新pushId 与 旧pushId相同，不更新
            if (pushID.equals(userPushId)) {
                // The IDs match, so no request is sent.
                Log.e("极光", "不必更新设备号");
            } else {
                Map<String, String> inMap = new HashMap<>();
                inMap.put("pushid", pushID);
                // Sends only the pushid field to the server.
                UserApi.updateUserInfo(inMap, new JsonResponseCallback(null) {
                    @Override
                    public void onSuccess(ResponseEntity responseInfo) {
                        // A server reply other than 1 is only logged and not retried. Only
                        // transport errors trigger a retry.
                        if (responseInfo.getReturnCode() == 1) {
                            Log.e("极光", "更新设备号成功" + pushID);
                        } else {
                            Log.e("极光", "更新设备号失败" + pushID);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Log.e("极光", "更新设备号失败" + pushID);
                        // Retries after three seconds and reads the JPush ID again, which may have
                        // changed since.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updatePushId(userPushId);
                            }
                        }, 3000);
                    }
                });
            }
        }


        if (pushID != null && !pushID.equals(userPushId)) {

        }

    }

    /**
     * 自动登录
     */
    public void autoLoginUser() {
        // Always overwrites the static token with the stored one, which is "" when nothing was
        // saved.
        BaseApplication.authorization = UserSession.getInstance().getToken();
        // With no stored token nothing happens, and no LOGIN_RESULT event is posted.
        if (!StringUtil2.isEmpty(BaseApplication.authorization)) {
            YfHydApp.login(BaseApplication.authorization);

            // The refreshed user is stored, and polling starts, only when the return code is 1.
            // Any other reply leaves the cached user as it was.
            UserApi.getUserInfo(new JsonResponseCallback(null) {
                @Override
                public void onSuccess(ResponseEntity responseInfo) {
                    if (responseInfo.getReturnCode() == 1) {
                        UserInfo userInfo = (UserInfo) responseInfo.getData();
                        UserSession.getInstance().setUserInfo(userInfo);

                        //开始循环查询
                        ConsultationManager.getInstance().startPolling();

                        // 刷新聊天软件 昵称
                        updateNickname();

                        // 更新推送ID
                        updatePushId(userInfo.getPushid());
                    }
                }
            });

            // Called right away with the cached user's chat credentials, without waiting for the
            // profile request above.
            loginIM();
        }
    }


    /**
     * 退出
     */
    public void logoutUser() {
        // The token is cleared at once so that REST calls stop carrying it. The remaining cleanup
        // waits for the chat logout.
        BaseApplication.authorization = null;
        // 保存凭证
        UserSession.getInstance().saveToken(BaseApplication.authorization);

        // 停止查询聊天
        ConsultationManager.getInstance().stopPolling();

        // 重置处方相关信息
        ConsultationManager.getInstance().setMedicineRecord(null);


        // Finishes every tracked activity except the one in front.
        ActivityTracker.getInstance().finishAllExcept(getCurrentActivity());

        // If the chat logout fails, onError does nothing. loggedIn, the auto-login flag and the
        // stored user then stay as they were, and no LOGOUT event is posted.
        logoutHuanxin(new EMCallBack() {
            @Override
            public void onSuccess() {
                loggedIn = false;
                BaseApplication.getPreferences().putBoolean("IS_AUTO_LOGIN", false);
                BaseApplication.getPreferences().commit();

                BaseApplication.authorization = null;
                UserSession.getInstance().setUserInfo(null);
                // Stores "" so that a later autoLoginUser finds an empty token.
                UserSession.getInstance().saveToken("");
                YfHydApp.logout(appContext);

                //发送广播退出
                EventMessage event = new EventMessage<>();
                event.setEventType("LOGOUT");
                EventBus.getDefault().post(event);

            }

            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
    }

    /**
     * 暂停用户
     */
    public void pauseUser() {
        // 设置不自动登录
        getPreferences().putBoolean("IS_AUTO_LOGIN", false);
        // Only the chat session is dropped. The token, the stored user and loggedIn are left
        // unchanged.
        getPreferences().commit();

        // Passes a null callback, so the outcome of the chat logout is ignored.
        logoutHuanxin(null);

    }

    /**
     * 恢复用户
     */
    public void resumeUser() {
        // 激活自动登录
        loginIM();
        // Auto-login is switched back on right after the chat login is started, without waiting
        // for its result.
        getPreferences().putBoolean("IS_AUTO_LOGIN", true);
        getPreferences().commit();
    }


    /**
     * 登录 环信
     */
    public void loginIM() {
        // Both credentials come from the cached UserInfo, and either one may be null when no user
        // is stored.
        String userName = UserSession.getInstance().getHuanxinId();
        String passWord = UserSession.getInstance().getHuanxinPassword();
        // Every path ends by posting a LOGIN_RESULT event with a boolean message. This empty-input
        // branch posts false without contacting the server.
        if (StringUtil2.isEmpty(BaseApplication.authorization)
                || StringUtil2.isEmpty(userName)
                || StringUtil2.isEmpty(passWord)) {
            loggedIn = false;
            EventMessage event = new EventMessage<>();
            event.setEventType("LOGIN_RESULT");
            event.setMessage(false);
            EventBus.getDefault().post(event);
        } else {
            EMClient.getInstance().login(userName, passWord, new EMCallBack() {
                @Override
                public void onSuccess() {
                    loggedIn = true;
                    EventMessage event = new EventMessage<>();
                    event.setEventType("LOGIN_RESULT");
                    event.setMessage(true);
                    EventBus.getDefault().post(event);

                    // 刷新聊天软件 昵称
                    updateNickname();
                }


                // Error code 200 or the message "User is already login" is handled like a success:
                // loggedIn is set to true, true is posted, and the nickname is refreshed.
                @Override
                public void onError(int code, String error) {
                    // 200: 用户已登录
                    if (code == 200 || error.equals("User is already login")) {
                        loggedIn = true;
                        EventMessage event = new EventMessage<>();
                        event.setEventType("LOGIN_RESULT");
                        event.setMessage(true);
                        EventBus.getDefault().post(event);
                        // 刷新聊天软件 昵称
                        updateNickname();
                    } else {
                        // Any other error sets loggedIn to false and posts false.
                        loggedIn = false;
                        EventMessage event = new EventMessage<>();
                        event.setEventType("LOGIN_RESULT");
                        event.setMessage(false);
                        EventBus.getDefault().post(event);
                    }
                }


                @Override
                public void onProgress(int arg0, String arg1) {
                }
            });
        }

    }

    /**
     * Forwards each Hyphenate logout callback to callBack. Passing null is allowed and means no
     * one is notified.
     */
    private void logoutHuanxin(final EMCallBack callBack) {
        EMClient.getInstance().logout(true, new EMCallBack() {
            @Override
            public void onSuccess() {
                if (callBack != null) callBack.onSuccess();
            }

            @Override
            public void onError(int code, String error) {
                if (callBack != null) callBack.onError(code, error);
            }

            @Override
            public void onProgress(int i, String s) {
                if (callBack != null) callBack.onProgress(i, s);
            }
        });

    }


    /**
     * 更新环信的 昵称
     */
    private void updateNickname() {
        // Runs on a new thread so the chat-server call does not block the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (UserSession.getInstance().getUserInfo() != null) {
                    String nick = UserSession.getInstance().getNickname();
                    // An empty nickname falls back to the phone number. If both are empty, nothing
                    // is sent.
                    if (StringUtil2.isEmpty(nick)) {
                        nick = UserSession.getInstance().getPhoneNumber();
                    }
                    if (!StringUtil2.isEmpty(nick)) {
                        EMClient.getInstance().updateCurrentUserNick(nick);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns false when the flag is clear, or when reading it throws, for example because
     * appContext is still null before onCreate.
     */
    public boolean isDebug() {
        boolean isDebug = false;
        try {
            ApplicationInfo info = appContext.getApplicationInfo();
            // Tests the FLAG_DEBUGGABLE bit of the application's flags.
            isDebug = ((info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDebug;
    }
}
