/*
 * Parses a server-discovery JSON body into a list of server addresses, each also filed by address
 * family. parse returns null for an empty body or a missing "servers" array. Otherwise it builds
 * one ServerAddress per array entry from its host, its port and the shared "prefer" value. Each
 * entry goes into the full list, and also into the IPv4 or IPv6 list depending on IpUtils checks
 * on the host. Fields are filled only inside parse, and the getters return those same list
 * objects.
 */
package com.qiyukf.httpdns.h;

import android.text.TextUtils;

import com.qiyukf.httpdns.util.HttpDnsLog;
import com.qiyukf.httpdns.util.IpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务发现下发的服务端信息
 */
public class ServerDiscoveryResponse {

    private static final String TAG = "f";

    /**
     * 优先使用的数据方式
     */
    private String prefer;

    /**
     * Read from "updated_at"; optLong gives 0 when the key is absent or not numeric.
     */
    private long updatedAt;

    // 全量的服务端数据
    private List<ServerAddress> allServers;

    // 仅IPv4的服务端数据
    private List<ServerAddress> primaryServers;

    // 仅IPv6的服务端数据
    private List<ServerAddress> secondaryServers;

    /**
     * 获取IPv4地址列表
     *
     * @return IPv4地址列表
     */
    public final List<ServerAddress> getPrimaryServers() {
        return primaryServers;
    }

    /**
     * 获取IPv6地址列表
     *
     * @return IPv6地址列表
     */
    public final List<ServerAddress> getSecondaryServers() {
        return secondaryServers;
    }

    /**
     * 解析服务列表
     *
     * @param jsonString response内容
     * @return null: 内容为空或缺少servers
     */
    public static ServerDiscoveryResponse parse(String jsonString) throws Exception {
        // A null or empty body returns null before any JSON work; malformed JSON makes the
        // JSONObject constructor throw to the caller.
        if (TextUtils.isEmpty(jsonString)) {
            if (HttpDnsLog.logger.isEnabled()) {
                HttpDnsLog.logger.info("[ServerDiscoveryResponse]parse, response is null.");
            }
            return null;
        }
        JSONObject response = new JSONObject(jsonString);

        // A missing or non-array "servers" value yields null, while an empty array yields an
        // instance whose three lists are all empty.
        JSONArray serversJsonArray = response.optJSONArray("servers");
        if (serversJsonArray == null) {
            return null;
        }

        // optString gives an empty string when "prefer" is absent, and that one value is passed
        // into every ServerAddress built below.
        String prefer = response.optString("prefer");
        long updatedAt = response.optLong("updated_at");

        int count = serversJsonArray.length();
        List<ServerAddress> primaryServers = new ArrayList<>();
        List<ServerAddress> secondaryServers = new ArrayList<>();
        List<ServerAddress> allServers = new ArrayList<ServerAddress>();

        JSONObject serverObject;
        for (int i = 0; i < count; i++) {
            serverObject = serversJsonArray.optJSONObject(i);
            String host = serverObject.optString("host");
            String port = serverObject.optString("port");
            ServerAddress address = new ServerAddress(host, port, prefer);
            if (IpUtils.isIpv6(host)) {
                secondaryServers.add(address);
            }
            if (IpUtils.isIpv4(host)) {
                primaryServers.add(address);
            }
            allServers.add(address);
        }

        ServerDiscoveryResponse instance = new ServerDiscoveryResponse();
        instance.allServers = allServers;
        instance.primaryServers = primaryServers;
        instance.secondaryServers = secondaryServers;
        instance.prefer = prefer;
        instance.updatedAt = updatedAt;

        return instance;
    }
}
