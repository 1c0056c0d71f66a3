// 替身：ShareSDK 保存授权结果的 cn.sharesdk.framework.PlatformDb。
// 授权后是本机上这个平台的账号：同一平台的用户 id 和 token 总是一样，另有昵称和头像地址。
package cn.sharesdk.framework;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PlatformDb {
    private final String platformName;
    private String userId;
    private String token;

    PlatformDb(String platformName) {
        this.platformName = platformName;
    }

    void authorize() {
        userId = key("user:");
        token = key("token:");
    }

    /** 这个平台上一样东西的固定值 */
    private String key(String kind) {
        // Same value for a given platform name everywhere, unlike ShareSDK, where ids come from
        // the authorized account.
        return UUID.nameUUIDFromBytes((kind + platformName).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userId == null ? null : platformName + "用户";
    }

    public String getUserIcon() {
        return userId == null ? null : "http://images.example/avatar/" + userId;
    }

    public String getPlatformNname() {
        return platformName;
    }
}
