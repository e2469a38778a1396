/*
 * Sends one payment request to WeChat for an order the server has already signed, filling a PayReq
 * with the server's signature, timestamp, nonce and prepay id plus the fixed app and partner ids.
 */
package com.telnebex.serve.wxapi;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.telnebex.serve.TelneBexApp;
import com.telnebex.serve.util.LogUtil;

public class WXPay {

    IWXAPI api;
    private final String APP_ID="YOUR_WECHAT_APP_ID";
    private String app_tx_parent_key="YOUR_WECHAT_PARTNER_ID";

    public void pay(String sign,String timeStamp, String nonceStr,String prepayId) {

        // Each call creates and registers a new SDK handle before sending.
        api = WXAPIFactory.createWXAPI(TelneBexApp.context, "YOUR_WECHAT_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");
        LogUtil.d("TAG", "调用成功");
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.sign = sign;
        req.timeStamp=timeStamp;
        req.partnerId = app_tx_parent_key;
        req.nonceStr = nonceStr;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        // True only means the request reached the WeChat app; the payment outcome arrives later
        // through an event handler.
        boolean side = api.sendReq(req);
        LogUtil.d("TAG","是否---" + side);

    }

}
