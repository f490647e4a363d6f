package com.weltaria.common;

/**
 * The kind of app the SDK runs in: the setting APP_TYPE.
 */
public enum AppType {
    /**
     * APP_TYPE must match one of these names exactly, or UserAppHelper.getAppType throws.
     */
    SDK, GAME
}
