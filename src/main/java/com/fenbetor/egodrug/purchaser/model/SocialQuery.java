/*
 * Serializable record of one person's social insurance query result. It holds identity and contact
 * strings, employer and card status names, and account amounts. Only getters, setters and a text
 * dump are present, with no validation. Any field may be null until set.
 */
package com.fenbetor.egodrug.purchaser.model;

import java.io.Serializable;
import java.math.BigDecimal;

public class SocialQuery implements Serializable {
    /**
     * Fixed so that serialized copies stay readable after compatible field changes; editing this
     * number breaks deserialization of copies written earlier.
     */
    private static final long serialVersionUID = -6009519943393403201L;
    private String medicareId;
    private String identity;
    private String name;
    private String companyName;
    private String companyTypeName;
    private String workTypeName;
    private String birthday;
    private String telephone;
    private String address;
    /**
     * BigDecimal keeps the decimal amount exact, with no binary floating-point rounding when it is
     * displayed or compared.
     */
    private BigDecimal paymentSalary;
    private String healthTypeName;
    private String cardStateName;
    private String ssid;
    /**
     * personalAccountBalance and yearBuyDrugBalance are exact BigDecimal amounts. Callers should
     * compare them with compareTo, because equals also compares scale, so 1.0 and 1.00 are not
     * equal.
     */
    private BigDecimal personalAccountBalance;
    private BigDecimal yearBuyDrugBalance;
    /**
     * carriedForwardYear is stored as raw text, so nothing here checks its format or converts it
     * to a number.
     */
    private String carriedForwardYear;
    /**
     * Unlike the other balances this is a String, so it cannot take part in BigDecimal arithmetic
     * without being parsed first, and parsing can fail on non-numeric text.
     */
    private String healthAccountBalance;
    /**
     * Stored as received; no lookup or check is applied.
     */
    private String zoningCode;
    private String personalIdentityName;

    public String getMedicareId() {
        return medicareId;
    }

    public void setMedicareId(String medicareId) {
        this.medicareId = medicareId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCompanyTypeName() {
        return companyTypeName;
    }

    public void setCompanyTypeName(String companyTypeName) {
        this.companyTypeName = companyTypeName;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public void setWorkTypeName(String workTypeName) {
        this.workTypeName = workTypeName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BigDecimal getPaymentSalary() {
        return paymentSalary;
    }

    public void setPaymentSalary(BigDecimal paymentSalary) {
        this.paymentSalary = paymentSalary;
    }

    public String getHealthTypeName() {
        return healthTypeName;
    }

    public void setHealthTypeName(String healthTypeName) {
        this.healthTypeName = healthTypeName;
    }

    public String getCardStateName() {
        return cardStateName;
    }

    public void setCardStateName(String cardStateName) {
        this.cardStateName = cardStateName;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public BigDecimal getPersonalAccountBalance() {
        return personalAccountBalance;
    }

    public void setPersonalAccountBalance(BigDecimal personalAccountBalance) {
        this.personalAccountBalance = personalAccountBalance;
    }

    public BigDecimal getYearBuyDrugBalance() {
        return yearBuyDrugBalance;
    }

    public void setYearBuyDrugBalance(BigDecimal yearBuyDrugBalance) {
        this.yearBuyDrugBalance = yearBuyDrugBalance;
    }

    public String getCarriedForwardYear() {
        return carriedForwardYear;
    }

    public void setCarriedForwardYear(String carriedForwardYear) {
        this.carriedForwardYear = carriedForwardYear;
    }

    public String getHealthAccountBalance() {
        return healthAccountBalance;
    }

    public void setHealthAccountBalance(String healthAccountBalance) {
        this.healthAccountBalance = healthAccountBalance;
    }

    public String getZoningCode() {
        return zoningCode;
    }

    public void setZoningCode(String zoningCode) {
        this.zoningCode = zoningCode;
    }

    public String getPersonalIdentityName() {
        return personalIdentityName;
    }

    public void setPersonalIdentityName(String personalIdentityName) {
        this.personalIdentityName = personalIdentityName;
    }

    /**
     * Builds one line listing the fields in declaration order. String fields are wrapped in single
     * quotes except healthAccountBalance; BigDecimal values are printed bare, and null fields
     * print as null. personalIdentityName is not part of the output, and the text begins with the
     * label AccountInfoDTO rather than the class name. Because the output includes name,
     * telephone, address and identity, anything that logs it records those values too.
     */
    @Override
    public String toString() {
        return "AccountInfoDTO{" +
                "medicareId='" + medicareId + '\'' +
                ", identity='" + identity + '\'' +
                ", name='" + name + '\'' +
                ", companyName='" + companyName + '\'' +
                ", companyTypeName='" + companyTypeName + '\'' +
                ", workTypeName='" + workTypeName + '\'' +
                ", birthday='" + birthday + '\'' +
                ", telephone='" + telephone + '\'' +
                ", address='" + address + '\'' +
                ", paymentSalary=" + paymentSalary +
                ", healthTypeName='" + healthTypeName + '\'' +
                ", cardStateName='" + cardStateName + '\'' +
                ", ssid='" + ssid + '\'' +
                ", personalAccountBalance=" + personalAccountBalance +
                ", yearBuyDrugBalance=" + yearBuyDrugBalance +
                ", carriedForwardYear='" + carriedForwardYear + '\'' +
                ", healthAccountBalance=" + healthAccountBalance +
                ", zoningCode='" + zoningCode + '\'' +
                '}';
    }
}
