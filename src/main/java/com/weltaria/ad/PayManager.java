/*
 * Connects the game's purchase flow to the Xiaomi game center SDK (MiCommplatform).
 * initInApplication starts SDK initialisation and resets the login state. init and thirdUserLogin
 * sync privacy consent and then log in. buyProduct maps a product code to a ProductConfig index
 * and pays. Login waits for the init callback to set isInitSuccess, retrying after a delay a
 * bounded number of times, and buyProduct reads isLoginSuccess and isRetryLogin to pay at once,
 * reject the order, or log in first. A payment result other than success is checked against the
 * server before the order is reported as failed.
 */
package com.weltaria.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.utils.NumberParser;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

public class PayManager extends PayManagerTemplate {

    private static PayManager payManager;
    private boolean isTestPayModel = false;
    private boolean isInitSuccess = false;
    private boolean isLoginSuccess = false;
    /**
     * True while a delayed login retry is pending; buyProduct reads it to fail a purchase at once
     * instead of starting a second login chain.
     */
    private boolean isRetryLogin = false;
    /**
     * Only initInApplication resets this, so once two retries have run, later logins made before
     * init completes give up immediately.
     */
    private int retryLoginCount = 0;
    private String session = "";
    private String uid = "";
    private SharedPreferences sharedPreferences;

    private boolean afterLogin = false;

    public static PayManager getInstance() {
        if (payManager == null) {
            payManager = new PayManager();
        }
        return payManager;
    }


    @Override
    public void init(Context context) {
        init(context, true);
    }

    @Override
    public void init(Context context, boolean needLogin) {
        super.init(context);
        initLogin(needLogin, null);
    }

    @Override
    public void thirdUserLogin(LoginCallback loginCallback){
        initLogin(true,loginCallback);
    }

    @Override
    public void initInApplication(Application application){
        super.initInApplication(application);
        // A value of 1 turns off the SDK payment check before Init runs; the default 0 leaves it
        // as the SDK sets it.
        int payType = ConfigStore.getValue("XmPaySDKType",0);
        if (payType == 1) {
            MiCommplatform.setNeedCheckPayment(false);
        }
        // Cleared before Init because finishInitProcess sets isInitSuccess asynchronously; a login
        // attempted before that callback takes the retry path in initLogin.
        isInitSuccess=false;
        isLoginSuccess=false;
        isRetryLogin=false;
        retryLoginCount=0;

        MiAppInfo miAppInfo = new MiAppInfo();
        miAppInfo.setAppId("YOUR_MI_APP_ID");
        miAppInfo.setAppKey("YOUR_MI_APP_KEY");
        MiCommplatform.Init(application, miAppInfo, new OnInitProcessListener() {

            @Override
            public void finishInitProcess(List<String> loginMethods, int resultcode) {
                log("initInApplication success");
                // Set whatever resultcode holds, so later logins go straight to miLogin once this
                // callback has fired.
                isInitSuccess=true;
            }

            @Override
            public void onMiSplashEnd() {
                log("onMiSplashEnd");
            }
        });
    }

    @Override
    public void buyProduct(final String productCode, final String orderID) {
        //设置支付状态
        setPayStatus(1);
        // One index addresses the parallel productCodes, productNames and productPrices arrays; -1
        // means the code is not configured, and the order fails before any login or SDK call.
        final int productIndex = getProductNo(productCode);
        if (productIndex < 0) {
            payFailed(orderID, "警告,购买商品未配置,平台组程序员修改", false);
            return;
        }
        if (isLoginSuccess) {
            log("登录成功开始调用支付");
            doBuyProduct(orderID, productIndex);
        } else {
            //如果登录没有成功
            if (isRetryLogin) {
                log("初始化没有完成导致登录没有成功，重试登录中，此次支付作废");
                payFailed(orderID, "购买失败", true);
            } else {
                log("初始化完成但登录没有成功，继续登录并支付");
                // Logging in with a callback chains the payment onto a successful login, so one
                // buyProduct call can trigger both steps.
                initLogin(true, new LoginCallback() {
                    @Override
                    public void onLoginSuccess(UserInfo userInfo) {
                        log("重新登录成功，并开始支付");
                        doBuyProduct(orderID, productIndex);
                    }

                    @Override
                    public void onLoginFailed(int errorCode, String errorMsg) {
                        log("重新登录不成功，购买失败");
                        payFailed(orderID, "购买失败", true);
                    }
                });
            }
        }
    }

