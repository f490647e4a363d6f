/*
 * Receives the outcome of an order-status query from PaymentQueryTask.
 */
package com.weltaria.ad;

public interface QueryCallback {

    void onResultSuccess(String result, String optype);

    void onResultFail(String result, String optype);

    void onResultError(String errorMsg);
}
