/*
 * Drives PayManager through login, purchases, init retries and exit, waiting on the main looper
 * and reading results from the order table and from log lines under the PayManager tag. Each
 * purchase uses a new random order ID, so rows left by earlier tests never match.
 */
package com.weltaria.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;

import com.weltaria.common.SdkTest;
import com.weltaria.common.UserApp;
import com.weltaria.common.login.LoginCallback;
import com.weltaria.common.login.UserInfo;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.UUID;

import standin.StandInServer;

public class PayManagerTest extends SdkTest {

    private final PayManager pay = PayManager.getInstance();
    /**
     * A fully created Activity for each test instance, used as the payment context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void login() throws Exception {
        pay.init(activity);
        // Waits on the login-success log line, since init(activity) takes no callback.
        await(() -> logged("PayManager", "登陆成功"));
    }

    /** Buys the product and waits until its order has ended; returns the order's status. */
    private int buy(String productCode) throws Exception {
        // A random order ID keeps this row apart from rows other tests leave in the same database.
        String orderId = UUID.randomUUID().toString();
        pay.buyProduct(productCode, orderId);
        PaySqliteHelper orders = PaySqliteHelper.getInstance(activity);
        // Waits until the row exists and has left STATUS_PAYING, meaning a final status has been
        // written.
        await(() -> orders.getOrder(orderId) != null && orders.getOrder(orderId).status != PayOrder.STATUS_PAYING);
        assertEquals(productCode, orders.getOrder(orderId).productCode);
        return orders.getOrder(orderId).status;
    }

    @Test
    public void loginThroughInitAndThirdUserLogin() throws Exception {
        login();
        UserInfo[] user = new UserInfo[1];
        pay.thirdUserLogin(new LoginCallback() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                user[0] = userInfo;
            }

            @Override
            public void onLoginFailed(int errorCode, String errorMsg) {
            }
        });
        await(() -> user[0] != null);
        assertNotNull(user[0].userId);
    }

    @Test
    public void buyEndsFailedWhileUnpaid() throws Exception {
        login();
        // Every configured product code is tried; with no payment marked on the server, each is
        // expected to end failed.
        for (String code : ProductConfig.productCodes) {
            assertEquals(PayOrder.STATUS_FAILED, buy(code));
        }
    }

    @Test
    public void buySucceedsWhenPaid() throws Exception {
        login();
        String orderId = UUID.randomUUID().toString();
        // Marking the order paid on the server before buying should make the status query answer
        // paid and the order end succeeded.
        StandInServer.markPaid(orderId);
        pay.buyProduct("coins_100", orderId);
        await(() -> PaySqliteHelper.getInstance(activity).getOrder(orderId).status == PayOrder.STATUS_SUCCEEDED);
        // With pay answer 0 the second purchase is expected to succeed without a server mark; the
        // finally sets -18003 again even when the assertion throws, so later tests do not keep
        // answer 0.
        MiCommplatform.setPayAnswer(0);
        try {
            assertEquals(PayOrder.STATUS_SUCCEEDED, buy("no_ads"));
        } finally {
            MiCommplatform.setPayAnswer(-18003);
        }
    }

    @Test
    public void unknownProductFailsAtOnce() {
        // No await: the unknown code is expected to end the order synchronously with no row
        // inserted, so getOrder returns null while endOrder's log line still appears.
        pay.buyProduct("unknown", "order-unknown");
        assertNull(PaySqliteHelper.getInstance(activity).getOrder("order-unknown"));
        assertTrue(logged("PayManager", "order order-unknown ended"));
        // An unknown code gives an empty name, and a known code maps to its name through
        // ProductConfig's parallel arrays.
        assertEquals("", pay.getProductName("unknown"));
        assertEquals("去广告", pay.getProductName("no_ads"));
    }

    @Test
    public void buyBeforeLoginLogsInFirst() throws Exception {
        // Sets up without logging in, so the purchase is expected to log in first and still end
        // failed.
        pay.init(activity, false);
        assertEquals(PayOrder.STATUS_FAILED, buy("coins_100"));
        assertTrue(logged("PayManager", "重新登录成功，并开始支付"));
    }

    @Test
    public void loginBeforeMiInitRetriesTwice() throws Exception {
        pay.initInApplication(UserApp.curApp());
        // init right after initInApplication, before the looper runs, is expected to hit the
        // not-yet-initialized path and schedule a retry in 3 seconds.
        pay.init(activity);
        assertTrue(logged("PayManager", "初始化没有成功,延迟3秒重试"));
        // Idling without moving the clock must not log in yet; moving the clock 3 seconds must.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("PayManager", "登陆成功"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(logged("PayManager", "登陆成功"));

        pay.initInApplication(UserApp.curApp());
        // isInitSuccess is private, so reflection forces it to false after the idle has run the
        // pending work from initInApplication, so the flag is false when init runs. Over 30
        // seconds of looper time the manager is expected to retry twice and give up, with five
        // login starts logged across both halves of the test.
        Field initDone = PayManager.class.getDeclaredField("isInitSuccess");
        initDone.setAccessible(true);
        shadowOf(Looper.getMainLooper()).idle();
        initDone.set(pay, false);
        pay.init(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(logged("PayManager", "重试了两次放弃重试"));
        assertEquals(5, logCount("PayManager", "开始登录"));
    }

    @Test
    public void exitFinishesTheActivity() {
        // exit is expected to finish the activity once the looper runs and to kill the process,
        // which ShadowProcess records.
        pay.exit(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
