// Stand-in for the WeChat SDK's BaseReq (billing, answers unpaid): what sendReq is given.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
