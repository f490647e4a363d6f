/*
 * Carries the app ID and order numbers of an order query and renders them as query parameters,
 * URL-encoding only orderNos.
 */
package com.weltaria.ad;

public class PaymentQueryIn {
    private int appId;
    private String orderNos;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setOrderNos(String orderNos) {
        this.orderNos = orderNos;
    }

    /**
     * 查询的参数
     */
    String toQuery() {
        return "appId=" + appId + "&orderNos=" + android.net.Uri.encode(orderNos);
    }
}
