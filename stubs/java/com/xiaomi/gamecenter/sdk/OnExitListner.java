// Stand-in for the Mi game center SDK (sign-in and billing service): called members only.
package com.xiaomi.gamecenter.sdk;

public interface OnExitListner {
    void onExit(int code);
}
