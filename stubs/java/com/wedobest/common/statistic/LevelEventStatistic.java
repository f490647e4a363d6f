// Stand-in for the analytics services: a level event is logged (tag "Statistic").
package com.wedobest.common.statistic;

import android.content.Context;
import android.util.Log;

public class LevelEventStatistic {

    public static void onLevelEvent(Context ctx, String eventId, int level) {
        Log.i("Statistic", "level " + eventId + " " + level);
    }
}
