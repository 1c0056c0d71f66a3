/*
 * Singleton that stores the name of the last third-party login platform in preferences under the
 * key loginPlatform, via PrefsUtils.
 */
package app.util;

/**
 * 记住上一次登录用的第三方平台
 */
public class LoginRecorder {

    private static final LoginRecorder instance = new LoginRecorder();

    public static LoginRecorder getInstance() {
        return instance;
    }

    public void savePlatform(String platformName) {
        PrefsUtils.putString("loginPlatform", platformName);
    }
}
