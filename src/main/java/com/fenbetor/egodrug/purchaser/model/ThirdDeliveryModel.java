package com.fenbetor.egodrug.purchaser.model;

/**
 * Third-party delivery summary of an order (user/order/third/deliver/get). No screen reads
 * its members.
 */
public class ThirdDeliveryModel {
}
