package com.weltaria.common;

import static org.junit.Assert.assertSame;

import android.content.Context;

import com.weltaria.common.onlineconfig.OnlineConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends SdkTest {

    @Test
    public void manifestAppSetsTheSdkGoing() throws Exception {
        UserApp app = (UserApp) RuntimeEnvironment.getApplication();
        assertSame(app, UserApp.curApp());
        await(() -> logged("PayManager", "initInApplication success"));
        await(() -> app.getSharedPreferences(OnlineConfig.spName, Context.MODE_PRIVATE).contains(OnlineConfig.jsonKey));
    }
}
