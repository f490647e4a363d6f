package com.weltaria.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import com.weltaria.common.onlineconfig.OnlineConfig;

import standin.StandInServer;

/** Starts the server stand-in before Robolectric creates the app, and waits on the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {

    /**
     * Runs once per class, before any test starts, so the sync that onCreate starts has a server
     * to reach.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    /** Lets the sync that the app's onCreate started land in this test, and in no later one. */
    @Before
    public void awaitStartSync() throws InterruptedException {
        Context app = RuntimeEnvironment.getApplication();
        // The sync counts as done once the online config's JSON key has been saved.
        await(() -> app.getSharedPreferences(OnlineConfig.spName, Context.MODE_PRIVATE).contains(OnlineConfig.jsonKey));
    }

    /** Runs the main looper, where Volley and the Mi SDK answer, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The cap is 30 seconds. Each pass runs pending main-looper work, then sleeps 20 ms so
        // background threads can post their results.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The manifest's settings, as ConfigStore reads them; a test may change them. */
    public static Bundle settings() {
        Application app = RuntimeEnvironment.getApplication();
        // The live meta-data Bundle. ConfigStore reads it again on every call, so changes made
        // here are seen at once.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    public static boolean logged(String tag, String text) {
        return logCount(tag, text) > 0;
    }

    public static long logCount(String tag, String text) {
        // Counts every log line for the tag that contains text as a substring.
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }
}
