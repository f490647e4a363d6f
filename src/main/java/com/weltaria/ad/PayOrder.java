/*
 * A plain record of one order as stored in the order table; a new order starts in STATUS_PAYING.
 */
package com.weltaria.ad;

public class PayOrder {
    public static final int STATUS_PAYING = 0;
    public static final int STATUS_SUCCEEDED = 1;
    public static final int STATUS_FAILED = 2;

    public String orderId;
    public String userId;
    public String productCode;
    public String productName;
    public float price;
    public int status = STATUS_PAYING;
}
