/*
 * Server endpoints built from BASE_URL, which the ylzpay.url system property can override.
 */
package com.fenbetor.ylzpay.utils;

public class Url {
    public static String BASE_URL = System.getProperty("ylzpay.url", "https://cashier-host.example:10011");

    /**
     * This is fixed at class initialization, so a later change to BASE_URL does not reach it.
     */
    public static final String ORDER_INFO = BASE_URL+"/cashier/info";

    public static final String PAY_INFO = BASE_URL+"/cashier/query";
}
