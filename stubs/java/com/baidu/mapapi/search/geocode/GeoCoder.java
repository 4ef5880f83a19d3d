// Stand-in for the Baidu map SDK's GeoCoder: answers reverse geocoding from the places file, on the main thread:
// the address is that of the nearest place (none beyond 50 km: RESULT_NOT_FOUND), the places those of its city
// nearest first (at most 10).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private static final double MAX_DISTANCE = 50000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** False once destroyed; answers already asked for still come. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed) {
            return false;
        }
        final OnGetGeoCoderResultListener target = listener;
        // The lookup, including the first read of places.tsv, runs on the calling thread before
        // this returns, whereas the Baidu SDK searches over the network without blocking the
        // caller.
        final ReverseGeoCodeResult result = lookUp(option.location);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }

    private static ReverseGeoCodeResult lookUp(final LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        if (point == null) {
            return result;
        }
        List<Places.Place> places = new ArrayList<>(Places.all());
        Collections.sort(places, new Comparator<Places.Place>() {
            @Override
            public int compare(Places.Place a, Places.Place b) {
                return Double.compare(DistanceUtil.getDistance(point, a.poi.location),
                        DistanceUtil.getDistance(point, b.poi.location));
            }
        });
        if (places.isEmpty() || DistanceUtil.getDistance(point, places.get(0).poi.location) > MAX_DISTANCE) {
            return result;
        }
        Places.Place nearest = places.get(0);
        result.error = SearchResult.ERRORNO.NO_ERROR;
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        result.addressDetail.city = nearest.poi.city;
        result.addressDetail.district = nearest.district;
        result.addressDetail.street = nearest.street;
        result.poiList = new ArrayList<>();
        for (Places.Place place : places) {
            if (place.poi.city.equals(nearest.poi.city) && result.poiList.size() < 10) {
                result.poiList.add(place.poi);
            }
        }
        return result;
    }
}
