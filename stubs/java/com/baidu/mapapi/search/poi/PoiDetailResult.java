// Stand-in for the Baidu map SDK's PoiDetailResult: whether a place's details were found (the app reads no more).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
