/*
 * Runs one order-status query off the main thread: doInBackground sends a GET with the first
 * PaymentQueryIn's parameters and returns the body, then onPostExecute, on the main thread, calls
 * one QueryCallback method. A reply counts as success only when code is 0 and status is "paid";
 * other readable replies go to onResultFail, while I/O errors and unreadable replies go to
 * onResultError.
 */
package com.weltaria.ad;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weltaria.common.UserApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向支付服务器查询订单状态: 已支付为成功，未支付为失败，没有应答为异常
 */
public class PaymentQueryTask extends AsyncTask<PaymentQueryIn, Void, String> {

    private static final String QUERY_URL = "http://pay-server.example/PayServ/query.do";

    private final QueryCallback callback;
    /**
     * Written on the background thread when the request fails and read in onPostExecute; AsyncTask
     * makes that write visible there.
     */
    private String error;

    public PaymentQueryTask(Context context, QueryCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String doInBackground(PaymentQueryIn... params) {
        try {
            // Only params[0] is used, and both timeouts are 10 seconds; an HTTP error status makes
            // getInputStream throw, so it is handled like a network failure.
            HttpURLConnection conn = (HttpURLConnection) new URL(QUERY_URL + "?" + params[0].toQuery()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            error = String.valueOf(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        UserApp.LogD("PaymentQueryTask", "query result: " + result);
        if (result == null) {
            callback.onResultError(error);
            return;
        }
        try {
            // A body that is not a JSON object, or one missing code or status, throws a
            // RuntimeException and is reported as an error, not a failure.
            JsonObject json = JsonParser.parseString(result).getAsJsonObject();
            String status = json.get("status").getAsString();
            if (json.get("code").getAsInt() == 0 && "paid".equals(status)) {
                callback.onResultSuccess(result, status);
            } else {
                callback.onResultFail(result, status);
            }
        } catch (RuntimeException e) {
            callback.onResultError(String.valueOf(e));
        }
    }
}
