package com.weltaria.common;

import android.app.Activity;

import com.weltaria.ad.PayManager;
import com.weltaria.common.onlineconfig.OnlineParams;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The start: the host's part. The server stand-in runs and the JVM's proxy points at it, then
 * Robolectric creates UserApp from the manifest, whose onCreate sets the SDK going, and the
 * online parameter sync lands (SdkTest).
 * Run by the README's start command; the plain test run leaves it out.
 */
public class StartExample extends SdkTest {

    @Test
    public void start() throws Exception {
        for (String key : StandInServer.ops.keySet()) {
            System.out.println("online param " + key + " = " + OnlineParams.getParam(key));
        }
        // PayManager.init needs an Activity, so a plain one is built and run through its
        // lifecycle.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager.getInstance().init(activity);
        // The wait ends on a failed login as well as a successful one.
        await(() -> logged("PayManager", "登陆") || logged("PayManager", "登录异常"));
        System.out.println("login succeeded: " + logged("PayManager", "登陆成功"));
    }
}
