/*
 * Turns a POI search result into numbered map markers and routes marker clicks back to the
 * result's index. After setPoiResult, the inherited showOverlays calls buildOptions, which makes
 * one marker per POI that has a location, up to ten. A click on one of these markers is handed to
 * handleMarkerIndex with the POI's index, and subclasses override that method.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

/*实现将poi数据 在地图上标出
 *如果添加自己的点击逻辑，可以覆写
 *public boolean handleMarkerIndex(int i)
 *
 */
public class PoiOverlay extends OverlayManager {

    private PoiResult poiResult = null;

    /**
     * 构造函数
     *
     * @param baiduMap 该类管理覆盖物的百度地图对象
     */
    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    /**
     * 设置POI数据
     *
     * @param poiResult 设置POI数据
     */
    public void setPoiResult(PoiResult poiResult) {
        this.poiResult = poiResult;
    }

    @Override
    public final List<OverlayOptions> buildOptions() {
        if (poiResult == null || poiResult.getAllPoi() == null) {
            return null;
        }
        List<OverlayOptions> markerList = new ArrayList<>();
        {
            // count numbers only POIs that have a location, so it picks the icon file and caps the
            // markers at ten. With locations missing at i = 0 and i = 2, i = 1 gets Icon_mark1.png
            // and i = 3 gets Icon_mark2.png.
            int count = 0;
            for (int i = 0; i < poiResult.getAllPoi().size(); i++) {
                if(count>9)
                    break;
                if (poiResult.getAllPoi().get(i).location == null) {
                    continue;
                }
                count++;
                Bundle b = new Bundle();
                // The stored index is the position in getAllPoi, not the marker number, so it
                // still points at the right POI when others were skipped.
                b.putInt("index", i);
                markerList.add(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_mark" + count +".png"))
                        .extraInfo(b)
                        .position(poiResult.getAllPoi().get(i).location));
            }
        }
        return markerList;
    }

    public PoiResult getPoiResult(){
        return poiResult;
    }


    /**
     * 覆写此方法以改变默认点击行为
     * @param  i 被点击的poi在结果中的索引
     * @return 事件是否已处理
     */
    public boolean handleMarkerIndex(int i){
        return false;
    }


    @Override
    public final boolean onMarkerClick(Marker marker) {
        // True only if this overlay drew the marker, the marker carries extra info and the
        // override handles the index; otherwise the click is reported as unhandled.
        return overlays.contains(marker) && marker.getExtraInfo()!= null && handleMarkerIndex(marker.getExtraInfo().getInt("index"));
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
