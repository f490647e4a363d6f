/*
 * Reads typed settings from the app's manifest meta-data and returns the caller's default when a
 * key is missing; the meta-data is fetched again on every call, with nothing cached.
 */
package com.weltaria.ad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltaria.common.UserApp;

/**
 * 应用的配置: manifest 的 meta-data，缺少时取默认值
 */
public class ConfigStore {

    /**
     * A missing meta-data block or an unknown package gives an empty Bundle, so every getter falls
     * back to its default.
     */
    private static Bundle getMetaData() {
        Context ctx = UserApp.curApp();
        try {
            Bundle metaData = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? new Bundle() : metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static int getValue(String key, int def) {
        return getMetaData().getInt(key, def);
    }

    public static boolean getValue(String key, boolean def) {
        return getMetaData().getBoolean(key, def);
    }

    /**
     * Any stored type becomes text through String.valueOf, e.g. an integer 12 gives "12".
     */
    public static String getValue(String key, String def) {
        Object value = getMetaData().get(key);
        return value == null ? def : String.valueOf(value);
    }
}
