/*
 * Merges two online parameter stores behind one static lookup. init always sets up OnlineConfig,
 * and also NewOnlineConfig when the enableDBTConfig2 flag is on, each with its own Volley queue.
 * getParam reads the old store first and falls back to the new one only when the flag is on and
 * the old value is null or empty.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.weltaria.ad.ConfigStore;
import com.weltaria.common.UserAppHelper;

/**
 * 在线参数管理，启用新版配置时，旧版参数获取失败会尝试从新版参数配置获取
 */
public class OnlineParams {

    private static OnlineParams instance;
    private static final Object lock = new Object();
    /**
     * Static and read from ConfigStore both in init and when the instance is first created; reload
     * and getParam follow its latest value.
     */
    private static boolean enableNewConfig = false;

    private OnlineParams() {
    }

    public static OnlineParams getInstance() {
        if (null == instance) {
            synchronized (lock) {
                if (null == instance) {
                    instance = new OnlineParams();
                    // Reading the flag here covers callers that use getInstance without calling
                    // init first.
                    enableNewConfig = isDbtConfig2Enabled();
                }
            }
        }
        return instance;
    }

    public static OnlineParams init(Context ctx) {
        OnlineConfig.init(ctx, Volley.newRequestQueue(ctx));
        enableNewConfig = isDbtConfig2Enabled();

        if (enableNewConfig) {
            NewOnlineConfig.init(ctx, Volley.newRequestQueue(ctx));
        }
        return getInstanceWithQueue(ctx, null);
    }

    private static boolean isDbtConfig2Enabled() {
        return ConfigStore.getValue("enableDBTConfig2", false);
    }

    public OnlineParams reload() {
        OnlineConfig.getInstance().startSync();
        if (enableNewConfig) {
            NewOnlineConfig.getInstance().startSync();
        }

        return instance;
    }

    public static String getParam(String key) {
        String value = OnlineConfig.getParam(key);
        if (!enableNewConfig) {
            return value;
        }

        if (!TextUtils.isEmpty(value)) {
            UserAppHelper.LogD("DBT-OnlineParams", "旧版参数获取成功");
            return value;
        }

        UserAppHelper.LogD("DBT-OnlineParams", "旧版参数获取失败，尝试从新参数配置获取");

        value = NewOnlineConfig.getParam(key);

        return value;

    }

    @Deprecated
    public static OnlineParams getInstanceWithQueue(Context ctx, RequestQueue queue) {
        instance = getInstance();
        return instance;
    }
}
