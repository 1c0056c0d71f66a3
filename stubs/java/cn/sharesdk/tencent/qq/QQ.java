// 替身：ShareSDK 的QQ平台 cn.sharesdk.tencent.qq.QQ，只有平台名 NAME。
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
