// Stand-in for xUtils 2's HttpUtils (com.lidroid.xutils), which no registry here serves. It makes
// the real request with java.net.HttpURLConnection (so the http(s).proxyHost settings apply) on a
// thread of its own and calls back on the main thread, as xUtils does.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    /**
     * Unlike xUtils, whose send returns an HttpHandler that can cancel the request, this stub
     * returns nothing, and each call runs on a new thread of its own.
     */
    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod(method.name());
                if (params != null) {
                    params.writeTo(conn);
                }
                int code = conn.getResponseCode();
                if (code < 300) {
                    String body = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                    main.post(() -> callBack.onSuccess(new ResponseInfo<>(body)));
                } else {
                    String msg = conn.getResponseMessage();
                    main.post(() -> callBack.onFailure(new HttpException(code + " " + msg), msg));
                }
                conn.disconnect();
            } catch (Exception e) {
                main.post(() -> callBack.onFailure(new HttpException(e.toString()), e.getMessage()));
            }
        }).start();
    }
}
