/*
 * The three arrays are parallel: index i of each describes the same product.
 */
package com.weltaria.ad;

/**
 * 游戏的商品: 编号、名称、价格(元)
 */
public class ProductConfig {
    public static String[] productCodes = {"coins_100", "no_ads"};
    public static String[] productNames = {"100金币", "去广告"};
    public static String[] productPrices = {"1.00", "6.00"};
}
