// Stand-in for the Baidu map SDK's PoiSearch: answers from the places file, on the main thread. A city search
// finds the places of that city whose name or address holds the keyword; with none there but some elsewhere it
// answers AMBIGUOUS_KEYWORD with those cities; else RESULT_NOT_FOUND.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed) {
            return false;
        }
        // The whole search, including the first read of places.tsv, runs on the calling thread
        // before this returns, whereas the Baidu SDK searches over the network without blocking
        // the caller.
        final PoiResult result = new PoiResult();
        result.allPoi = new ArrayList<>();
        Map<String, CityInfo> elsewhere = new LinkedHashMap<>();
        String keyword = option.keyword;
        for (Places.Place place : Places.all()) {
            PoiInfo poi = place.poi;
            if (keyword == null || keyword.isEmpty() || !(poi.name.contains(keyword) || poi.address.contains(keyword))) {
                continue;
            }
            if (Places.sameCity(option.city, poi.city)) {
                // Every match goes into one answer with no paging, unlike the Baidu SDK, which
                // returns results a page at a time.
                result.allPoi.add(poi);
            } else {
                CityInfo city = elsewhere.get(poi.city);
                if (city == null) {
                    city = new CityInfo();
                    city.city = poi.city;
                    elsewhere.put(poi.city, city);
                }
                city.num++;
            }
        }
        if (result.allPoi.isEmpty()) {
            result.allPoi = null;
            if (elsewhere.isEmpty()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else {
                result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
                result.suggestCityList = new ArrayList<>(elsewhere.values());
            }
        }
        final OnGetPoiSearchResultListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed) {
            return false;
        }
        final PoiDetailResult result = new PoiDetailResult();
        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        for (Places.Place place : Places.all()) {
            if (place.poi.uid.equals(option.poiUid)) {
                result.error = SearchResult.ERRORNO.NO_ERROR;
            }
        }
        final OnGetPoiSearchResultListener target = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
