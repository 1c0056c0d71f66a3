/*
 * Process-wide singleton that resolves domain names through HTTP DNS with a local cache. init
 * stores the application context and options, attaches the cache database to the two tables,
 * registers for events and starts a network monitor. resolveDomains splits the requested domains
 * into cache hits, which are returned at once, and misses, which are resolved in bulk on
 * TaskExecutor and reported through the callback merged with the hits. checkNetworkChange tracks
 * the previous and current network type and, on a switch, clears the request scheduler and resets
 * the request manager. getSingleIp wraps resolveDomains and returns only the first cached address.
 */
package com.qiyukf.httpdns;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.servicekeeper.service.ipc.callback.IpcCallback;
import com.qiyukf.android.extension.function.Consumer;
import com.qiyukf.android.extension.logger.TagLogger;
import com.qiyukf.httpdns.cache.DnsCacheManager;
import com.qiyukf.httpdns.cache.DnsRequestScheduler;
import com.qiyukf.httpdns.common.HttpDnsOptions;
import com.qiyukf.httpdns.common.TaskExecutor;
import com.qiyukf.httpdns.api.DnsCache;
import com.qiyukf.httpdns.api.ResolveCallback;
import com.qiyukf.httpdns.api.ResolveRequest;
import com.qiyukf.httpdns.log.DebugLogger;
import com.qiyukf.httpdns.h.DnsDomainEntity;
import com.qiyukf.httpdns.i.a.DnsCacheOpenHelper;
import com.qiyukf.httpdns.i.a.a.DnsCacheItemTable;
import com.qiyukf.httpdns.i.a.a.DnsServerTable;
import com.qiyukf.httpdns.event.EventDispatcher;
import com.qiyukf.httpdns.request.DnsRequestManager;
import com.qiyukf.httpdns.setup.HttpDnsInitializer;
import com.qiyukf.httpdns.setup.network.NetworkChangeHandler;
import com.qiyukf.httpdns.util.HttpDnsCollectionUtils;
import com.qiyukf.httpdns.util.HttpDnsLog;
import com.qiyukf.httpdns.util.NetworkMonitor;
import com.qiyukf.httpdns.util.NetworkTypeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DNS解析管理者
 */
public class HttpDnsClient implements IpcCallback {

    private static final String tag = "[" + HttpDnsClient.class.getSimpleName() + "]";

    /**
     * volatile so that double-checked locking in getInstance never publishes a reference to a
     * partly constructed instance.
     */
    private static volatile HttpDnsClient instance;

    /**
     * 当前上下文对象
     */
    private Context context;

    /**
     * 缓存数据
     */
    private DnsCache dnsCache;

    /**
     * HttpDns配置选项
     */
    private HttpDnsOptions options;

    /**
     * 判断是否第一次检查网络变更，是则不做网络变更处理
     */
    private static boolean firstNetworkCheck = true;

    /**
     * Static and set only at the end of an init that threw nothing; it stays false for a null
     * context, and no shown code sets it back.
     */
    private static boolean initialized = false;

    /**
     * 网络变更监听器
     */
    private NetworkMonitor networkMonitor;

    /**
     * 上次网络类型(sdk内部维护)
     */
    private String preNetworkType = "";

    /**
     * 当前网络类型(sdk内部维护)
     */
    private String currentNetworkType = "";

    /**
     * 禁止外部创建对象
     */
    private HttpDnsClient() {}


