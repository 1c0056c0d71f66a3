// 替身：ShareSDK 的QQ空间平台 cn.sharesdk.tencent.qzone.QZone，只有平台名 NAME。
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
