/*
 * Singleton wrapper whose init passes the given Context to UMConfigure.preInit with a null app key
 * and channel; it keeps no state of its own.
 */
package app.util;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

/**
 * 统计服务（友盟）的预初始化，须在 UMConfigure.init 之前
 */
public class ServiceInitializer {

    private static final ServiceInitializer instance = new ServiceInitializer();

    public static ServiceInitializer getInstance() {
        return instance;
    }

    public void init(Context context) {
        // appkey、渠道取 AndroidManifest 中的 UMENG_APPKEY、UMENG_CHANNEL
        UMConfigure.preInit(context, null, null);
    }
}
