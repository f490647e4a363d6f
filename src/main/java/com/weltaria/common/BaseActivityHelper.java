/*
 * Static helpers that forward events to StatisticReporter, tell whether the app is debuggable and
 * remember the first version seen.
 */
package com.weltaria.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import com.wedobest.common.statistic.StatisticReporter;

import java.util.HashMap;

public class BaseActivityHelper {

    public static void onNewEvent(String eventId, HashMap<String, Object> map, int[] platforms) {
        StatisticReporter.onNewEvent(eventId, map, platforms);
    }

    public static int getAppDebugStatic() {
        // Masks FLAG_DEBUGGABLE out of the app flags: 1 when it is set, 0 otherwise.
        return (UserApp.curApp().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    /**
     * 首次运行时的版本号
     */
    public static String getInstallVersion(Context ctx) {
        SharedPreferences sp = UserApp.curApp().getSharePrefs();
        String ver = sp.getString("installVer", "");
        // The first call stores the current version name in UserApp's preferences; later calls
        // return that stored value even after an update.
        if (ver.isEmpty()) {
            ver = UserAppHelper.getVersionName(ctx);
            sp.edit().putString("installVer", ver).apply();
        }
        return ver;
    }
}
