package com.weltaria.common;

import android.app.Activity;
import android.content.Context;

import com.weltaria.ad.PayManager;
import com.weltaria.common.onlineconfig.OnlineConfig;
import com.weltaria.common.onlineconfig.OnlineParams;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * The start: the host's part. The server stand-in runs and the JVM's proxy points at it
 * (SdkTest), Robolectric creates UserApp from the manifest, whose onCreate sets the SDK going.
 * Run by the README's start command; the plain test run leaves it out.
 */
public class StartExample extends SdkTest {

    @Test
    public void start() throws Exception {
        UserApp app = UserApp.curApp();
        await(() -> app.getSharedPreferences(OnlineConfig.spName, Context.MODE_PRIVATE).contains(OnlineConfig.jsonKey));
        for (String key : StandInServer.ops.keySet()) {
            System.out.println("online param " + key + " = " + OnlineParams.getParam(key));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayManager.getInstance().init(activity);
        await(() -> logged("PayManager", "登陆") || logged("PayManager", "登录异常"));
        System.out.println("login succeeded: " + logged("PayManager", "登陆成功"));
    }
}
