/*
 * Decodes a URL-safe Base64 reply into UTF-8 text; input that is not valid Base64 gives an empty
 * string.
 */
package com.weltaria.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 配置应答的解码，与DataEncoder.encode相对; 无法解码的应答为空
 */
public class ResponseParser {

    public static String decode(String body, String key, String iv) {
        try {
            return new String(Base64.decode(body, Base64.URL_SAFE), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
