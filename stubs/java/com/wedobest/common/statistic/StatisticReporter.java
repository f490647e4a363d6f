// Stand-in for the analytics services: each event is logged (tag "Statistic") with its name,
// values and the platforms it is meant for.
package com.wedobest.common.statistic;

import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class StatisticReporter {

    public static void onNewEvent(String eventId, Map<String, Object> values, int[] platforms) {
        Log.i("Statistic", eventId + " " + values + " " + Arrays.toString(platforms));
    }

    public static void reportEvent(String eventId, Map<String, Object> values, int[] platforms) {
        onNewEvent(eventId, values, platforms);
    }

    public static void reportSimpleEvent(String eventId, int[] platforms) {
        onNewEvent(eventId, null, platforms);
    }
}
