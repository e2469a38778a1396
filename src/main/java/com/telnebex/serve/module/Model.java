/*
 * Sends each request as a JSON POST built from a parameter map. Headers carry a certificate id,
 * the current millisecond timestamp and a sign computed from the map's values and that timestamp.
 * The raw reply, or a failure, is handed to the caller's OnRequestCallBack.
 */
package com.telnebex.serve.module;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.telnebex.serve.TelneBexApp;
import com.telnebex.serve.util.AppUtil;
import com.telnebex.serve.util.HMAC;
import com.telnebex.serve.util.LogUtil;
import com.telnebex.serve.util.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Des 网络请求
 */

public class Model {
    /**
     * @param map     请求参数
     * @param address 请求地址
     */
    public void send(Map map, final OnRequestCallBack requestCallBack, String address) {
        //网络请求类
        HttpUtils send = new HttpUtils();
        //参数类
        RequestParams param = new RequestParams();
        //时间戳
        String time = System.currentTimeMillis() + "";
        //设置类型为json
        param.setContentType("application/json");
        //添加头部认证
        param.addHeader("certificateid", HMAC.CERTIFICATEID);
        //添加时间戳
        param.addHeader("timestamp", time);
        //添加sign
        param.addHeader("sign", HMAC.HMACSHA256(AppUtil.getValue(map), time));
        //将json值放进去
        try {
            // The body is the map as JSON in UTF-8, while the sign is computed from
            // AppUtil.getValue of the same map, so both must come from identical parameters.
            param.setBodyEntity(new StringEntity(AppUtil.getJson(map), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // The request is still sent after this, without a body entity.
            e.printStackTrace();
        }
        //开始请求
        send.send(HttpRequest.HttpMethod.POST, address,
                param,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The response string is passed on unparsed; callers parse it themselves,
                        // as MainActivity does with data.total.
                        requestCallBack.onResult(responseInfo.result);
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Uses the application context because the request holds no Activity.
                        ToastUtil.show(TelneBexApp.context,"网络异常");
                        LogUtil.d("TAG","错误=="+e.toString());
                        // The caller's onFailure runs after the toast and log, so a caller with an
                        // empty onFailure still leaves the user a visible message.
                        requestCallBack.onFailure();
                    }
                });
    }
}
