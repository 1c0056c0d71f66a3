// 替身：ShareSDK 的第三方平台 cn.sharesdk.framework.Platform。
// 本机没有装任何第三方客户端，也无法打开网页授权：isClientValid 为 false，authorize() 以监听的 onError 结束。
package cn.sharesdk.framework;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;

    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        db = new PlatformDb(name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isClientValid() {
        return false;
    }

    public void isClientValid(ShareSDKCallback<Boolean> callback) {
        callback.onCallback(isClientValid());
    }

    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void authorize() {
        if (listener != null) {
            listener.onError(this, ACTION_AUTHORIZING, new Throwable(db.getPlatformNname() + " 客户端未安装，无法授权"));
        }
    }
}
