/*
 * Parses a double and returns def for null or for text that is not a number.
 */
package com.weltaria.common.utils;

public class NumberParser {

    public static double parseDouble(String value, double def) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException | NullPointerException e) {
            return def;
        }
    }
}
