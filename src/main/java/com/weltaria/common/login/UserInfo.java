/*
 * The user identity handed to LoginCallback.onLoginSuccess after a login.
 */
package com.weltaria.common.login;

public class UserInfo {
    public String userId;
    public String nickName;
}
