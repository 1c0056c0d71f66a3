/*
 * Resolves domain names over HTTP DNS from one shared instance. A network probe records the
 * detected stack type; its callback, if still the latest probe, fetches a server record through a
 * request handler. That record is stored in DnsServerTable and announced to listeners. Domain
 * batches then go through a handler chosen by the current request stack. Valid results are cached
 * on the task executor, and every result is dispatched as an event. The session id, the two stack
 * types, the server-request gate and the HTTPS flag are the state that probes, server requests and
 * lookups share.
 */
package com.qiyukf.httpdns.request;

import android.text.TextUtils;

import com.qiyukf.android.extension.logger.TagLogger;
import com.qiyukf.httpdns.HttpDnsClient;
import com.qiyukf.httpdns.cache.DnsCacheManager;
import com.qiyukf.httpdns.cache.DnsRequestScheduler;
import com.qiyukf.httpdns.cache.DomainCache;
import com.qiyukf.httpdns.data.DnsCache;
import com.qiyukf.httpdns.event.EventDispatcher;
import com.qiyukf.httpdns.executor.TaskExecutor;
import com.qiyukf.httpdns.h.DnsDomainEntity;
import com.qiyukf.httpdns.h.DomainResult;
import com.qiyukf.httpdns.h.IpStackType;
import com.qiyukf.httpdns.h.MultiDomainEvent;
import com.qiyukf.httpdns.net.monitor.NetworkChangeHandler;
import com.qiyukf.httpdns.request.handler.BaseRequestHandler;
import com.qiyukf.httpdns.request.handler.DomainRequestHandler;
import com.qiyukf.httpdns.request.handler.DualStackRequestHandler;
import com.qiyukf.httpdns.request.handler.Ipv4RequestHandler;
import com.qiyukf.httpdns.request.handler.Ipv6RequestHandler;
import com.qiyukf.httpdns.request.handler.RequestHandler;
import com.qiyukf.httpdns.state.StateController;
import com.qiyukf.httpdns.i.a.b.DnsServerRecord;
import com.qiyukf.httpdns.i.a.a.DnsServerTable;
import com.qiyukf.httpdns.util.HttpDnsCollectionUtils;
import com.qiyukf.httpdns.util.HttpDnsLog;
import com.qiyukf.httpdns.util.NetworkTypeUtils;
import com.qiyukf.httpdns.util.NetworkUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class HttpDnsManager {
    private static final String logTag;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile HttpDnsManager instance;
    /**
     * Stack type that picks the handler for both server and domain requests. It starts as
     * NETWORK_UNKNOWN, which createRequestHandler maps to null, so no request runs until a probe
     * or setter changes it.
     */
    private IpStackType currentIpStackType;
    /**
     * Stack type found by the latest probe; FAILED or NETWORK_UNKNOWN blocks server requests and
     * makes canRequestDomain return false.
     */
    private IpStackType serverStackType;
    private DomainCache domainCache;
    /**
     * Identifies the newest probe; each runNetworkProbe replaces it so older probe callbacks can
     * detect that they are stale.
     */
    private String sessionId;
    private String requestId;
    /**
     * Cleared at the start of every server request and set only through enableDomainRequest;
     * canRequestDomain reads it whenever the request stack is not DOMAIN.
     */
    private boolean requestAllowed;
    /**
     * Combined with the client option in lookupDomains, so HTTPS is used only when both are true.
     */
    private boolean httpsEnabled;

    static {
        logTag = "[" + HttpDnsManager.class.getSimpleName() + "]";
    }


    private HttpDnsManager() {
        this.requestAllowed = false;
        this.sessionId = "";
        this.requestId = "";
        this.serverStackType = IpStackType.NETWORK_UNKNOWN;
        this.currentIpStackType = IpStackType.NETWORK_UNKNOWN;
        this.httpsEnabled = true;
    }

    /**
     * The first null check avoids locking once the instance exists; the second stops two threads
     * that both saw null from creating two instances.
     */
    public static HttpDnsManager getInstance() {
        if (instance == null) {
            synchronized (HttpDnsManager.class) {
                if (instance == null) {
                    instance = new HttpDnsManager();
                }
            }
        }

        return instance;
    }

    /**
     * When online, clears the server table before probing so a new server record is fetched for
     * the new network, and probes with DOMAIN as the request stack; when offline, only tells the
     * request scheduler.
     */
    public final void probeOnNetworkChange() {
        if (NetworkUtil.isNetworkAvailable()) {
            DnsServerTable.getInstance().clearTable();
            this.runNetworkProbe(IpStackType.DOMAIN);
        } else {
            DnsRequestScheduler.getInstance().onNetworkLost();
        }
    }

    public final void setCurrentIpStackType(IpStackType newType) {
        this.currentIpStackType = newType;
    }

    public final IpStackType getServerStackType() {
        return this.serverStackType;
    }

    public final void setServerStackType(IpStackType type) {
        this.serverStackType = type;
    }

    /**
     * Moves requests to the stack the probe detected and repeats the server request without a new
     * probe; see changeToIpRequestMode.
     */
    public final void refreshIpRequestMode() {
        this.changeToIpRequestMode();
    }

    /**
     * Restores HTTPS at once, but probes on the task executor, and checks network availability
     * when the task runs rather than when it is queued.
     */
    public final void resetAndReprobe() {
        this.httpsEnabled = true;
        Runnable reprobeTask = new Runnable() {
            public final void run() {
                if (NetworkUtil.isNetworkAvailable()) {
                    HttpDnsManager.this.runNetworkProbe(IpStackType.DOMAIN);
                }

            }
        };
        TaskExecutor.execute(reprobeTask);
    }

    /**
     * Returns null for any type other than IPV4, IPV6, IP_DUAL_STACK or DOMAIN (for example FAILED
     * or NETWORK_UNKNOWN), and every caller checks for that null.
     */
    private static RequestHandler createRequestHandler(IpStackType stackType) {
        BaseRequestHandler requestHandler = null;
        switch (stackType) {
            case IPV4:
                requestHandler = new Ipv4RequestHandler();
                break;
            case IPV6:
                requestHandler = new Ipv6RequestHandler();
                break;
            case IP_DUAL_STACK:
                requestHandler = new DualStackRequestHandler();
                break;
            case DOMAIN:
                requestHandler = new DomainRequestHandler();
                break;
            default:
                break;
        }

        return requestHandler;
    }

    private void runNetworkProbe(final IpStackType ipStackType) {
        // A fresh id per probe. If a second probe starts before the first reports, the first
        // callback's captured id no longer matches and its result is dropped.
        this.sessionId = UUID.randomUUID().toString();
        TagLogger logger = HttpDnsLog.logger;
        if (logger.isEnabled()) {
            logger.info(logTag + "发起网络环境探测.");
        }
        // Captured by the callback, so the comparison is made against the id of this probe, not
        // against whatever the field holds later.
        final String probeSessionId = this.sessionId;
        NetworkProbe.Callback callback = new NetworkProbe.Callback() {
            public final void onResult(IpStackType type) {
                // A newer probe has started meanwhile; this result is stale.
                if (!TextUtils.equals(probeSessionId, HttpDnsManager.this.sessionId)) {
                    TagLogger logger = HttpDnsLog.logger;
                    if (logger.isEnabled()) {
                        logger.info(logTag + "currentSessionId 发生变化，忽略当前网络探测结果.");
                    }

                } else {
                    TagLogger logger = HttpDnsLog.logger;
                    if (logger.isEnabled()) {
                        logger.info(logTag + "网络环境探测結束，真实网络环境：" + type.getName());
                    }

                    // The detected type becomes serverStackType, while the request stack becomes
                    // the ipStackType passed in, which is DOMAIN from both callers in this file.
                    HttpDnsManager.this.serverStackType = type;
                    if (HttpDnsManager.this.domainCache != null) {
                    }
                    if (true) {
                        HttpDnsManager.this.currentIpStackType = ipStackType;
                    } else {
                        HttpDnsManager.this.currentIpStackType = type;
                    }

                    if (logger.isEnabled()) {
                        logger.info(logTag + "网络环境探测結束，实际使用：" + HttpDnsManager.this.currentIpStackType.getName());
                    }

                    // Uses the field, which here equals probeSessionId because the stale check has
                    // just passed.
                    HttpDnsManager.this.serverRequest(HttpDnsClient.getInstance().getDnsCache(), HttpDnsManager.this.sessionId);
                }
            }
        };
        NetworkProbe probe = new NetworkProbe(callback);
        probe.probe();
    }


    /**
     * Runs synchronously on the caller's thread. The gate is cleared first, so canRequestDomain
     * reports false for a non-DOMAIN stack until enableDomainRequest is called.
     */
    private void serverRequest(final DnsCache dnsCache, final String sessionId) {
        this.requestAllowed = false;
        // A probe that failed or has not finished leaves no server to ask, so nothing is requested
        // and requestId stays unchanged.
        boolean ifRequestCurrentNetwork = this.serverStackType != IpStackType.FAILED && this.serverStackType != IpStackType.NETWORK_UNKNOWN;
        if (!ifRequestCurrentNetwork) {
            TagLogger logger = HttpDnsLog.logger;
            if (logger.isEnabled()) {
                logger.info(logTag + "[serverRequest] 当前网络环境不能请求 server: " + this.serverStackType);
            }

        } else {
            // Snapshot so the handler, the lookup parameters and the success report all use one
            // stack type, even if the field changes during the request.
            IpStackType previousCurrentIpStackType = this.currentIpStackType;
            RequestHandler requestHandler = createRequestHandler(previousCurrentIpStackType);
            if (requestHandler == null) {
                TagLogger logger = HttpDnsLog.logger;
                if (logger.isEnabled()) {
                    logger.info(logTag + "[serverRequest] getRequestHandler is null.");
                }

            } else {
                // A new request id is generated only when a handler exists; callers read it
                // through getRequestId.
                this.requestId = UUID.randomUUID().toString();
                LookupParams lookupParams = new LookupParams();
                lookupParams.setServerStackType(this.serverStackType);
                lookupParams.setCurrentStackType(previousCurrentIpStackType);
                lookupParams.setConfig(dnsCache);
                lookupParams.setSessionId(sessionId);
                // A null record means the server request failed; the table and listeners are left
                // untouched.
                DnsServerRecord record = requestHandler.requestServers(lookupParams);
                if (record == null) {
                    TagLogger logger = HttpDnsLog.logger;
                    if (logger.isEnabled()) {
                        logger.info(logTag + "[serverRequest] /s 请求失败.");
                    }

                    this.requestAllowed = false;
                } else {
                    // The record is stored before listeners and the state controller hear of it,
                    // and before earlier domains are preloaded, so those steps see the new
                    // servers.
                    DnsServerTable.getInstance().createOrUpdate(record);
                    EventDispatcher.getInstance().dispatchServerRecord(record);
                    StateController.getInstance().onServerRequestSuccess(previousCurrentIpStackType);
                    HttpDnsClient.getInstance().preloadPreviousNetworkDomains();
                }
            }
        }
    }

    /**
     * Example: probe detected IPV4 while requests used DOMAIN; afterwards Ipv4RequestHandler is
     * used. If the probe had FAILED, currentIpStackType becomes FAILED and serverRequest only
     * logs.
     */
    private void changeToIpRequestMode() {
        TagLogger logger = HttpDnsLog.logger;
        if (logger.isEnabled()) {
            logger.info(logTag + "changeToIpRequestMode, 切换到 ip 请求模式.");
        }

        this.currentIpStackType = this.serverStackType;
        StateController.getInstance().reset();
        // Reuses the existing session id; no probe runs here.
        this.serverRequest(HttpDnsClient.getInstance().getDnsCache(), this.sessionId);
    }

    /**
     * Returns an empty list for empty input, no network (after dispatching a MultiDomainEvent for
     * the whole batch), frozen state, an unsuccessful result or nothing parsed; otherwise it
     * returns every parsed entity, valid or not.
     */
    public final List<DnsDomainEntity> lookupDomains(List<String> domains) {
        if (HttpDnsCollectionUtils.isEmpty(domains)) {
            return Collections.emptyList();
        } else {
            if (!NetworkUtil.isNetworkAvailable()) {
                MultiDomainEvent event = new MultiDomainEvent(domains);
                EventDispatcher.getInstance().dispatchMultiDomainEvent(event);
                return Collections.emptyList();
            } else if (StateController.getInstance().isFrozen()) {
                TagLogger logger = HttpDnsLog.logger;
                if (logger.isEnabled()) {
                    logger.info("[handlerMultiHttpDNS] 当前处于冻结状态。");
                }

                return Collections.emptyList();
            } else {
                DomainRequest domainRequest = new DomainRequest();
                domainRequest.setDomains(domains);
                domainRequest.setUseHttps(this.httpsEnabled && HttpDnsClient.getInstance().getOptions().isHttpsEnabled());
                // Read before the request so parsed entities are tagged with the network in use
                // when the lookup began.
                String currentNetwork = NetworkTypeUtils.getNetworkType();
                DomainResult domainResult = HttpDnsManager.getInstance().requestDomainResult(domainRequest);
                String responseContent;
                TagLogger logger;
                Map domainIpMap;
                if (domainResult != null && domainResult.isSuccess()) {
                    responseContent = domainResult.getContent();
                    logger = HttpDnsLog.logger;
                    if (logger.isEnabled()) {
                        logger.info(logTag + "handlerMultiHttpDNS /d response: " + responseContent);
                    }

                    List<DnsDomainEntity> domainEntities = DnsDomainEntity.parseList(responseContent, currentNetwork);
                    domainIpMap = new HashMap(8);
                    if (domainEntities != null && !domainEntities.isEmpty()) {
                        Iterator<DnsDomainEntity> iterator = domainEntities.iterator();

                        while (iterator.hasNext()) {
                            DnsDomainEntity domainEntity = iterator.next();
                            if (domainEntity != null) {
                                // Valid entities are marked cached and a new entity built from
                                // each is added to both caches on the executor; invalid ones are
                                // tagged with the detected server stack instead.
                                if (domainEntity.isValid()) {
                                    domainEntity.setCached(true);
                                    final DnsDomainEntity cachedEntity = new DnsDomainEntity(domainEntity);
                                    Runnable addDomainEntityTask = new Runnable() {
                                        public final void run() {
                                            DnsCacheManager.getInstance().addDomainEntity(cachedEntity);
                                            NetworkChangeHandler.getInstance().addDomainEntity(cachedEntity);
                                        }
                                    };
                                    TaskExecutor.execute(addDomainEntityTask);
                                } else {
                                    domainEntity.setIpStackType(HttpDnsManager.getInstance().serverStackType);
                                }

                                // Every non-null entity is dispatched, valid or not, in the order
                                // the response listed them.
                                EventDispatcher.getInstance().dispatchDomainEntity(domainEntity);
                                domainIpMap.put(domainEntity.getDomain(), domainEntity.getIps());
                            }
                        }

                        HttpDnsClient.getInstance();
                        return domainEntities;
                    } else {
                        return Collections.emptyList();
                    }
                } else {
                    logger = HttpDnsLog.logger;
                    if (logger.isEnabled()) {
                        logger.info(logTag + "getDomainInfoList, httpResponse is not success !");
                    }

                    return Collections.emptyList();
                }
            }
        }
    }

    /**
     * Picks the handler from currentIpStackType, so domain lookups follow the same stack as the
     * last server request. A null handler or any exception yields null, which lookupDomains treats
     * as an unsuccessful response.
     */
    private DomainResult requestDomainResult(DomainRequest domainRequest) {
        RequestHandler requestHandler = createRequestHandler(this.currentIpStackType);
        TagLogger logger;
        if (requestHandler == null) {
            logger = HttpDnsLog.logger;
            if (logger.isEnabled()) {
                logger.info(logTag + "getDomainResult, requestHandler is null !");
            }

            return null;
        } else {
            try {
                return requestHandler.requestDomains(domainRequest);
            } catch (Exception e) {
                logger = HttpDnsLog.logger;
                if (logger.isEnabled()) {
                    logger.error(logTag + "getDomainResult error: " + e.getMessage());
                }

                return null;
            }
        }
    }

    public final void enableDomainRequest() {
        this.requestAllowed = true;
    }

    /**
     * Example: detected IPV6 and request stack DOMAIN returns true at once. Detected IPV6 and
     * request stack IPV4 returns requestAllowed. A detected FAILED returns false whatever the
     * request stack.
     */
    public final boolean canRequestDomain() {
        if (this.serverStackType != IpStackType.FAILED && this.serverStackType != IpStackType.NETWORK_UNKNOWN) {
            TagLogger logger;
            if (this.currentIpStackType == IpStackType.DOMAIN) {
                logger = HttpDnsLog.logger;
                if (logger.isEnabled()) {
                    logger.info(logTag + "ifCanRequestDomain, 当前 use ip type 为 domain，可以发起请求.");
                }

                return true;
            } else {
                logger = HttpDnsLog.logger;
                if (logger.isEnabled()) {
                    logger.info(logTag + "ifCanRequestDomain, 当前 /s 状态: " + this.requestAllowed);
                }

                return this.requestAllowed;
            }
        } else {
            TagLogger logger = HttpDnsLog.logger;
            if (logger.isEnabled()) {
                logger.info(logTag + "ifCanRequestDomain, 当前 currentIpStackType 不允许请求: " + this.currentIpStackType);
            }

            return false;
        }
    }

    /**
     * Empty until a server request has reached a handler.
     */
    public final String getRequestId() {
        return this.requestId;
    }

    /**
     * True only switches HTTPS back on; false switches to IP request mode and repeats the server
     * request with the detected stack.
     */
    public final void onHttpHijacking(boolean canHijack) {
        if (canHijack) {
            TagLogger logger = HttpDnsLog.logger;
            if (logger.isEnabled()) {
                logger.info(logTag + "onHttpHijacking, 升级到 https.");
            }

            this.httpsEnabled = true;
        } else {
            this.changeToIpRequestMode();
        }

    }


}
