/*
 * Singleton that supplies the current position, city and district plus street, using the Baidu
 * location client for coordinates and a GeoCoder for the address. A request is answered first from
 * a location the user chose, then from a geocoded result younger than five minutes, and only
 * otherwise by starting to locate. One callback and one listener are held at a time, and a new
 * request replaces them. A locate runs until the first usable fix, which is reverse geocoded when
 * the network is up. Success, failure or a five-second timeout each end in stopLocating, which
 * tears down the client and geocoder and drops both callbacks.
 */
package com.fenbetor.egodrug.purchaser.utils;

import android.os.Handler;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.fenbetor.android.utils.NetworkUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import java.util.Date;

/**
 * 定位帮助类
 */

public class LocationHelper {
    private final String TAG = "MyLocationHelper";
    /**
     * Created along with the instance, so it is bound to the Looper of the thread that first calls
     * getInstance, and the timeout task runs on that thread.
     */
    private Handler handler = new Handler();
    //本地缓存时间 5分钟
    private final long localCacheDuration = 1000 * 60 * 5;
    private static LocationHelper instance;
    // 用来存储位置信息
    private LatLng currentLatLng;
    private String city;
    private String detailAddress;
    /**
     * Set only when a reverse geocode succeeds; while it is null the cache check fails and a fresh
     * locate starts.
     */
    private Date lastLocateTime;
    // 标记用户是否进行过地理位置选择
    private boolean hasUserLocation;
    // 用户所选择的地理位置信息，地址，经纬度
    private LatLng userLatLng;
    private String userCity;
    private String userAddress;
    // 定位
    private com.baidu.location.LocationClient locationClient;
    private GeoCoder geoCoder;
    /**
     * Start time of the latest locate; each TimeoutTask keeps its own copy so a timeout from an
     * earlier locate can tell that it is stale.
     */
    private long requestTime;
    // 是否进行定位
    private boolean locating;
    // 用来标识一次性的定位
    private boolean locationDisabled;
    // 外部获取位置信息回调
    private LocationCallback callback;
    /**
     * Like callback, this is a single slot: a second requestLocationDetail before the first
     * finishes replaces the first listener, which then never hears back.
     */
    private FullLocationListener listener;

