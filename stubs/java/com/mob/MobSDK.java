// 替身：MobSDK 的初始化入口 com.mob.MobSDK（ShareSDK 的底座，不在可用的仓库里）。
// 不连 Mob 的服务，初始化和提交隐私授权结果都无事可做。
package com.mob;

import android.content.Context;

public class MobSDK {

    public static void init(Context context) {
    }

    public static void submitPolicyGrantResult(boolean granted) {
    }
}
