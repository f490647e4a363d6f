/*
 * Application subclass that stores itself in a static field during onCreate, so the rest of the
 * SDK reaches the context through curApp(), and then sets up payments and online parameters. It
 * also wraps its preferences file, debug logging and process exit.
 */
package com.weltaria.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.util.Log;

import com.weltaria.ad.ConfigStore;
import com.weltaria.ad.PayManager;
import com.weltaria.common.onlineconfig.OnlineParams;

/**
 * The app named by the manifest: its onCreate sets the SDK going.
 */
public class UserApp extends Application {

    /**
     * 应用参数保存的文件名字
     */
    public static final String spName = "UserAppSp";

    /**
     * Null until onCreate runs, so curApp() returns null before then.
     */
    private static UserApp app;

    public static UserApp curApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the two calls below, so code they run can already reach curApp().
        app = this;
        PayManager.getInstance().initInApplication(this);
        OnlineParams.init(this).reload();
    }

    public SharedPreferences getSharePrefs() {
        return getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Both preference helpers read and write the spName file, with apply() saving in the
     * background.
     */
    public int getSharePrefParamIntValue(String key, int def) {
        return getSharePrefs().getInt(key, def);
    }

    public void setSharePrefParamIntValue(String key, int value) {
        getSharePrefs().edit().putInt(key, value).apply();
    }

    public static String getAppSecret(Context ctx) {
        return ConfigStore.getValue("APP_SECRET", "");
    }

    public static void LogD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void doAppExit() {
        Process.killProcess(Process.myPid());
    }
}
