package com.fenbetor.egodrug.purchaser.model;

/**
 * Current position of an order's courier (user/order/third/deliver/info/get). No screen reads
 * its members.
 */
public class ThirdDeliveryLocation {
}
