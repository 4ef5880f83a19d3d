// Stand-in for the Baidu map SDK's CityInfo: a city where a keyword has results, and how many.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
    public int num;
}
