/*
 * Carries a location result tagged with an int type that is fixed at construction. The Baidu
 * LatLng coordinates, city and address start null and are filled through setters, so readers must
 * handle null for any of them that has not been set.
 */
package com.fenbetor.egodrug.purchaser.state;

import com.baidu.mapapi.model.LatLng;

public class LocationInfo {
    private int type;
    private LatLng latLng;
    private String city;
    private String address;

    public LocationInfo(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public void setLatLng(LatLng mLatLng) {
        this.latLng = mLatLng;
    }

    public void setCity(String mCity) {
        this.city = mCity;
    }

    public void setAddress(String mAddress) {
        this.address = mAddress;
    }
}
