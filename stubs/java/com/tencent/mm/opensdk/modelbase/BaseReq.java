// 替身：微信开放平台 SDK（微信支付）的请求基类 com.tencent.mm.opensdk.modelbase.BaseReq（不在可用的仓库里）。
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
