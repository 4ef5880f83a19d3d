/*
 * Keeps one process-wide instance that remembers the BaiduMap from the last accepted centerMap
 * call. addMarker draws only after that map has been set. Each overlay it adds is recorded, so
 * clearMarkers can remove them all and empty the list. enableMyLocation sets up the location layer
 * with a 22-pixel icon. centerMap moves the camera to the given point and also reports that point
 * as the location data.
 */
package com.fenbetor.egodrug.purchaser.utils.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.util.ArrayList;
import java.util.List;

public class MapOverlayManager {

    private static MapOverlayManager instance;
    private BaiduMap baiduMap;
    private List<Overlay> overlays = new ArrayList<>();
    private List<ShopInfoBean> shopList = new ArrayList<>();

    /**
     * 私有构造
     */
    private MapOverlayManager(){

    }

    /**
     * 获取单例实例
     *
     * @return
     */
    public static MapOverlayManager getInstance() {
        if (instance == null) {
            synchronized (MapOverlayManager.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new MapOverlayManager();
                }
            }
        }
        return instance;
    }

    public boolean centerMap(BaiduMap mBaiduMap, LatLng center, float zoom) {
        // Because the comparisons are negated, a latitude or longitude that is zero, negative or
        // NaN returns false without touching the map, so southern or western points are rejected.
        if (mBaiduMap == null || center == null || !(center.latitude > 0) || !(center.longitude > 0)) {
            return false;
        }

        LatLng centerPoi = center;
        // Storing the map here is what enables addMarker; before the first accepted call, markers
        // are silently dropped.
        baiduMap=mBaiduMap;
        MapStatus mMapStatus = new MapStatus.Builder().target(centerPoi).zoom(zoom)
                .build();

        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        if (mMapStatusUpdate != null) {
            mBaiduMap.setMapStatus(mMapStatusUpdate);
        }
        // The location dot is placed at the requested center, not at a device fix; accuracy and
        // direction are fixed values.
        MyLocationData locData = new MyLocationData.Builder().accuracy(100.f).direction(100.0f).latitude(centerPoi.latitude)
                .longitude(centerPoi.longitude).build();
        mBaiduMap.setMyLocationData(locData);
        return true;
    }

    public void enableMyLocation(BaiduMap mBaiduMap) {
        if (mBaiduMap == null)
            return;
        mBaiduMap.setMyLocationEnabled(true);
        Bitmap source = BitmapFactory.decodeResource(EgoDrugApplication.getInstance().getResources(),R.drawable.map_mylocation);
        // The size is 22 by 22 pixels, not dp, so the icon's physical size varies with screen
        // density, unlike icons from BitmapUtils.createMarkerIcon.
        Bitmap bitmap = Bitmap.createScaledBitmap(source, 22, 22, true);
        final BitmapDescriptor marker = BitmapDescriptorFactory
                .fromBitmap(bitmap);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true,
                marker));
        source.recycle();
    }

    public void  addMarker(LatLng position, String name, int index, BitmapDescriptor icon){
        if (baiduMap != null) {
            OverlayOptions marker = new MarkerOptions().position(position).
                    title(name).icon(icon).zIndex(index);
            // The returned overlay is kept so that clearMarkers can remove it later; the caller's
            // index becomes the marker's z-order.
            this.overlays.add(baiduMap.addOverlay(marker));
        }
    }

    public void setShopList(List<ShopInfoBean> shops){
        shopList = shops;
    }

    public void clearMarkers(){
        // Null entries are skipped, and the list is then cleared, so a second call finds nothing
        // to remove.
        for (Overlay marker : overlays) {
            if(marker != null)
                marker.remove();
        }
        overlays.clear();
    }
}
