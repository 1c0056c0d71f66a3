// 替身：七鱼客服 SDK 的未读数监听 com.qiyukf.unicorn.api.UnreadCountChangeListener。
package com.qiyukf.unicorn.api;

public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
