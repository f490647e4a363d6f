/*
 * Static access to the app's identity, read from manifest settings and the system, plus a
 * thread-safe set of launcher tasks that registerLauncherTask adds to and
 * notifyComplateLauncherTask removes from, each logging the tasks still under way.
 */
package com.weltaria.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.weltaria.ad.ConfigStore;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UserAppHelper {

    private static final UserAppHelper instance = new UserAppHelper();
    /**
     * 正在进行的启动任务
     */
    private final Set<String> launcherTasks = Collections.synchronizedSet(new HashSet<String>());

    public static UserAppHelper getInstance() {
        return instance;
    }

    public static AppType getAppType() {
        // GAME is the default when APP_TYPE is unset; a value that matches no AppType constant
        // exactly makes valueOf throw IllegalArgumentException.
        return AppType.valueOf(ConfigStore.getValue("APP_TYPE", AppType.GAME.name()));
    }

    public static UserApp curApp() {
        return UserApp.curApp();
    }

    public static void LogD(String tag, String msg) {
        UserApp.LogD(tag, msg);
    }

    public static String getVersionName(Context ctx) {
        try {
            // An unknown package gives an empty string.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppChannelStatic() {
        return ConfigStore.getValue("APP_CHANNEL", "");
    }

    public static String getUmengAppKey() {
        return ConfigStore.getValue("UMENG_APPKEY", "");
    }

    public static String getDeviceId(boolean force) {
        // Reads ANDROID_ID through the content resolver of curApp().
        return Settings.Secure.getString(curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOsLanguage(Context ctx) {
        return ctx.getResources().getConfiguration().locale.getLanguage();
    }

    public void registerLauncherTask(String task, boolean mainOnly) {
        launcherTasks.add(task);
        LogD("DBT-Launcher", "start " + task + ", under way: " + launcherTasks);
    }

    public void notifyComplateLauncherTask(String task, boolean mainOnly) {
        launcherTasks.remove(task);
        LogD("DBT-Launcher", "end " + task + ", under way: " + launcherTasks);
    }
}
