// Stand-in for the Mi game center SDK (sign-in and billing service): called members only.
// Callbacks come on the main looper. Init finishes, login answers with this install's account,
// exit answers 10001, and pay answers unpaid (-18003) unless a test's own call sets the answer.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.UUID;

public class MiCommplatform {

    private static final MiCommplatform instance = new MiCommplatform();
    private static int payAnswer = -18003;
    private final String uid = UUID.randomUUID().toString();

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public static MiCommplatform getInstance() {
        return instance;
    }

    public static void setNeedCheckPayment(boolean need) {
    }

    /** For tests only: the code that the next payments answer with. */
    public static void setPayAnswer(int code) {
        payAnswer = code;
    }

    public static void Init(Context context, MiAppInfo info, OnInitProcessListener listener) {
        post(() -> listener.finishInitProcess(new ArrayList<>(), 0));
    }

    public void onUserAgreed(Activity activity) {
    }

    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = new MiAccountInfo(uid, UUID.randomUUID().toString(), "player-" + uid.substring(0, 8));
        post(() -> listener.finishLoginProcess(0, account));
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        int code = payAnswer;
        post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        post(() -> listener.onExit(10001));
    }
}
