/*
 * Holds one ad platform's settings within a slot as public fields, with defaults that stay in
 * place until loaded values overwrite them.
 */
package com.jh.config;

import gson.config.bean.local.VirIds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdPlatConfig {
    public int platId = 0;//平台ID
    public String adIdVals = "";//adplat 的产品ID列表
    public int groupId = 1;//策略组
    public int priority = 0;//优先级
    public double percent = 0.0;//百分比
    public double reqInter  = 0.0;//请求间隔
    public double banShowTime  = 0.0;//banner显示时间
    public double vSplaShowTm  = 0.0;//视频闪屏显示时间
    public String timesLimit = "0,0,0,0";//限制次数
    public int clsbtnPosition = 0;//关闭按钮位置
    public String clsbtnSize = "0,0";//关闭按钮尺寸
    public int ensure = 0;//请求成功是否需要重试
    public double maxReqFailTimes = 0;//最大广告请求失败次数
    public double retryTimes = 0;//重试次数
    /**
     * Wrapped by Collections.synchronizedList, so single calls lock the list, but iteration still
     * needs a manual lock on it.
     */
    public List<VirIds> admobPlatVirIds = Collections.synchronizedList(new ArrayList<VirIds>());
    /**
     * Read by AdsAdapter.getRotaTimeOut, which uses it unless the adapter's custom timeout is
     * larger.
     */
    public int rotaTimeout = 0;

    @Override
    public String toString() {
        return String.format("platId=%s, adIdVals=%s, percent=%s, priority=%s", platId, adIdVals, percent, priority);
    }
}
