// 替身：ShareSDK 的第三方平台 cn.sharesdk.framework.Platform（登录服务，不在可用的仓库里）。
// 只让应用自己的代码跑起来：客户端算作已安装，authorize() 以监听的 onComplete(ACTION_AUTHORIZING) 结束，
// getDb() 里是本机上这个平台的账号。
package cn.sharesdk.framework;

import java.util.HashMap;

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
        // Always true here, unlike ShareSDK, where it reports whether the platform's client app is
        // installed.
        return true;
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
        db.authorize();
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<>());
        }
    }
}
