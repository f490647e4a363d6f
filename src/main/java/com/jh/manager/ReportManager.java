/*
 * Turns an ad event into a query string and sends it as a GET request to the report endpoint
 * through one Volley queue; success and failure are only logged, never returned to the caller.
 */
package com.jh.manager;

import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jh.utils.LogUtil;
import com.weltaria.common.UserApp;

/**
 * 广告数据上报
 */
public class ReportManager {

    private static final String REPORT_URL = "http://ad-report.example/AdReport/report.do";
    private static ReportManager instance;
    private RequestQueue requestQueue;

    public static synchronized ReportManager getInstance() {
        if (instance == null) {
            instance = new ReportManager();
        }
        return instance;
    }

    /**
     * Only appId and adzId are URL-encoded, since the two ints need no escaping: adzType 4 and
     * platId 7 give appId=…&adzType=4&platId=7&adzId=….
     */
    public String getParam(int adzType, int platId, String adzId) {
        return "appId=" + Uri.encode(AppInfo.getInstance().appId) + "&adzType=" + adzType
                + "&platId=" + platId + "&adzId=" + Uri.encode(adzId);
    }

    /**
     * Synchronized so two first calls cannot build two queues; the queue is built lazily because
     * it needs UserApp.curApp(), which is null until UserApp.onCreate runs.
     */
    public synchronized void reportSever(String param) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(UserApp.curApp());
        }
        String url = REPORT_URL + "?" + param;
        StringRequest request = new StringRequest(url, response -> LogUtil.LogD("report ok: " + url),
                error -> LogUtil.LogE("report failed: " + url + " " + error));
        // Turns off Volley's cache so a repeated identical report is not answered from cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }
}
