// 替身：ShareSDK 的微信收藏平台 cn.sharesdk.wechat.favorite.WechatFavorite，只有平台名 NAME。
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
