/*
 * Sends a POST whose JSON body and signature both come from the same map, then reports back
 * through OnRequestCallBack. The body is built with AppUtil.getJson(map). HMAC.HMACSHA256 is given
 * AppUtil.getValue(map) and the current millisecond timestamp, and the result goes in the sign
 * header beside the certificate id and that timestamp. xUtils HttpUtils sends the request
 * asynchronously: success passes the raw response string to onResult, and failure logs the error
 * and calls onFailure with no details.
 */
package com.telnebex.serve.module.user.m;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnebex.serve.module.OnRequestCallBack;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.HMAC;
import com.telnebex.serve.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class UserLoginModel {

    public void send(Map map, final OnRequestCallBack requestCallBack, String url) {

        HttpUtils httpUtils = new HttpUtils();
        RequestParams param = new RequestParams();
        // The time is read once because the same string must appear both in the timestamp header
        // and inside the signature; two clock reads could differ.
        String timeStamp = System.currentTimeMillis() + "";
        param.setContentType("application/json");
        param.addHeader("certificateid", HMAC.CERTIFICATEID);
        param.addHeader("timestamp", timeStamp);
        param.addHeader("sign", HMAC.HMACSHA256(AppUtil.getValue(map), timeStamp));
        try {
            param.setBodyEntity(new StringEntity(AppUtil.getJson(map), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // If the encoding is refused, no body entity is set and the POST still goes out with
            // only the headers.
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.POST, url, param, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                requestCallBack.onResult(responseInfo.result);

            }

            @Override
            public void onFailure(HttpException e, String s) {
                LogUtil.d("TAG", "错误==" + e.toString());
                requestCallBack.onFailure();
            }
        });
    }
}
