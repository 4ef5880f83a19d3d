// Stand-in for the Baidu map SDK's GeoCodeResult: an address-to-place answer (the stand-in makes none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
