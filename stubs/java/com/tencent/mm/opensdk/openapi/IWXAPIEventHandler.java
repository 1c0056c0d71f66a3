// 替身：微信开放平台 SDK 的结果回调 com.tencent.mm.opensdk.openapi.IWXAPIEventHandler，由应用的 WXPayEntryActivity 实现。
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
