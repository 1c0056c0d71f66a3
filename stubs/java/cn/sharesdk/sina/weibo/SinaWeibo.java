// 替身：ShareSDK 的新浪微博平台 cn.sharesdk.sina.weibo.SinaWeibo，只有平台名 NAME。
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
