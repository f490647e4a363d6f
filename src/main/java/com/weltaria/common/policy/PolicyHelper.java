/*
 * Reads the stored privacy-agreement flag, which stays false until something writes true.
 */
package com.weltaria.common.policy;

import android.content.Context;

import com.weltaria.common.UserApp;

public class PolicyHelper {

    /**
     * 同意隐私协议后才可使用设备ID
     */
    public static boolean isDeviceIdAllowed() {
        return UserApp.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE).getBoolean("alreadyAgreeFlag", false);
    }
}
