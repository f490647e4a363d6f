package com.jh.config;

/**
 * One ad slot's settings; the fields start as zero and empty strings, never null.
 */
public class AdzConfig {
    public int adzType = 0;//广告位类型
    public int adzUnionType = 0;//聚合类型
    public String adzId = "";//广告位ID
    public String adzCode = "";//广告位代码
}
