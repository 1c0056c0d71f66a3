/*
 * Starts a WeChat payment for an order. pay posts the user id and order number, and if the server
 * answers with code 0 it copies the returned fields into a PayReq and sends it through the WeChat
 * SDK. Any other code shows the server's msg, and a network failure shows the networkerror string.
 * The request is asynchronous, so pay returns before any of this happens.
 */
package app.util;

import android.app.Activity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nortero.beauty360.R;
import com.nortero.beauty360.application.MyApplication;
import com.nortero.beauty360.value.Order;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付（微信支付）
 */
public class OrderActions {
    // 后台下发的微信appid，支付结果回调（WXPayEntryActivity）也用它
    public static String appId = "";

    /**
     * 向后台取订单的微信支付单，交给微信付款；结果由WXPayEntryActivity收到
     */
    public static void pay(final Activity activity, Order order, RequestQueue requestQueue) {
        // The body has the shape {"WxPayRequestRecord": {"userId": ..., "no": ...}}.
        JSONObject data = new JSONObject();
        JSONObject json = new JSONObject();
        try {
            data.put("userId", MyApplication.getCurrentUserId());
            data.put("no", order.getO_no());
            json.put("WxPayRequestRecord", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.store.example/shop/ws/v2/wxPayOrder", json, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Only code 0 counts as success; a missing code also reads as 0 through optInt.
                if (response.optInt("code") != 0) {
                    ToastUtil.show(activity, response.optString("msg"));
                    return;
                }
                JSONObject payData = response.optJSONObject("data");
                PayReq req = new PayReq();
                req.appId = payData.optString("appid");
                req.partnerId = payData.optString("partnerid");
                req.prepayId = payData.optString("prepayid");
                req.packageValue = payData.optString("package");
                req.nonceStr = payData.optString("noncestr");
                req.timeStamp = payData.optString("timestamp");
                req.sign = payData.optString("sign");
                // The appid is saved in the static field before sending, so the payment result
                // screen can read the same value later.
                appId = req.appId;
                IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
                // The app is registered under this appid before sendReq, and the same appid is
                // used to create the API object.
                api.registerApp(appId);
                api.sendReq(req);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.show(activity, R.string.networkerror);
            }
        });
        requestQueue.add(request);
    }
}
