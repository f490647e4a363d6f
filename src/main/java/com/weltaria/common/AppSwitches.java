/*
 * Reads a boolean switch from the manifest settings through ConfigStore.
 */
package com.weltaria.common;

import com.weltaria.ad.ConfigStore;

public class AppSwitches {

    public static boolean getBoolean(String key, boolean def) {
        return ConfigStore.getValue(key, def);
    }
}
