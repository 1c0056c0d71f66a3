// 替身：七鱼客服 SDK 的用户信息 com.qiyukf.unicorn.api.YSFUserInfo。
package com.qiyukf.unicorn.api;

public class YSFUserInfo {
    public String userId;
}
