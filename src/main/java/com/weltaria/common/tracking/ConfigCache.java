/*
 * Times named tasks: markStart stores the elapsed-realtime start and markEnd removes it and logs
 * the duration. A markEnd with no start, or a second markEnd, logs nothing, while a repeated
 * markStart restarts the clock.
 */
package com.weltaria.common.tracking;

import android.os.SystemClock;

import com.weltaria.common.UserApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 记录任务的开始时间，结束时输出耗时
 */
public class ConfigCache {

    private static final Map<String, Long> starts = new ConcurrentHashMap<>();

    public static void markStart(String name) {
        starts.put(name, SystemClock.elapsedRealtime());
    }

    public static void markEnd(String name) {
        Long start = starts.remove(name);
        if (start != null) {
            UserApp.LogD("DBT-Tracking", name + " took " + (SystemClock.elapsedRealtime() - start) + "ms");
        }
    }
}
