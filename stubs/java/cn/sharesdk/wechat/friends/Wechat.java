// 替身：ShareSDK 的微信好友平台 cn.sharesdk.wechat.friends.Wechat，只有平台名 NAME。
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
