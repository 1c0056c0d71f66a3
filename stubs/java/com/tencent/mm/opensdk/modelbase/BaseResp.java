// 替身：微信开放平台 SDK（微信支付）的结果 com.tencent.mm.opensdk.modelbase.BaseResp。
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    private final int type;

    public BaseResp(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
