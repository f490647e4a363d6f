package com.weltaria.common.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.SdkTest;
import com.weltaria.common.utils.DataEncoder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

public class OnlineParamsTest extends SdkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Serves again, and waits until the failed syncs have retried and no request comes for 6 s. */
    private static void serveAgain() throws Exception {
        StandInServer.opsDown = false;
        StandInServer.opsBody = null;
        // Each pass waits 6 s and repeats if more ops requests came in meanwhile; with 10 hosts
        // logged before and 12 after, it waits again.
        int count;
        do {
            count = StandInServer.opsHosts.size();
            long end = System.currentTimeMillis() + 6000;
            await(() -> System.currentTimeMillis() > end);
        } while (StandInServer.opsHosts.size() != count);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private void syncOps(String params, String key, String value) throws Exception {
        StandInServer.ops = json(params);
        OnlineParams.init(app).reload();
        await(() -> value.equals(OnlineParams.getParam(key)));
    }

    @Test
    public void reloadBringsTheServedParams() throws Exception {
        syncOps("{\"music\":\"on\",\"level_cap\":\"42\"}", "music", "on");
        assertEquals("42", OnlineParams.getParam("level_cap"));
        assertEquals("", OnlineParams.getParam("unknown"));
        // Reading "on" after a fresh init shows the synced values outlive the in-memory instance.
        OnlineParams.init(app);
        assertEquals("on", OnlineParams.getParam("music"));
    }

    @Test
    public void failedSyncKeepsStoredParamsAndRetries() throws Exception {
        syncOps("{\"music\":\"kept\"}", "music", "kept");
        StandInServer.ops = json("{\"music\":\"lost\"}");
        // One body is a well-formed answer with a nonzero code, the other cannot be parsed at all.
        for (String body : new String[]{DataEncoder.encode("{\"code\":1}"), "not an answer"}) {
            StandInServer.opsBody = body;
            int before = StandInServer.opsHosts.size();
            OnlineConfig.getInstance().startSync();
            // Two requests are the failed attempt plus at least one retry.
            await(() -> StandInServer.opsHosts.size() >= before + 2);
        }
        // A fresh init must still give the stored "kept", not the newly served "lost".
        OnlineParams.init(app);
        assertEquals("kept", OnlineParams.getParam("music"));
        serveAgain();
    }

    @Test
    public void unreachableServerSwitchesAddress() throws Exception {
        // Every ops request now fails with 503.
        StandInServer.opsDown = true;
        List<String> hosts = StandInServer.opsHosts;
        OnlineConfig.getInstance().startSync();
        await(() -> logged("DBT-OnlineParams", "curBaseUrl:https://ops-backup.example:8443"));
        int afterBackup = hosts.size();
        // After the switch to the backup address, the primary host must be tried again.
        await(() -> hosts.subList(afterBackup, hosts.size()).contains("ops-primary.example"));

        settings().putString("APP_TYPE", "SDK");
        int sdkStart = hosts.size();
        await(() -> hosts.subList(sdkStart, hosts.size()).stream().filter("sdk-ops.example"::equals).count() >= 2);
        List<String> seen = hosts.subList(sdkStart, hosts.size());
        // Once the SDK host appears, no other host may be asked.
        assertTrue(seen.subList(seen.indexOf("sdk-ops.example"), seen.size()).stream().allMatch("sdk-ops.example"::equals));
        serveAgain();
    }

    @Test
    public void newConfigIsTheFallbackOnlyWhenEnabledAndOldIsEmpty() throws Exception {
        StandInServer.remote = json("{\"music\":\"new\",\"remote_only\":\"r\"}");
        settings().putBoolean("enableDBTConfig2", true);
        OnlineParams.init(app);
        NewOnlineConfig.init(app, StandInServer.remoteConfigQueue(app));
        StandInServer.ops = json("{\"music\":\"old\"}");
        OnlineParams.getInstance().reload();
        // "remote_only" exists only in the new config, so it fills the gap, while "music" keeps
        // the old config's value.
        await(() -> "r".equals(OnlineParams.getParam("remote_only")));
        await(() -> "old".equals(OnlineParams.getParam("music")));

        settings().putBoolean("enableDBTConfig2", false);
        OnlineParams.init(app);
        // With the flag off, the new config's keys are no longer found.
        assertEquals("", OnlineParams.getParam("remote_only"));
    }
}
