/*
 * Sends SDK log lines to UserApp.LogD under one tag; LogDByDebug does so only when the app is
 * flagged debuggable.
 */
package com.jh.utils;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

public class LogUtil {

    private static final String TAG = "DBT-JH";

    public static void LogE(String msg) {
        UserApp.LogD(TAG, msg);
    }

    public static void LogD(String msg) {
        UserApp.LogD(TAG, msg);
    }

    /**
     * 只在可调试的应用中输出
     */
    public static void LogDByDebug(String msg) {
        if (BaseActivityHelper.getAppDebugStatic() == 1) {
            UserApp.LogD(TAG, msg);
        }
    }
}
