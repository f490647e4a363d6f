/*
 * Receives the result of a channel login, with user data on success.
 */
package com.weltaria.common.login;

public interface LoginCallback {

    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int errorCode, String errorMsg);
}
