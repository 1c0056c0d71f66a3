// 替身：微信开放平台 SDK 的支付请求 com.tencent.mm.opensdk.modelpay.PayReq，字段由后台的预支付单填写。
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int COMMAND_PAY_BY_WX = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public int getType() {
        return COMMAND_PAY_BY_WX;
    }
}
