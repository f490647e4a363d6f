/*
 * Base class for one ad platform's adapter. It holds the slot and platform configs, runs a request
 * timeout timer, and turns lifecycle steps (request, success, show, click, video complete, close)
 * into report strings sent through ReportManager, listener callbacks and statistic events.
 * startTimer arms the timeout for a request and stopTimer cancels it; if it fires first, a timeout
 * report and a fail notice go out. A show unlocks one click report and one video-completion
 * report, each cleared once sent. Show, click and video-completion counts for some slot types are
 * kept in shared preferences and raise level events at set thresholds.
 */
package com.jh.ads;

import android.content.Context;
import android.content.Intent;

import com.jh.config.AdPlatConfig;
import com.jh.config.AdzConfig;
import com.jh.manager.AppInfo;
import com.jh.manager.ReportManager;
import com.jh.utils.LogUtil;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.wedobest.common.statistic.LevelEventStatistic;
import com.wedobest.common.statistic.StatisticParams;
import com.wedobest.common.statistic.StatisticReporter;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public abstract class AdsAdapter {
	protected AdPlatConfig adPlatConfig;//adplat数据
	protected AdzConfig adzConfig;//adz数据
	protected boolean isTimeOut = false;//本次是否超时
	protected Context ctx;//所在activity
	/**
	 * Optional receiver of request, show and click callbacks; every use is null-checked, so
	 * leaving it unset only skips the callbacks.
	 */
	private AdListener mReaAdListener;
	protected boolean canReportClick = false;//是否可以上报点击
	protected boolean canReportVideoCompleted = false;//是否可以上报视频完成
	/**
	 * Single-thread scheduler holding the pending timeout; startTimer replaces it on each call and
	 * stopTimer shuts it down.
	 */
	protected ScheduledExecutorService reqTimeListenerTimer;
	/**
	 * Used by the no-argument startTimer; the delay is in milliseconds, so the default fires after
	 * two seconds.
	 */
	protected int reqOutTime = 2000;//请求超时时间
	/**
	 * Gates the server reports behind the success, show, click and video-complete wrappers;
	 * listener callbacks still run when it is false.
	 */
	protected boolean canReportData = true;
	
	/**
	 * Paired by index with ads_clcik_levels: when handleAdsLevel reaches the count at index i it
	 * raises level i+1, so the 50th count gives level 6.
	 */
	private static final int[] ads_clcik_nums = new int[]{1,3,5,10,20,50,100,200,500,1000};
	private static final int[] ads_clcik_levels = new int[]{1,2,3,4,5,6,7,8,9,10};
    public static final int ADPLAT_ID = 0;
    public static final boolean IS_DBT_API = false;
    
    public int getReqOutTime() {
        return reqOutTime;
    }

    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
    }

    public abstract void requestTimeOut();
    
    /**
     * Returns the larger of the custom timeout and the configured rotaTimeout; with the default
     * custom value 0 and a rotaTimeout of 3000, the result is 3000.
     */
    public int getRotaTimeOut(){
    	int costom = getCostomSkipOutTime();
    	if(costom > adPlatConfig.rotaTimeout){
    		return costom;
    	}
    	return adPlatConfig.rotaTimeout;
    }
    
    public void reSetConfig(AdzConfig adpConfig, AdPlatConfig paConfig) {
        adzConfig = adpConfig;
        adPlatConfig = paConfig;
    }
    
    public int getAdPlatId(){
        return adPlatConfig.platId;
    }

    /**
     * Combines priority and percent into one sort value. For example, priority 2, percent 0.3 and
     * platId 108 give 2.3 * 100 + 0.000108 = 230.000108. The small platId fraction makes plats
     * with equal priority and percent give different values.
     */
    public double getAdPriorityPercent(){
        return (adPlatConfig.priority + adPlatConfig.percent) * 100.0 + adPlatConfig.platId/1e6;
    }

    public int getAdPriority() {
        return adPlatConfig.priority;
    }

    public double getAdPercent() {
        return adPlatConfig.percent;
    }
    
    public int getAdGroupId(){
        return adPlatConfig.groupId;
    }

    public Double getShowNumPercent() {
        return 0.0;
    }
    
    public void startTimer(int reqouttime) {
		// A negative delay is rejected before anything changes, so the click and video flags and
		// any running timer stay as they were.
		if (reqouttime < 0) {
			LogUtil.LogE("startTimer time < 0");
			return;
		}
		// A new request clears permission to report clicks and video completion until the next
		// show.
		canReportClick = false;
		canReportVideoCompleted = false;
		// Cancels any earlier timeout, so only the latest request can time out.
		if (reqTimeListenerTimer != null) {
			reqTimeListenerTimer.shutdownNow();
			reqTimeListenerTimer = null;
		}
		reqTimeListenerTimer = Executors.newScheduledThreadPool(1);
		reqTimeListenerTimer.schedule(new Runnable() {
			@Override
			public void run() {
				reportTimeOutFail();
				notifyRequestAdFail("requestTimeOut");
				isTimeOut = true;
				requestTimeOut();
			}
		}, reqouttime, TimeUnit.MILLISECONDS);
	}
    
    public void startTimer(){
    	LogUtil.LogDByDebug("DAUAdsAdapter startTimer reqOutTime : " + reqOutTime);
    	startTimer(reqOutTime);
    }
    
    /**
     * Cancels the pending timeout; does nothing when no timer is set.
     */
    public void stopTimer(){
		if (reqTimeListenerTimer != null) {
			reqTimeListenerTimer.shutdownNow();
			reqTimeListenerTimer = null;
		}
    }

    public abstract void notifyRequestAdSuccess();

    public abstract void notifyRequestAdFail(String msg);
    
    public abstract void notifyShowAd();
    
    public abstract void notifyClickAd();
    
    public abstract void onPause();
    
    public abstract void onResume();
    
    public abstract boolean handle(int handleId);
    
    public abstract void finish();
    
    public void stopLoad(){
    	
    }

	@Override
	public Object clone() {
		AdsAdapter o = null;
		try {
			o = (AdsAdapter) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return o;
	}
	
	private  void reportSever(String param) {
		ReportManager.getInstance().reportSever(param);
	}

	/**
	 * Base query string built from slot type, platform id and slot id; each report appends its own
	 * upType and extra fields.
	 */
	private String getReportParam(){
		return ReportManager.getInstance().getParam(adzConfig.adzType, adPlatConfig.platId, adzConfig.adzId);
	}

	// 上报广告请求状态
	protected void reportRequestAd() {
		// The request start is always sent as upType=1, whatever canReportData is; the event call
		// with type 0 posts no statistic event.
		String param = getReportParam()+"&upType=1";
		reportSever(param);
		adsOnNewEvent(0);
	}

	/**
	 * A failed request only notifies the listener; nothing is sent to the server.
	 */
	protected void reportRequestAdFail() {
		
		if(mReaAdListener!=null){
			mReaAdListener.ReqCallBack(false);
		}
	}

	protected void reportRequestAdScucess() {
		// The listener hears of success before upType=2 is reported.
		if(mReaAdListener!=null){
			mReaAdListener.ReqCallBack(true);
		}
		if(canReportData){
		    reportRequest();
		}
	}

	protected void reportShowAd() {
		if(mReaAdListener!=null){
			mReaAdListener.ShowCallBack();
		}
		if(canReportData){
            reportShow();
        }
	}
	
  protected void reportClickAd() {
	// Ignored until a show has set canReportClick, so clicks before a show reach neither the
	// listener nor the server.
	if(!canReportClick){
		return;
	}
	if(mReaAdListener!=null){
		mReaAdListener.ClickCallBack();
	}
    if(canReportData){
        reportClick();
    }
	}
  
  protected void reportVideoCompletedAd() {
	// Requires a prior show; unlike the other wrappers, it makes no listener callback.
	if(!canReportVideoCompleted){
		return;
	}
	if(canReportData){
        reportVideoComplete();
    }
	}
  
  public interface AdListener{
	  
	  void ReqCallBack(Boolean success);  
	  void ShowCallBack();
	  void ClickCallBack();  
  }
  
  public void setReaAdListener(AdListener mReaAdListener){
	  this.mReaAdListener=mReaAdListener;
  }
  
  /**
   * Subclasses can override this to raise the rotation timeout above the configured one; see
   * getRotaTimeOut.
   */
  public int getCostomSkipOutTime(){
	  return 0;
  }
  
    /**
     * 上报请求后返回状态
     */
    protected void reportRequest() {
       String param = getReportParam() + "&upType=2";
       reportSever(param);
       adsOnNewEvent(1);
    }

    /**
     * 上报展示
     *
     */
    protected void reportShow() {
        // A show opens one click report and one video-completion report; each is cleared again
        // once used or by startTimer.
        canReportClick = true;
        canReportVideoCompleted = true;
        String param = getReportParam() + "&upType=3";
        reportSever(param);
        adsOnNewEvent(2);
        // Only slot type 1 counts shows toward level events.
        if (adzConfig.adzType == 1) {
        	handleAdsLevel(UserApp.curApp(), "inters_show_level");
        } 
    }

    /**
     * 上报点击
     *
     */
    protected void reportClick() {
    	if (!canReportClick) {
			return;
		}
    	// Cleared before sending, so repeated clicks on the same show are reported once.
    	canReportClick = false;
        String addStr = "";
        // Slot type 0 appends the position from getBannerClickPos, which is empty by default and
        // gives "&pos=".
        if(adzConfig.adzType == 0){
        	addStr = "&pos=" + getBannerClickPos();
        }
        LogUtil.LogD("reportClickAd clickPos : " + addStr);
        String param = getReportParam() + "&upType=4" + addStr;
        LogUtil.LogD("reportClickAd param : " + param);
        reportSever(param);
        adsOnNewEvent(3);
        if (adzConfig.adzType == 1) {
        	handleAdsLevel(UserApp.curApp(), "inters_click_level");
        }
    }
    
    public String getBannerClickPos(){
    	return "";
    }
    
    /**
     * 上报视频播放完成
     */
    protected void reportVideoComplete() {
		if (!canReportVideoCompleted) {
			return;
		}
		// Cleared first, so a completion is reported once per show; slot type 4 counts it toward
		// level events.
		canReportVideoCompleted = false;
        String param = getReportParam() + "&upType=16";
        LogUtil.LogD("reportVideoComplete CompleteType : &upType=16");
        reportSever(param);
        adsOnNewEvent(5);
        if (adzConfig.adzType == 4) {
        	handleAdsLevel(UserApp.curApp(), "video_click_level");
        }
    }
    
    public void reportTimeOutFail(){
    	// Sent by the timeout timer and not gated by canReportData.
    	String param = getReportParam() + "&upType=10";
        reportSever(param);
    }
    
    /**
	 * 插屏关闭
	 */
	protected void reportIntersClose(int closeType) {
		// closeType is sent as the itstCloseTime value, so 2 yields "&upType=13&itstCloseTime=2".
		String param = getReportParam() + "&upType=13&itstCloseTime=" + closeType;
		LogUtil.LogDByDebug("DAUAdsAdapter reportIntersClose 13 param : " + param);
		reportSever(param);
	}
	
	public boolean isLoaded(){
		return false;
	}
	
	 public boolean onBackPressed() {
		 return false;
	 }
	
	 public void onShowDelay(){
		 
	 }
	 
	 public boolean getStateRequest(){
		 return false;
	 }
	 
	 public boolean getStateSuccess(){
		 return false;
	 }
	 
	 public void startShowAd() {

		}
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {

	    }

    /**
     * Indexed by the type passed to adsOnNewEvent: 0 request, 1 success, 2 show, 3 click, 4
     * showTimeOut, 5 video complete.
     */
    private String[] dbt_ad_event = new String[]{"dbt_ad_request", "dbt_ad_success",
            "dbt_ad_show", "dbt_ad_click", "dbt_ad_showTimeOut", "dbt_ad_videoComplete"};
    /**
     * Indexed by adzConfig.adzUnionType, so that value must be 0 or 1 whenever an event is posted.
     */
    private String[] jhsdk_key = new String[]{"dbt", "admob"};

    public void adsOnNewEvent(int typ) {
        // Only show (2), click (3) and video complete (5) post events; calls with request (0) or
        // success (1) return without effect.
        if (typ == 2 || typ == 3 || typ == 5) {
            HashMap<String, Object> dbtMap = new HashMap<String, Object>();
            dbtMap.put("jhsdk", jhsdk_key[adzConfig.adzUnionType]);
            dbtMap.put("appId", AppInfo.getInstance().appId);
            dbtMap.put("adzId", adzConfig.adzId);
            dbtMap.put("platId", adPlatConfig.platId);
            dbtMap.put("adzCode", adzConfig.adzCode);
            dbtMap.putAll(StatisticParams.getInstance().getCommonParams());
            // With IS_DBT_API false, the target list passed is {1, 4}.
            BaseActivityHelper.onNewEvent(dbt_ad_event[typ], dbtMap, IS_DBT_API ? new int[]{1, 2, 4} : new int[]{1, 4});
        }
    }
    
    
    /** ads数量统计 */
	private void handleAdsLevel(Context ctx, String event) {
		// Reads the stored count for this event name, adds one and saves it before checking
		// thresholds, so the count grows on every call. For example, a stored 4 becomes 5, which
		// matches index 2 and raises level 3.
		int clickNum = UserApp.curApp().getSharePrefParamIntValue(event, 0) + 1;
		UserApp.curApp().setSharePrefParamIntValue(event, clickNum);
		for (int i = 0; i < ads_clcik_nums.length; i++) {
			if (clickNum == ads_clcik_nums[i]) {
				onEventByAdsClickNum(ctx, event, ads_clcik_levels[i]);
				break;
			}
		}
	}
	
	private static void onEventByAdsClickNum(Context ctx, String id, int level) {
		LogUtil.LogD("onEventByAdsClickNum统计SDK-触发广告行为累计，事件名：" + id + "，等级：" + level);
		LevelEventStatistic.onLevelEvent(ctx, id, level);
		HashMap<String,Object> adsMap = new HashMap<>();
		adsMap.put("level", level);
		StatisticReporter.onNewEvent(id, adsMap, IS_DBT_API ? new int[]{1, 2, 4} : new int[]{1, 4});
	}
	
	/**
	 * The video-splash reports reuse upTypes 2, 3 and 4 with isVSplash=1. They skip canReportData,
	 * the listener and statistic events, and do not open click reporting.
	 */
	public void reportVSplashRequest(){
		String param = getReportParam() + "&upType=2&isVSplash=1";
		LogUtil.LogD("reportVSplashRequest param : " + param);
        reportSever(param);
	}
	
	public void reportVSplashShow(){
		String param = getReportParam() + "&upType=3&isVSplash=1";
		LogUtil.LogD("reportVSplashShow param : " + param);
        reportSever(param);
	}
	
	public void reportVSplashClick(){
		String param = getReportParam() + "&upType=4&isVSplash=1";
		LogUtil.LogD("reportVSplashClick param : " + param);
        reportSever(param);
	}
}