    // 单例
    public static LocationHelper getInstance() {
        if (instance == null) {
            synchronized (LocationHelper.class) {
                if (instance == null) {
                    instance = new LocationHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 定位超时检查
     */
    class TimeoutTask implements Runnable {

        private long requestTime;

        public TimeoutTask(long requestTime) {
            this.requestTime = requestTime;
        }

        @Override
        public void run() {
            // Fires only if the same locate is still waiting for a fix. Example: a locate started
            // at 1000 ms posts a task holding 1000; if that locate stops and another starts at
            // 3000, the old task runs at 6000, sees 1000 != 3000 and does nothing. Once a fix
            // arrives locating is false, so the timeout does not cover the address lookup.
            if (locating && requestTime == LocationHelper.this.requestTime) {
                if (callback != null) {
                    callback.onError("定位超时");
                }
                if (listener != null) {
                    listener.onLocateError("定位超时");
                }
                Log.e(TAG, "定位超时" + new Date());
                stopLocating();
            }
        }

    }

    // 位置变更监听
    private BDLocationListener locationListener = new BDLocationListener() {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive after locating has ended (or while the address is looked up) are ignored.
            if (!locating) {
                return;
            }
            // Any latitude or longitude below 0.001, negative values included, counts as a failed
            // fix.
            if (location == null || location.getLatitude() < 0.001 || location.getLongitude() < 0.001) {
                // 定位失败
                if (callback != null) {
                    callback.onError("定位失败");
                }
                if (listener != null) {
                    listener.onLocateError("定位失败");
                }
                Log.e(TAG, "定位经纬度失败" + new Date());
                stopLocating();
            } else {
                // Clearing the flag here also disarms the pending timeout, even though the client
                // keeps running until stopLocating.
                locating = false;
                // 定位成功，获取当前经纬度
                Log.e(TAG, "定位成功" + new Date());
                currentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (listener != null) {
                    // The listener gets the coordinates before the address lookup, while callback
                    // hears only once the address is known or the lookup fails.
                    listener.onLocated(currentLatLng);
                }
                // 判断是否有网络
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (callback != null) {
                        callback.onError("查询地址失败");
                    }
                    if (listener != null) {
                        listener.onCityError("查询地址失败");
                    }
                    Log.e(TAG, "定位城市没网" + new Date());
                    stopLocating();
                } else { // 有网情况初始化地理编码并查询地址
                    // The geocoder is created lazily, and its result handler finishes the request.
                    initGeoCoder();
                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {

        }

    };

    /**
     * 重置用户选择的地址
     */
    public void resetUserLocation() {
        // After this, requests fall back to the cached address or to a fresh locate.
        hasUserLocation = false;
        userLatLng = null;
        userCity = null;
        userAddress = null;
    }

    /**
     * 清除回调
     */
    public void clearCallbacks() {
        // A locate already in progress continues, but its result reaches neither slot.
        callback = null;
        listener = null;
    }

    // 用户选择地址存储
    public void setUserLocation(LatLng latLng, String city, String address) {
        // Incomplete input is ignored, and any earlier user choice stays in effect.
        if (latLng != null && !StringUtil2.isEmpty(city) && !StringUtil2.isEmpty(address)) {
            Log.e(TAG, "用户选择地址" + city + "," + address + new Date());
            hasUserLocation = true;
            userLatLng = latLng;
            userCity = city;
            userAddress = address;
        }
    }

    // 请求进行位置信息，用户选择优先
    public void requestLocation(LocationCallback locationCallback) {
        // Stored even when the user's choice is answered at once, so it stays set until
        // stopLocating or clearCallbacks runs.
        callback = locationCallback;
        // 用户有选择地址就直接调用回调返回用户选择的位置信息
        if (hasUserLocation) {
            if (callback != null) {
                callback.onLocated(userLatLng, userCity, userAddress);
            }
            Log.e(TAG, "使用用户选择地址" + userAddress + new Date());
        } else { // 没有用户选择，进行定位
            locateOrUseCached(locationCallback);
        }
    }

    // 请求进行经纬度信息，用户选择优先
    public void requestLocationDetail(FullLocationListener listener) {
        this.listener = listener;
        // 用户有选择地址就直接调用回调返回用户选择的位置信息
        if (hasUserLocation) {
            if (this.listener != null) {
                this.listener.onLocated(userLatLng);
                this.listener.onAddressResolved(userLatLng, userCity, userAddress);
            }
            Log.e(TAG, "使用用户选择地址" + userAddress + new Date());
        } else { // 没有用户选择，进行定位
            locateOrUseCachedDetail(listener);
        }
    }

    // 进行定位，缓存有效时直接使用已有定位地址
    public void locateOrUseCached(LocationCallback locationCallback) {
        callback = locationCallback;
        Date now = new Date();
        // The cache is valid for less than 300000 ms: a result stamped at 0 is reused at 299999
        // ms, while at 300000 ms a new locate starts.
        if (lastLocateTime != null && now.getTime() - lastLocateTime.getTime() < localCacheDuration) {
            if (callback != null) {
                callback.onLocated(currentLatLng, city, detailAddress);
            }
            Log.e(TAG, "使用已有定位地址" + detailAddress + new Date());
        } else {
            initLocationClient();
            startLocating();
        }
    }

    // 进行定位，缓存有效时直接使用已有定位地址
    public void locateOrUseCachedDetail(FullLocationListener listener) {
        this.listener = listener;
        Date now = new Date();
        // Uses the same five-minute rule as locateOrUseCached; a cache hit calls onLocated and
        // onAddressResolved back to back.
        if (lastLocateTime != null && now.getTime() - lastLocateTime.getTime() < localCacheDuration) {
            if (this.listener != null) {
                this.listener.onLocated(currentLatLng);
                this.listener.onAddressResolved(currentLatLng, city, detailAddress);
            }
            Log.e(TAG, "使用已有定位地址" + detailAddress + new Date());
        } else {
            initLocationClient();
            startLocating();
        }
    }

    // 进行一次性定位
    public void locateOnce() {
        // No callback is passed, so results go to whatever callback and listener are already set.
        // locationDisabled is set after startLocating so this call's own start is not blocked.
        initLocationClient();
        startLocating();
        // 标记一次性定位，结束前不再开启定位
        locationDisabled = true;
    }

    // 初始化定位参数
    private void initLocationClient() {
        // The client is built once per locate: stopLocating sets it to null, so the next start
        // creates and configures a new one.
        if (locationClient == null) {
            Log.e(TAG, "定位初始化" + new Date());
            locationClient = new com.baidu.location.LocationClient(EgoDrugApplication.getInstance());
            // 设置定位监听
            locationClient.registerLocationListener(locationListener);
            LocationClientOption option = new LocationClientOption();
            option.setOpenGps(true);
            option.setCoorType("bd09ll");
            // 设置位置更新时间间隔
            option.setScanSpan(1000);
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // With a 1000 ms scan span, fixes keep arriving until stopLocating. Only fixes received
            // while locating is set are handled, so one reverse geocode runs per locate.
            locationClient.setLocOption(option);
        }
    }

    // 开始定位
    private void startLocating() {
        // 一次性定位进行中时不重复开启定位
        if (locationClient != null && !locationDisabled) {
            // initLocationClient must run first; with no client, or while a one-shot locate is
            // running, the call does nothing and no timeout is posted.
            locating = true;
            locationClient.start();
            Log.e(TAG, "定位开启" + new Date());
            requestTime = new Date().getTime();
            // The locate gets five seconds from start to a usable fix before TimeoutTask reports
            // an error.
            handler.postDelayed(new TimeoutTask(requestTime), 5000);
        }
    }

    // 停止定位
    private void stopLocating() {
        //标记一次定位结束
        locationDisabled = false;
        // Cleared before teardown so a queued timeout or a late fix finds no active locate.
        locating = false;
        // 停止定位
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
            Log.e(TAG, "定位关闭" + new Date());
        }
        // 销毁地理编码
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        // 清除回调
        if (callback != null) {
            // Both slots are emptied, so neither callback hears again from this locate.
            callback = null;
        }
        // 清除回调
        if (listener != null) {
            listener = null;
        }
    }

    // 初始化地理编码信息
    private void initGeoCoder() {
        if (geoCoder == null) {
            Log.e(TAG, "定位城市初始化" + new Date());
            geoCoder = GeoCoder.newInstance();
            geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult result) {

                }

                // 通过经纬度查询地址
                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                    // A missing result, an error code or a missing address detail all report
                    // 查询地址失败 and stop.
                    if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                        // 定位失败
                        if (callback != null) {
                            callback.onError("查询地址失败");
                        }
                        if (listener != null) {
                            listener.onCityError("查询地址失败");
                        }
                        Log.e(TAG, "定位城市失败" + new Date());
                        stopLocating();
                    } else {
                        ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
                        if (addressDetail == null) {
                            // 定位失败
                            if (callback != null) {
                                callback.onError("查询地址失败");
                            }
                            if (listener != null) {
                                listener.onCityError("查询地址失败");
                            }
                            Log.e(TAG, "定位城市失败" + new Date());
                            stopLocating();
                        } else {
                            // Only this success path refreshes the cache timestamp, so a failed
                            // lookup leaves the previous timestamp as it was.
                            lastLocateTime = new Date();
                            // detailAddress joins district and street with no separator, so
                            // district X and street Y give XY.
                            city = addressDetail.city;
                            // 只取区信息和街道信息
                            detailAddress = addressDetail.district + addressDetail.street;
                            Log.e(TAG, "定位城市成功" + city + "," + detailAddress + new Date());
                            if (callback != null) {
                                callback.onLocated(currentLatLng, city, detailAddress);
                            }
                            if (listener != null) {
                                listener.onAddressResolved(currentLatLng, city, detailAddress);
                            }
                            stopLocating();
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取城市，用户选择优先
     */
    public String getCity() {
        String resolvedCity;
        // The user's choice wins; otherwise the last geocoded city is returned, which is null
        // until a lookup has succeeded.
        if (hasUserLocation) {
            resolvedCity = userCity;
        } else {
            resolvedCity = city;
        }
        Log.e(TAG, "城市:" + resolvedCity);
        return resolvedCity;
    }

    // 定位回调接口方法
    public interface LocationCallback {
        // 定位成功
        public void onLocated(LatLng latLng, String city, String detailAddress);

        // 定位失败
        public void onError(String error);
    }

    // 定位经纬度，地址回调接口方法
    public interface FullLocationListener {
        // 经纬度
        public void onLocated(LatLng latLng);

        // 具体定位地址
        public void onAddressResolved(LatLng latLng, String city, String detailAddress);

        // 定位失败
        public void onLocateError(String error);

        // 城市解析失败
        public void onCityError(String error);
    }
}
