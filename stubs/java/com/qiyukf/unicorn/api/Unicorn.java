// 替身：七鱼客服 SDK 的入口 com.qiyukf.unicorn.api.Unicorn（七鱼不在可用的仓库里）。
// 不连七鱼后台：没有客服消息，未读数恒为 0；openServiceActivity 照真 SDK 发出打开会话页的 Intent，
// 带上标题、咨询来源和用户 id，会话页本身不存在，测试可从发出的 Intent 看到这次咨询。
package com.qiyukf.unicorn.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class Unicorn {

    private static YSFUserInfo userInfo;

    public static void initSdk() {
    }

    /**
     * 没有客服消息，未读数不会变，所以不必登记监听
     */
    public static void addUnreadCountChangeListener(UnreadCountChangeListener listener, boolean add) {
    }

    public static int getUnreadCount() {
        return 0;
    }

    public static boolean setUserInfo(YSFUserInfo info) {
        userInfo = info;
        return true;
    }

    public static void openServiceActivity(Context context, String title, ConsultSource source) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.qiyukf.unicorn.ui.activity.ServiceMessageActivity"));
        intent.putExtra("title", title);
        intent.putExtra("source", source);
        intent.putExtra("userId", userInfo == null ? null : userInfo.userId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void logout() {
        userInfo = null;
    }
}
