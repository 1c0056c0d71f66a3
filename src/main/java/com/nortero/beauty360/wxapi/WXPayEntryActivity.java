/*
 * Activity that the WeChat SDK opens with a payment result. onCreate passes the launching Intent
 * to the SDK handler, and onResp turns the result into an EventBus event for the rest of the app,
 * then closes the activity.
 */
package com.nortero.beauty360.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.nortero.beauty360.event.ShowCardWarnEvent;
import com.nortero.beauty360.event.WxPayEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

import app.util.OrderActions;

/**
 * 微信支付结果回调
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the app id from OrderActions; the SDK then calls onReq or onResp on this activity.
        WXAPIFactory.createWXAPI(this, OrderActions.appId).handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new WxPayEvent());
        } else {
            // 付款取消或失败，订单留在未完成订单里
            EventBus.getDefault().post(new ShowCardWarnEvent());
        }
        // Finishes on every result, so this screen never stays visible.
        finish();
    }
}
