/*
 * Fetches a remote key/value configuration, saves it as one JSON string in SharedPreferences, and
 * serves single values from it through a memory cache. init must run before startSync or
 * scheduleSync, because those read the context and request queue that init stores on the
 * singleton. A sync builds its parameter map once, then a one-thread scheduled executor runs
 * NewSyncTask. That task posts the encoded and signed map; on a "0000" code it saves paramValueMap
 * and clears the cache, so getParam reads the new values. Most failures retry every 5 s, while
 * success, a tenth failure or an unexpected exception shuts the executor down and starts a new one
 * 30 minutes later.
 */
package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.AppSwitches;
import com.weltaria.common.net.NetworkUtil;
import com.weltaria.common.policy.PolicyHelper;
import com.weltaria.common.tracking.ConfigCache;
import com.weltaria.common.utils.DataEncoder;
import com.weltaria.common.utils.ResponseParser;
import com.wedobest.common.statistic.StatisticReporter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class NewOnlineConfig {

    /**
     * Host prefix used by buildUrl; set in the constructor, refilled by buildUrl when empty, and
     * set again by NewSyncTask.handleError after a network failure.
     */
    private String baseUrl;
    private Context context;
    private Timer timer;
    private RequestQueue requestQueue;
    /**
     * Values getParam has already resolved, keyed by parameter name; handleResponse clears it
     * after saving a new response, so values from the old response are not served after a sync.
     */
    private ConcurrentHashMap<String, String> paramCache;

    private NewOnlineConfig() {
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            baseUrl = "https://remote-config.example:8445";
        } else {
            baseUrl = "https://remote-config.example:8445";
        }
    }

    /**
     * 参数保存的文件名字
     */
    public static String spName = "onlineSp2";

    /**
     * SharedPreferences ，保存的key
     */
    public static String jsonKey = "onlineJson2";

    private static NewOnlineConfig instance;
    private static final Object lock = new Object();

    /**
     * Creates the singleton lazily under lock; the second null check stops two threads that both
     * saw null from each building an instance.
     */
    public static NewOnlineConfig getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NewOnlineConfig();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param applicationContext
     * @return
     */
    public static NewOnlineConfig init(Context applicationContext, RequestQueue requestQueue) {
        // Reuses the singleton, so a second init swaps in the new context and queue and an empty
        // cache; executors that are already running keep the context and queue their task was
        // built with.
        instance = getInstance();
        if (instance.timer != null) {
            instance.timer.cancel();
        }
        instance.timer = new Timer("onlineSycTimer2");
        instance.requestQueue = requestQueue;
        instance.context = applicationContext;
        instance.paramCache = new ConcurrentHashMap<>();
        return instance;
    }

    /**
     * 开始同步
     *
     * @return
     */
    public NewOnlineConfig startSync() {
        // The launcher task is registered only when the network is up; the success path in
        // NewSyncTask notifies completion for the same name in either case.
        if (NetworkUtil.isNetworkAvailable(context)) {
            UserAppHelper.getInstance().registerLauncherTask("updateOnlineConfig2", false);
        }
        ConfigCache.markStart("dbt_online_config");
        // Empty arguments make buildParams fall back to the app's own key, channel and version
        // name.
        return scheduleSync("", "","");
    }

    /**
     * 定时同步
     *
     * @param umengkey
     * @param libChannel
     * @param appVersion
     * @return
     */
    public NewOnlineConfig scheduleSync(String umengkey, String libChannel, String appVersion) {
        // The first attempt runs at once (delay 0), then again every 5000 ms until the task moves
        // itself to a new schedule; every attempt reuses the map built here.
        scheduleTask(context, requestQueue, buildParams(context, umengkey, libChannel, appVersion), 0, 5 * 1000l);
        return getInstance();
    }

    /**
     * Looks in the memory cache first, then in the JSON object saved under jsonKey, else returns
     * an empty string. Primitive values come back as plain text, objects and arrays as JSON text:
     * a saved {"a":5,"b":[1]} gives "5" for a and "[1]" for b. The result, including "" for a
     * missing key or unreadable JSON, is cached until the next successful sync clears it.
     */
    public static String getParam(String key) {
        String value = "";
        try {
            // Covers calls made before init, which is what normally creates the map.
            if (getInstance().paramCache == null) {
                getInstance().paramCache = new ConcurrentHashMap<>();
            }
            if (getInstance().paramCache.containsKey(key)) {
                return getInstance().paramCache.get(key);
            }
            // Reads through the current app context rather than the context passed to init.
            SharedPreferences sharedPreferences = getPrefs(UserAppHelper.curApp());

            String json = sharedPreferences.getString(jsonKey, "");
            // An empty or "{}" store skips parsing and leaves the result as the empty string.
            if (!TextUtils.isEmpty(json) && !"{}".equals(json)) {
                JsonParser parse = new JsonParser();
                // The cast throws if the stored text is not a JSON object; the catch below then
                // leaves the empty string as the result.
                JsonObject opsContents = (JsonObject) parse.parse(json);
                JsonElement res = opsContents.get(key);
                if (res != null && res.isJsonPrimitive()) {
                    value = res.getAsString();
                } else if (res != null) {
                    value = res.toString();
                } else {
                    value = "";
                    UserAppHelper.LogD("DBT-NewOnlineParams", "没有配置参数");
                }
            }
        } catch (Exception e) {
        }
        // A null key is not cached, since ConcurrentHashMap rejects null keys.
        if (value != null && key != null) {
            getInstance().paramCache.put(key, value);
        }
        UserAppHelper.LogD("DBT-NewOnlineParams", String.format("", key, value == null ? "" : value));
        return value;
    }

    private void putPref(Context context, String key, String value) {
        SharedPreferences sp = getPrefs(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Each empty argument is replaced by the app's own value, so scheduleSync("", "x", "") sends
     * the app's key and version name with channel x. The device id is sent only when PolicyHelper
     * allows it, otherwise as an empty string. Any exception here becomes a RuntimeException that
     * escapes to startSync or scheduleSync.
     */
    private Map<String, String> buildParams(Context context, String umengkey, String libChannel, String version) {
        try {
            String umengAppKey = UserAppHelper.getUmengAppKey();
            String vname = UserAppHelper.getVersionName(context);
            String appChannelStatic = UserAppHelper.getAppChannelStatic();
            String finalAppKey = TextUtils.isEmpty(umengkey) ? umengAppKey : umengkey;
            String finalAppChannel = TextUtils.isEmpty(libChannel) ? appChannelStatic : libChannel;
            String finalVersionName = TextUtils.isEmpty(version) ? vname : version;

            Map<String, String> params = new HashMap<>();
            params.put("", finalAppKey);
            params.put("_dev_id", PolicyHelper.isDeviceIdAllowed() ? UserAppHelper.getDeviceId(false) : "");
            params.put("", finalAppChannel);
            params.put("lang", UserAppHelper.getOsLanguage(context));
            params.put("_app_version", finalVersionName);
            return params;
        } catch (Exception e) {
            throw new RuntimeException("没有UMENG_APPKEY");
        }
    }

    /**
     * 调度任务
     *
     * @param context
     * @param requestQueue
     * @param delay
     * @param period
     */
    private void scheduleTask(Context context, RequestQueue requestQueue, Map<String, String> params, long delay, long period) {

        // Each call makes a fresh single-thread executor; the task keeps a reference to it so it
        // can shut it down when it moves to a new schedule.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        // A fixed delay is counted from the end of a run, so a run that blocks up to 10 s on the
        // request still leaves a 5 s gap before the next one.
        executor.scheduleWithFixedDelay(new NewSyncTask(executor, context, requestQueue, params),
                delay, period, TimeUnit.MILLISECONDS);
    }

    /**
     * 重复调度
     *
     * @param executor
     * @param context
     * @param requestQueue
     * @param delay
     * @param period
     */
    private void rescheduleTask(ScheduledExecutorService executor, Context context, RequestQueue requestQueue, Map<String, String> params, long delay, long period) {
        // Shutting down first cancels the old periodic schedule, so only the new executor keeps
        // syncing; the new schedule gets a fresh NewSyncTask whose retryCount starts at zero.
        stopExecutor(executor);
        scheduleTask(context, requestQueue, params, delay, period);
    }

    /**
     * 停止调度
     *
     * @param executor
     */
    private void stopExecutor(ScheduledExecutorService executor) {
        executor.shutdown();
    }

    /**
     * 获得SharedPreferences
     *
     * @param context
     * @return
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * Returns "0000" only when code is the primitive "0000"; in that case paramValueMap is stored
     * as the new JSON text and the cache is cleared. A missing code, another code, a missing or
     * non-object paramValueMap, or malformed JSON each end in the catch or the fall-through and
     * yield "-1".
     */
    private String handleResponse(Context context, String response) {
        try {
            JsonParser parse = new JsonParser();
            JsonObject remoteJson = parse.parse(response).getAsJsonObject();
            JsonElement codeElement = remoteJson.get("code");
            if (codeElement.isJsonPrimitive() && "0000".equals(codeElement.getAsJsonPrimitive().getAsString())) {
                JsonObject opsContents = (JsonObject) remoteJson.get("paramValueMap");
                putPref(context, jsonKey, opsContents.toString());
                if (getInstance().paramCache != null) {
                    getInstance().paramCache.clear();
                }
                return "0000";
            }
        } catch (Exception e) {
            UserAppHelper.LogD("DBT-NewOnlineParams", "" + e);
        }
        return "-1";
    }

    /**
     * Serialises the map with Gson, then encodes and signs that JSON with DataEncoder and sends
     * both as query values on a POST. The RequestFuture is both listener and error listener, so
     * get blocks this worker thread for up to 10000 ms and throws ExecutionException on a Volley
     * error or TimeoutException when no reply arrives. The reply is passed through
     * ResponseParser.decode before handleResponse parses it.
     */
    private String fetchRemote(Context context, RequestQueue requestQueue, Map<String, String> params) throws Exception {
        RequestFuture<String> req = RequestFuture.newFuture();
        String json = new Gson().toJson(params);

        UserAppHelper.LogD("DBT-NewOnlineParams", "" + json);
        String data = DataEncoder.encode(json);
        String sign = DataEncoder.sign(json);
        String url = String.format("?ENCODE_DATA=%s&sign=%s", data, sign);
        StringRequest request = new StringRequest(Request.Method.POST, buildUrl("/DbtRemoteConfig/getParameter/obtain" + url), req, req);
        requestQueue.add(request);
        String response = req.get(10000, TimeUnit.MILLISECONDS);
        response = ResponseParser.decode(response, "", "");
        UserAppHelper.LogD("DBT-NewOnlineParams", "" + response);
        return response;
    }

    /**
     * 组装url
     *
     * @param path
     * @return
     */
    private String buildUrl(String path) {
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = "https://remote-config.example:8445";
        }
        UserAppHelper.LogD("DBT-NewOnlineParams", "getFullUrl  curBaseUrl:" + baseUrl);
        return baseUrl + path;
    }


    /**
     * Runs as a Runnable on the executor made in scheduleTask; every reschedule builds a new
     * instance, so retry counting restarts with each cycle.
     */
    class NewSyncTask extends TimerTask {
        private ScheduledExecutorService executor;
        private Context context;
        private RequestQueue queue;
        private Map<String, String> params;
        /**
         * Failed attempts in the current cycle; zero marks a fresh cycle, which is when
         * reportStart fires.
         */
        private int retryCount;

        public NewSyncTask(ScheduledExecutorService executor, Context context, RequestQueue requestQueue, Map<String, String> params) {
            this.context = context;
            this.executor = executor;
            this.queue = requestQueue;
            this.params = params;
        }

        @Override
        public void run() {
            try {
                // Start is reported once per cycle, not on each retry.
                if (retryCount == 0) {
                    reportStart();
                }
                String resp = fetchRemote(context, queue, params);
                String code = handleResponse(context, resp);
                if ("0000".equals(code)) {
                    reportSuccess(retryCount);
                    ConfigCache.markEnd("dbt_online_config");
                    UserAppHelper.LogD("DBT-NewOnlineParams", "同步成功,30分钟后再次同步," + "数据=" + resp);
                    retryCount = 0;
                    UserAppHelper.getInstance().notifyComplateLauncherTask("updateOnlineConfig2", false);
                    // The next cycle starts 30 minutes out (1800000 ms) and then retries every 5 s
                    // while it fails.
                    rescheduleTask(executor, context, queue, params, 30 * 60 * 1000l, 5 * 1000l);
                } else {
                    // A reply that decodes but lacks the "0000" code counts as a failed attempt;
                    // the existing 5 s schedule runs the task again.
                    handleEmpty();
                }
            } catch (InterruptedException e) {
                handleError(e);
            } catch (ExecutionException e) {
                handleError(e);
            } catch (TimeoutException e) {
                handleError(e);
            } catch (Exception e) {
                UserAppHelper.LogD("DBT-NewOnlineParams", "" + e);
                rescheduleTask(executor, context, queue, params, 30 * 60 * 1000l, 5 * 1000l);
            }
        }

        private void handleError(Exception e) {
            if (e != null) {
                UserAppHelper.LogD("DBT-NewOnlineParams", "" + e.getMessage());
            }
            baseUrl = "https://remote-config.example:8445";
            scheduleRetry();
        }

        private void handleEmpty() {
            UserAppHelper.LogD("DBT-NewOnlineParams", "");
            scheduleRetry();
        }

        /**
         * Below ten failures this only counts, leaving the existing 5 s schedule to fire the next
         * attempt; the tenth failure reports it and moves to a 30 minute delay. With every attempt
         * timing out, that takes about 145 s: ten 10 s waits plus nine 5 s gaps.
         */
        private void scheduleRetry() {
            retryCount++;
            UserAppHelper.LogD("DBT-NewOnlineParams", "同步失败，重试runCount:" + retryCount + "" + System.currentTimeMillis());
            if (retryCount >= 10) {
                // 如果10次都没有成功，那么只能30分钟后同步了
                UserAppHelper.LogD("DBT-NewOnlineParams", "同步失败，重复" + retryCount + "次，然后间隔" + 30 * 60 * 1000l + "毫秒在开始同步");
                reportFailed();
                retryCount = 0;
                rescheduleTask(executor, context, queue, params, 30 * 60 * 1000, 5 * 1000l);
            }
        }
    }

    /////////////////////// 数据统计 /////////////////////////////
    public boolean isReportEnabled() {
        // All three report methods send nothing unless this switch is on, and it defaults to off.
        return AppSwitches.getBoolean("isReportDBTOnlineConfigSyncResult", false);
    }

    private void reportStart() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("name", "start");
        // Each outcome is sent twice, as a detailed event with a data map and as a simple event.
        StatisticReporter.reportEvent("DBTOnlineConfig2", data, new int[]{1});
        StatisticReporter.reportSimpleEvent("DBTOnlineConfigStart2", new int[]{4});
    }

    private void reportSuccess(int count) {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("result", "success");
        // count is the number of failed attempts before this success in the cycle, for example 2
        // after two timeouts.
        data.put("count", count);
        StatisticReporter.reportEvent("DBTOnlineConfig2", data, new int[]{1});
        StatisticReporter.reportSimpleEvent("DBTOnlineConfigSuccess2", new int[]{4});
    }

    private void reportFailed() {
        if (!isReportEnabled()) {
            return;
        }
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("result", "failed");
        StatisticReporter.reportEvent("DBTOnlineConfig2", data, new int[]{1});
        StatisticReporter.reportSimpleEvent("DBTOnlineConfigFailed2", new int[]{4});
    }

    /////////////////////// 数据统计 /////////////////////////////

}
