/*
 * Holds the app ID, read once from the manifest setting APP_ID and shared through a lazily created
 * singleton.
 */
package com.jh.manager;

import com.weltaria.ad.ConfigStore;

public class AppInfo {

    private static AppInfo instance;
    public String appId;

    public static synchronized AppInfo getInstance() {
        if (instance == null) {
            instance = new AppInfo();
            instance.appId = ConfigStore.getValue("APP_ID", "");
        }
        return instance;
    }
}