    /**
     * 获取HttpDnsClient单例对象
     *
     * @return HttpDnsClient单例对象
     */
    public static HttpDnsClient getInstance() {
        // The unlocked check avoids taking the class lock on every call, and the second check
        // under the lock stops two racing first callers from creating two instances.
        if (instance == null) {
            synchronized (HttpDnsClient.class) {
                if (instance == null) {
                    instance = new HttpDnsClient();
                }
            }
        }
        return instance;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Invoked as an IpcCallback; releasing the request manager is handed to TaskExecutor instead
     * of running on the calling thread.
     */
    @Override
    public final void onFinish() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                DnsRequestManager.getInstance().release();
            }
        });
    }

    /**
     * 获取初始化的时候存储的 Context
     */
    public final Context getContext() {
        return context;
    }

    /**
     * 获取缓存数据
     *
     * @return 缓存数据
     */
    public final DnsCache getDnsCache() {
        return dnsCache;
    }

    /**
     * 检查网络变更，满足切换条件则更新并清除缓存
     */
    public final void checkNetworkChange() {
        // 获取最新的网络信息
        String networkType = NetworkTypeUtils.getNetworkType();
        // The first call only records the current type, so the startup reading is never treated as
        // a switch and nothing is cleared.
        if (firstNetworkCheck) {
            currentNetworkType = networkType;
            firstNetworkCheck = false;
        } else if (!TextUtils.isEmpty(networkType) && !networkType.equals(currentNetworkType)) {
            // Example: with currentNetworkType "wifi" and a new reading "4g", preNetworkType
            // becomes "wifi" and currentNetworkType becomes "4g". The change handler then receives
            // "wifi", and queued and in-flight request state is cleared. An empty reading is
            // ignored, so a drop to no network followed by the same type again counts as no
            // change.
            DebugLogger.log("networkType : " + networkType + "  preNetworkType : " + currentNetworkType);
            preNetworkType = currentNetworkType;
            currentNetworkType = networkType;
            if (!firstNetworkCheck) {
                NetworkChangeHandler.getInstance().onNetworkChanged(preNetworkType);
            }
            DnsRequestScheduler.getInstance().clear();
            DnsRequestManager.getInstance().reset();
        } else {
            DebugLogger.log("networkType : " + networkType + "，当前无网或和上次网络相同");
        }
    }

    /**
     * 获取HttpDns配置选项
     *
     * @return HttpDns配置选项
     */
    public final HttpDnsOptions getOptions() {
        // Falls back lazily to the default options, so a caller that runs before init still gets a
        // non-null value.
        if (options == null) {
            options = HttpDnsOptions.OptionsFactory.createDefault();
        }
        return options;
    }

    /**
     * 预加载上次网络缓存中的域名
     */
    public final void preloadPreviousNetworkDomains() {
        // The cache is read on the calling thread with the type remembered before the last switch;
        // only the network resolve runs on TaskExecutor.
        final List domainEntityList = DnsCacheManager.getInstance().getCachedDomains(preNetworkType);
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                DnsRequestManager.getInstance().resolve(domainEntityList);
            }
        });
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param options HttpDns配置选项
     */
    public final void init(Context context, HttpDnsOptions options) {
        // A null context makes init a no-op and leaves initialized false.
        if (context != null) {
            try {
                // Keeping the application context means the singleton does not hold on to the
                // shorter-lived component that was passed in.
                this.context = context.getApplicationContext();
                // Explicit options win; with null, options already set are kept, and defaults are
                // created only if there are none yet.
                if (options != null) {
                    this.options = options;
                } else if (this.options == null) {
                    this.options = HttpDnsOptions.OptionsFactory.createDefault();
                }
                TagLogger log = HttpDnsLog.logger;
                if (log.isEnabled()) {
                    log.info(tag + "options: " + this.options.toString());
                }

                // The built-in server setup runs only when no custom DNS server provider is given
                // and default servers are enabled.
                if (this.options.getDnsServerProvider() == null && this.options.isUseDefaultServer()) {
                    HttpDnsInitializer.getInstance().init(context);
                }

                //缓存管理器初始化
                SQLiteOpenHelper dnsCacheOpenHelper = new DnsCacheOpenHelper(this.context);
                // A database failure is logged and swallowed here, so init still registers
                // listeners and sets initialized even though the tables did not get this database.
                try {
                    SQLiteDatabase database = dnsCacheOpenHelper.getWritableDatabase();
                    DnsCacheItemTable.getInstance().setDatabase(database);
                    DnsServerTable.getInstance().setDatabase(database);
                } catch (Throwable throwable) {
                    HttpDnsLog.logger.error("[DNSCacheOpenHelper]init, error: ", throwable);
                }

                //注册监听网络
                EventDispatcher.getInstance().register(this);
                networkMonitor = new NetworkMonitor();
                networkMonitor.start(context);

                initialized = true;
            } catch (Exception exception) {
                HttpDnsLog.logger.error(tag + "init, error: ", exception);
            }
        }
    }


    /**
     * 批量获取域名对应 dns 解析结果。
     */
    public final Map<String, DnsDomainEntity> resolveDomains(List<String> domainList, final ResolveCallback callback) {
        // Null or empty input returns an empty map at once, and the callback is never called.
        if (HttpDnsCollectionUtils.isEmpty(domainList)) {
            TagLogger log = HttpDnsLog.logger;
            if (log.isEnabled()) {
                log.info(tag + "getSingleIpByAsync domainList isEmpty.");
            }
            return Collections.emptyMap();
        }
        // dispatchResult holds cache hits keyed by domain and is what the caller gets back
        // immediately; needRequestDomainSet collects misses and drops repeated domains.
        final Map dispatchResult = new HashMap<>();
        final Set needRequestDomainSet = new HashSet<>();
        this.dispatchDomainEntities(domainList, new Consumer<DnsDomainEntity>() {
            @Override
            public void accept(DnsDomainEntity dnsDomainEntity) {
                if (dnsDomainEntity != null) {
                    dispatchResult.put(dnsDomainEntity.getDomain(), dnsDomainEntity);
                }
            }
        }, new Consumer<String>() {
            @Override
            public void accept(String s) {
                needRequestDomainSet.add(s);
            }
        });
        final HttpDnsOptions domainOptions = this.getOptions();
        // The background resolve and the callback run only if at least one domain missed the
        // cache. When every domain is a hit, blacklisted or waiting, the callback is never invoked
        // and the returned map is the whole answer.
        if (!HttpDnsCollectionUtils.isEmpty(needRequestDomainSet)) {
            TagLogger log = HttpDnsLog.logger;
            if (log.isEnabled()) {
                log.info(tag + "needRequestDomainSet is :" + needRequestDomainSet.toString());
            }
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // With expired-refresh enabled, entries cached for the current network that
                    // report needsPrefetch join the same batch. Example: a miss on "a" plus a
                    // cached "b" needing prefetch sends one resolve for both, so the callback map
                    // can hold domains the caller did not ask for.
                    if (domainOptions != null && domainOptions.isRefreshExpiredEnabled()) {
                        DnsCacheManager.getInstance();
                        String networkType = NetworkTypeUtils.getNetworkType();
                        Map<String, DnsDomainEntity> cachedEntities =
                                (Map) DnsCacheManager.getNetworkCacheMap().get(networkType);
                        List persistDomains;
                        if (cachedEntities != null && cachedEntities.size() != 0) {
                            persistDomains = new ArrayList<>(cachedEntities.size());
                            for (String key : cachedEntities.keySet()) {
                                DnsDomainEntity cachedEntity = cachedEntities.get(key);
                                if (cachedEntity != null && cachedEntity.needsPrefetch()) {
                                    persistDomains.add(cachedEntity.getDomain());
                                }
                            }
                        } else {
                            persistDomains = Collections.emptyList();
                        }
                        if (!HttpDnsCollectionUtils.isEmpty(persistDomains)) {
                            needRequestDomainSet.addAll(persistDomains);
                        }
                    }
                    List<DnsDomainEntity> dmList = DnsRequestManager.getInstance().resolve(new ArrayList<>(needRequestDomainSet));
                    // The callback receives a copy of the hits overlaid with freshly resolved
                    // entries, so a resolved entry replaces a hit for the same domain, and the map
                    // already returned is not modified.
                    Map mixedResult = new HashMap<>(dispatchResult);
                    if (!HttpDnsCollectionUtils.isEmpty(dmList)) {
                        for (DnsDomainEntity domainEntity : dmList) {
                            if (domainEntity == null || TextUtils.isEmpty(domainEntity.getDomain())) {
                                continue;
                            }
                            if (domainOptions != null && domainOptions.shouldRefreshAsync(domainEntity.getDomain())) {
                                domainEntity.markNeedRefresh();
                            }
                            mixedResult.put(domainEntity.getDomain(), domainEntity);
                        }
                    }
                    if (callback != null) {
                        callback.onResolved(mixedResult);
                    }
                }
            });
        }
        // Returned before the background task finishes, so it holds only the cache hits.
        return dispatchResult;
    }

    /**
     * 域名解析流程预处理。
     * <br>
     * 1. 如果域名已被缓存，则直接获取成功; <br>
     * 2. 对于未命中的域名解析结果，则将其放入一个 set 中，等待下一阶段批量解析结果。
     *
     * @param domainList 域名列表
     * @param entityConsumer 域名解析结果缓存命中回调
     * @param pendingConsumer 未命中域名处理回调
     */
    private void dispatchDomainEntities(@Nullable List<String> domainList,
                                        @NonNull Consumer<DnsDomainEntity> entityConsumer,
                                        @NonNull Consumer<String> pendingConsumer) {
        if (HttpDnsCollectionUtils.isEmpty(domainList)) {
            TagLogger log = HttpDnsLog.logger;
            if (log.isEnabled()) {
                log.info(tag + "getDomainDispatchEntity domainList isEmpty.");
            }
            return;
        }
        final HttpDnsOptions domainOptions = this.getOptions();
        for (String domain : domainList) {
            if (TextUtils.isEmpty(domain)) {
                TagLogger log = HttpDnsLog.logger;
                if (log.isEnabled()) {
                    log.info(tag + "getSingleIpByAsync domain :" + domain + "isEmpty.");
                }
                continue;
            }
            // 黑名单域名不进行解析
            if (DnsCacheManager.getInstance().isInBlackList(domain)) {
                TagLogger log = HttpDnsLog.logger;
                if (log.isEnabled()) {
                    log.info(tag + "getSingleIpByAsync domain :" + domain + "isDomainInBlackList.");
                }
                continue;
            }
            // Each remaining domain gets one outcome. A missing, expired or invalid entry goes to
            // pendingConsumer. A valid entry still waiting for a resolve goes to neither output,
            // so it is neither returned nor requested again. Any other entry goes to
            // entityConsumer, first marked for refresh if the options ask for an async refresh of
            // that domain.
            DnsDomainEntity entity = DnsCacheManager.getInstance().getCachedEntity(domain);
            // 加入待请求队列
            if (entity == null || entity.isExpired() || entity.isInvalid()) {
                TagLogger log = HttpDnsLog.logger;
                if (log.isEnabled()) {
                    log.info(tag + "DomainResolvePreprocessing domain :" + domain + " 加到待请求队列中.");
                }
                pendingConsumer.accept(domain);
                continue;
            }
            // 该域名处于解析等待中
            if (entity.isWaiting()) {
                TagLogger log = HttpDnsLog.logger;
                if (log.isEnabled()) {
                    log.info(tag + "DomainResolvePreprocessing domain :" + domain + " isWaiting.");
                }
                continue;
            }
            if (domainOptions.shouldRefreshAsync(domain)) {
                entity.markNeedRefresh();
            }
            entityConsumer.accept(entity);
        }
    }

    /**
     * 非批量解析调用入口
     *
     * @param domainName 域名
     * @return 域名对应的IP地址
     */
    public final String getSingleIp(String domainName) {
        // 01.获取 IP
        String singleIp = null;
        String domain = null;
        if (!TextUtils.isEmpty(domainName)) {
            domain = domainName;
            if (domain.contains("http://")) {
                domain = domain.replace("http://", "");
            }
            if (domain.contains("https://")) {
                domain = domain.replace("https://", "");
            }
        }
        List ipList = new ArrayList<>();
        List<String> domains = new ArrayList<>();
        // With a null domain the list holds a single null, which dispatchDomainEntities skips as
        // empty, so nothing is requested and null is returned.
        domains.add(domain);
        // Only the synchronous cache result feeds the return value; the callback builds a local
        // list that is discarded. A domain that is not cached yet returns null now and is resolved
        // in the background for a later call.
        Map<String, DnsDomainEntity> dnsDomainEntityMap = this.resolveDomains(domains, new ResolveCallback() {
            private final ResolveRequest dispatchRequest = null;
            @Override
            public void onResolved(Map<String, DnsDomainEntity> entityMap) {
                List ipList = new ArrayList<>();
                if (entityMap.size() > 0) {
                    DnsDomainEntity dnsDomainEntity = entityMap.get(domainName);
                    if (dnsDomainEntity != null) {
                        ipList = dnsDomainEntity.getIpList();
                    }
                    if (dispatchRequest != null && !HttpDnsCollectionUtils.isEmpty(ipList)) {
                        ipList.get(0);
                    }
                }
            }
        });
        if (null != dnsDomainEntityMap && dnsDomainEntityMap.size() > 0) {
            DnsDomainEntity dnsDomainEntity = dnsDomainEntityMap.get(domain);
            if (dnsDomainEntity != null) {
                ipList = dnsDomainEntity.getIpList();
                TagLogger log = HttpDnsLog.logger;
                if (log.isEnabled()) {
                    log.info("[getDomainServerIpList] 获取有效缓存, domain: " + domainName + "ips: " + ipList);
                }
            }
        }
        // Returns the first address of the cached list; a missing entry or an empty list gives
        // null.
        if (!HttpDnsCollectionUtils.isEmpty(ipList)) {
            singleIp = (String) ipList.get(0);
        }
        return singleIp;
    }
}
