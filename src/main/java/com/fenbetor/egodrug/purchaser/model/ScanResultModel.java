/*
 * Holds the outcome of a scan as a type code plus two payload fields, a medicine object and a shop
 * id. Nothing in the class ties the payloads to the type, so callers choose which one to read from
 * scanType.
 */
package com.fenbetor.egodrug.purchaser.model;

/**
 * 扫描结果
 */
public class ScanResultModel {
    /**
     * 扫描结果类型：TYPE_MEDICINE:药品；TYPE_SHOP:门店
     */
    private int scanType;

    public int getScanType() {
        return scanType;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    /**
     * TYPE_MEDICINE is 0, the int default, so a model whose scanType was never set reads as a
     * medicine scan.
     */
    public static final int TYPE_MEDICINE = 0;
    public static final int TYPE_SHOP = 1;

    private MedicineInfoBean medicine;

    public MedicineInfoBean getMedicine() {
        return medicine;
    }

    public void setMedicine(MedicineInfoBean medicine) {
        this.medicine = medicine;
    }

    /**
     * A primitive with default 0, so "no shop id" and shop id 0 cannot be told apart here.
     */
    private long shopInfoId;

    public long getShopInfoId() {
        return shopInfoId;
    }

    public void setShopInfoId(long shopInfoId) {
        this.shopInfoId = shopInfoId;
    }
}
