/*
 * Holds one delivery address, filled by the back end and sent between screens through Java
 * serialization. It has only plain fields, a no-argument constructor and a getter and setter for
 * each field, and no field is checked or derived from another. Screens fill and read it; the class
 * enforces no rules of its own.
 */
package com.fenbetor.egodrug.purchaser.db.entity;

import java.io.Serializable;

/**
 * A delivery address of the user (table ADDRESS_BEAN), as the back end returns it. It travels
 * between screens as a Serializable extra. selected is screen state only and is not stored.
 */
public class AddressBean implements Serializable {

    /**
     * Fixed so that a serialized address still reads back after compatible changes to the class;
     * changing this value makes older serialized forms fail with InvalidClassException.
     */
    private static final long serialVersionUID = -5340128844512603186L;

    /**
     * Boxed Long, so it stays null until set, because the constructor assigns nothing; unboxing a
     * null value to long throws NullPointerException.
     */
    private Long consigneeAddrId;       //地址编号
    private String consigneeName;       //收货人
    private String consigneePhone;      //收货人电话
    private String provinceName;
    private String cityName;
    private String districtName;
    private String streetAddr;          //街道地址
    private String componentAddr;       //组成地址
    /**
     * lat and lng default to 0.0, so an address without coordinates reads as the point 0,0 rather
     * than as absent.
     */
    private double lat;
    private double lng;
    /**
     * A String rather than a boolean, so compare it as "1".equals(getIsDefaultAddr()); that order
     * is safe when the value is null.
     */
    private String isDefaultAddr;       //是否默认地址 0/1
    /**
     * A primitive int, so a missing value reads as 0 and cannot be told apart from an explicit 0.
     */
    private int isMatchShopDispatching; //是否在药店配送范围内 0/1
    /**
     * Not transient, so the selection state travels with the Serializable extra along with the
     * stored fields.
     */
    private boolean selected;

    public AddressBean() {
    }

    public Long getConsigneeAddrId() {
        return consigneeAddrId;
    }

    public void setConsigneeAddrId(Long consigneeAddrId) {
        this.consigneeAddrId = consigneeAddrId;
    }

    public String getConsigneeName() {
        return consigneeName;
    }

    public void setConsigneeName(String consigneeName) {
        this.consigneeName = consigneeName;
    }

    public String getConsigneePhone() {
        return consigneePhone;
    }

    public void setConsigneePhone(String consigneePhone) {
        this.consigneePhone = consigneePhone;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getStreetAddr() {
        return streetAddr;
    }

    public void setStreetAddr(String streetAddr) {
        this.streetAddr = streetAddr;
    }

    public String getComponentAddr() {
        return componentAddr;
    }

    public void setComponentAddr(String componentAddr) {
        this.componentAddr = componentAddr;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getIsDefaultAddr() {
        return isDefaultAddr;
    }

    public void setIsDefaultAddr(String isDefaultAddr) {
        this.isDefaultAddr = isDefaultAddr;
    }

    public int getIsMatchShopDispatching() {
        return isMatchShopDispatching;
    }

    public void setIsMatchShopDispatching(int isMatchShopDispatching) {
        this.isMatchShopDispatching = isMatchShopDispatching;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
