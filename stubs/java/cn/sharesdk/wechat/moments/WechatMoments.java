// 替身：ShareSDK 的微信朋友圈平台 cn.sharesdk.wechat.moments.WechatMoments，只有平台名 NAME。
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
