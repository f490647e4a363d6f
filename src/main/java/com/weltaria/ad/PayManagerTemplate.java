/*
 * Base for channel payment managers: subclasses log in and buy, then end an order through
 * payFailed or platSucceed, which both go through endOrder to write the final status to the order
 * table, set payStatus back to idle, log the outcome and maybe toast it.
 */
package com.weltaria.ad;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginCallback;

/**
 * 各渠道支付的基类: 保存上下文，结束订单
 */
public abstract class PayManagerTemplate {

    /**
     * Set only by init(Context) in this class, and null before that.
     */
    protected Context mContext;
    /**
     * 支付状态: 1 支付中, 0 空闲
     */
    protected int payStatus = 0;

    public void init(Context context) {
        mContext = context;
    }

    public abstract void init(Context context, boolean needLogin);

    /**
     * Building the helper opens no database yet; it only ties the singleton to the application
     * context.
     */
    public void initInApplication(Application application) {
        PaySqliteHelper.getInstance(application);
    }

    /**
     * 渠道的退出在子类中处理
     */
    public void exit(Context ctx) {
    }

    public void setPayStatus(int status) {
        payStatus = status;
    }

    /**
     * @param showMsg 是否提示用户，开发者自己的配置警告不提示
     */
    public void payFailed(String orderId, String msg, boolean showMsg) {
        endOrder(orderId, PayOrder.STATUS_FAILED, msg, showMsg);
    }

    /**
     * The fixed success message is always shown to the user.
     */
    public void platSucceed(String orderId, String tradeNo) {
        endOrder(orderId, PayOrder.STATUS_SUCCEEDED, "支付成功", true);
    }

    /**
     * The status is written first; an orderId with no row changes nothing but is still logged and
     * shown.
     */
    private void endOrder(String orderId, int status, String msg, boolean showMsg) {
        PaySqliteHelper.getInstance(UserApp.curApp()).setStatus(orderId, status);
        setPayStatus(0);
        UserApp.LogD("PayManager", "order " + orderId + " ended: " + msg);
        if (showMsg) {
            Toast.makeText(UserApp.curApp(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public abstract void thirdUserLogin(LoginCallback loginCallback);

    public abstract void buyProduct(String productCode, String orderId);

    public abstract int getMarketType();

    public abstract String getPlatKey();

    public abstract String getProductName(String productCode);
}
