// Stand-in for the WeChat SDK's BaseResp (billing, answers unpaid): WeChat's answer, 0 = success.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public int errCode;
}