    @Override
    public void exit(Context ctx) {
        super.exit(ctx);
        log("退出游戏");
        MiCommplatform.getInstance().miAppExit((Activity) ctx, new OnExitListner() {

            @Override
            public void onExit(int code) {
                // Only code 10001 finishes the activity and exits the app; any other code leaves
                // the game running.
                if (code == 10001) {
                    ((Activity) ctx).finish();
                    UserApp.curApp().doAppExit();
                }
            }

        });
    }

    @Override
    public int getMarketType(){
        return 8;
    }

    @Override
    public String getPlatKey(){
        return "DDQ3kvr8BrfgDmoFbp0ANw==";
    }

    @Override
    public String getProductName(String productCode) {
        int no = getProductNo(productCode);
        // Guards both a missing code and a productNames array shorter than productCodes, returning
        // an empty name in either case.
        if (no == -1 || ProductConfig.productNames.length <= no) {
            return "";
        }
        return ProductConfig.productNames[no];
    }


    /**
     * Caches the preferences on first use; the flag reads false until it has been stored, so
     * consent is not assumed.
     */
    private boolean getAlreadyAgree() {
        if (sharedPreferences == null) {
            sharedPreferences = UserApp.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        return sharedPreferences.getBoolean("alreadyAgreeFlag", false);
    }

    //开始进行登录 如果needLogin为false则只同步隐私授权状态，不登录
    private void initLogin(final boolean needLogin, final LoginCallback delegate) {
        boolean alreadyAgreePrivacy = getAlreadyAgree();
        log("alreadyAgreePrivacy:" + alreadyAgreePrivacy);
        // Consent is passed to the SDK on every call, even when needLogin is false; mContext must
        // be an Activity for the cast.
        if (alreadyAgreePrivacy && mContext != null) {
            MiCommplatform.getInstance().onUserAgreed((Activity) mContext);
        }
        if (!needLogin) {
            return;
        }
        log("开始登录");
        if (!isInitSuccess) {
            // Trace: count 0 schedules a retry whose run raises it to 1; still not initialised, 1
            // schedules another, raised to 2; the third call stops here, so at most two retries of
            // 3 seconds each.
            if (retryLoginCount >= 2) {
                log("重试了两次放弃重试");
                isRetryLogin = false;
                return;
            }
            isRetryLogin = true;
            log("初始化没有成功,延迟3秒重试");
            // new Handler() binds to the calling thread's Looper, so initLogin must run on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    retryLoginCount += 1;
                    initLogin(true, delegate);
                }
            }, 3000);

        } else {
            isRetryLogin = false;
            miLogin(delegate);
        }
    }

    private void miLogin(final LoginCallback delegate) {
        MiCommplatform.getInstance().miLogin((Activity) mContext, new OnLoginProcessListener() {

            @Override
            public void finishLoginProcess(int code, final MiAccountInfo account) {
                // Codes 0, -102 and -12 and any other code set isLoginSuccess; -18006 leaves it
                // unchanged. A null delegate is allowed and only skips the callback.
                switch (code) {
                    case 0:
                        log("登陆成功");
                        isLoginSuccess = true;

                        uid = account.getUid();
                        session = account.getSessionId();
                        if (delegate != null) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.userId = uid;
                            userInfo.nickName = account.getNikename();
                            delegate.onLoginSuccess(userInfo);
                        }
                        break;
                    case -102:
                        log("登陆失败");
                        isLoginSuccess = false;
                        if (delegate != null) {
                            delegate.onLoginFailed(0, "登入失败");
                        }
                        break;
                    case -12:
                        log("取消登录");
                        isLoginSuccess = false;
                        if (delegate != null) {
                            delegate.onLoginFailed(0, "登入失败");
                        }
                        break;
                    // No delegate callback fires here, so a caller waiting on this login gets its
                    // result only from a later finishLoginProcess call.
                    case -18006:
                        log("登录操作正在进行中");
                        break;
                    default:
                        log("登录异常");
                        isLoginSuccess = false;
                        if (delegate != null) {
                            delegate.onLoginFailed(0, "登入失败");
                        }
                        break;
                }
                // Runs after every result code, including the in-progress one.
                afterLogin = true;
            }
        });
    }

    //调用支付
    private void doBuyProduct(final String orderID, final int productIndex) {
        log("开始调用支付");
        // The order is saved locally before the SDK call, so a record exists even if the payment
        // callback never arrives.
        PayOrder payOrder = new PayOrder();
        payOrder.orderId = orderID;
        payOrder.userId = "";
        payOrder.productCode = ProductConfig.productCodes[productIndex];
        payOrder.productName = ProductConfig.productNames[productIndex];
        // A price that cannot be parsed is stored as 0.0 rather than failing the order.
        payOrder.price = (float) NumberParser.parseDouble(ProductConfig.productPrices[productIndex], 0.0);
        PaySqliteHelper.getInstance(mContext).insert(payOrder);
        String productCode = ProductConfig.productCodes[productIndex];
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        miBuyInfo.setCpOrderId(orderID);
        miBuyInfo.setCpUserInfo(UserApp.getAppSecret(mContext));
        if (isTestPayModel) {
            miBuyInfo.setProductCode("junqi.test");
        } else {
            miBuyInfo.setProductCode(productCode);
        }
        miBuyInfo.setCount(1);
        MiCommplatform.getInstance().miUniPay((Activity) mContext, miBuyInfo, new OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:
                        log("购买成功");
                        paySuccess(orderID, orderID);
                        break;
                    // Cancellation takes the same server check as failure, because the server may
                    // still hold a completed payment for this order.
                    case -18004: //取消购买
                        log("取消购买");
                        payFailNeedCheckByService(orderID);
                        break;
                    case -18003: //购买失败
                        log("购买失败");
                        payFailNeedCheckByService(orderID);
                        break;
                    // An operation already in progress gives no callback, and the order stays
                    // pending.
                    case -18006: //购买操作正在进行
                        break;
                    default:
                        log("购买失败");
                        payFailNeedCheckByService(orderID);
                        break;
                }
            }
        });
    }
    /**
     * 支付结果为成功
     *
     * @param orderId 订单号
     * @param tradeNo 交易流水号,
     */
    private void paySuccess(final String orderId, final String tradeNo) {
        platSucceed(orderId,orderId);
    }

    /**
     * 失败后,需要检查一下服务器,
     *
     * @param orderID 订单号
     */
    private void payFailNeedCheckByService(final String orderID) {
        // The server is queried with appId 0 and this order number alone.
        PaymentQueryIn paymentQueryIn = new PaymentQueryIn();
        paymentQueryIn.setAppId(0);
        paymentQueryIn.setOrderNos(orderID);
        new PaymentQueryTask(mContext, new QueryCallback() {

            // When the server reports success, the trade number is passed as an empty string.
            @Override
            public void onResultSuccess(String result, String optype) {
                log("支付成功");
                //再次查询服务器发现支付成功调用成功回调
                platSucceed(orderID,"");
            }

            @Override
            public void onResultFail(String result, String optype) {
                log("重新查询服务器还是失败");
                payFailed(orderID, "支付失败", true);
            }

            // The order gets no final success or failure callback on a query error.
            @Override
            public void onResultError(String errorMsg) {
                log("支付异常");
            }

        }).execute(paymentQueryIn);

    }

    private void log(final String log) {
        UserApp.LogD("PayManager", log);
    }

    //根据业务上的商品标识得到Code的索引
    private int getProductNo(final String productCode) {
        // A linear scan returns the first match, so a duplicated code always resolves to its
        // earliest index.
        int i = 0;
        for (; i < ProductConfig.productCodes.length; i++) {
            if (ProductConfig.productCodes[i].equals(productCode)) {
                return i;
            }
        }
        return -1;
    }
}
