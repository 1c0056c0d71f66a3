// 替身：ShareSDK 的入口 cn.sharesdk.framework.ShareSDK（不在可用的仓库里）。
package cn.sharesdk.framework;

public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
