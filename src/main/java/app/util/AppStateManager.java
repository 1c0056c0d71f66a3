/*
 * Eager singleton that reports analytics through MobclickAgent. init must run once before onLogin,
 * because init stores the context that every event call uses.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 应用状态的统计（友盟）
 */
public class AppStateManager {

    private static final AppStateManager instance = new AppStateManager();

    private Context context;

    public static AppStateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the caller's, since the singleton lives for
        // the whole process.
        this.context = context.getApplicationContext();
        // 会话由各页面 onResume/onPause 上报，页面由 BaseActivity.trackPage 上报
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
    }

    /**
     * 登录成功
     */
    public void onLogin() {
        MobclickAgent.onEvent(context, "login");
    }
}
