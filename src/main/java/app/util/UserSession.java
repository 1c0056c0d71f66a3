/*
 * Singleton whose reset removes only the token and avatarurl keys from the shared preferences, in
 * one edit applied asynchronously; other stored keys are left as they are.
 */
package app.util;

import com.nortero.beauty360.application.MyApplication;

/**
 * 登录会话
 */
public class UserSession {

    private static final UserSession instance = new UserSession();

    public static UserSession getInstance() {
        return instance;
    }

    /**
     * 清掉上一次第三方登录留下的凭据
     */
    public void reset() {
        MyApplication.getmSharedPreference().edit()
                .remove("token")
                .remove("avatarurl")
                .apply();
    }
}
