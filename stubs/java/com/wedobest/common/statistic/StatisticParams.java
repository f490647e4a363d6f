// Stand-in for the analytics services: the common params that go with each event, read off the
// device.
package com.wedobest.common.statistic;

import android.os.Build;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StatisticParams {

    private static final StatisticParams instance = new StatisticParams();

    public static StatisticParams getInstance() {
        return instance;
    }

    public Map<String, Object> getCommonParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("os", Build.VERSION.RELEASE);
        params.put("model", Build.MODEL);
        params.put("lang", Locale.getDefault().getLanguage());
        return params;
    }
}
