/*
 * Works out which IP stack the device can use by timing connections to an IPv4 probe host and an
 * IPv6 probe host in parallel, then reports one IpStackType to a callback. probe runs both
 * measurements on TaskExecutor and blocks its caller on a CountDownLatch until both finish, so the
 * callback fires on the thread that called probe. The worker tasks set the two reachability flags,
 * and probe reads them after the latch releases.
 */
package com.qiyukf.httpdns.request;

import com.qiyukf.httpdns.HttpDnsClient;
import com.qiyukf.httpdns.cache.DnsRequestScheduler;
import com.qiyukf.httpdns.executor.TaskExecutor;
import com.qiyukf.httpdns.h.IpStackType;
import com.qiyukf.httpdns.net.probe.tcp.ConnectTimer;

import java.util.concurrent.CountDownLatch;

public final class NetworkProbe {
    /**
     * Both flags start false and only the worker tasks in probe ever set them to true.
     */
    private boolean ipv4Reachable = false;
    private boolean ipv6Reachable = false;
    private Callback callback;

    public NetworkProbe(Callback callback) {
        this.callback = callback;
    }

    public final void probe() {
        // When IPv6 probing is turned off, IPV4 is reported at once and no host is contacted.
        if (!HttpDnsClient.getInstance().getOptions().isIpv6ProbeEnabled()) {
            this.notifyResult(IpStackType.IPV4);
        } else {
            String ipv4Host = DnsRequestScheduler.getInstance().getProbeHost(IpStackType.IPV4);
            String ipv6Host = DnsRequestScheduler.getInstance().getProbeHost(IpStackType.IPV6);
            // The count of 2 matches the two tasks below. Each task counts down whether or not its
            // host answered, so await returns once both have finished.
            CountDownLatch latch = new CountDownLatch(2);
            // A host counts as reachable when it answers within 2000 ms.
            TaskExecutor.execute(new Runnable() {
                public final void run() {
                    int time = (new ConnectTimer()).measure(ipv4Host);
                    // A result of -1 is never counted. For example, 1500 sets the flag, while 2500
                    // or -1 leaves it false.
                    if (time != -1 && time <= 2000) {
                        ipv4Reachable = true;
                    }

                    latch.countDown();
                }
            });
            TaskExecutor.execute(new Runnable() {
                public final void run() {
                    int time = (new ConnectTimer()).measure(ipv6Host);
                    if (time != -1 && time <= 2000) {
                        ipv6Reachable = true;
                    }

                    latch.countDown();
                }
            });

            try {
                latch.await();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both flags true gives IP_DUAL_STACK, one flag gives that family, and neither gives
            // FAILED. For example, IPv4 at 800 ms with IPv6 returning -1 yields IPV4.
            if (this.ipv6Reachable && this.ipv4Reachable) {
                this.notifyResult(IpStackType.IP_DUAL_STACK);
            } else if (this.ipv6Reachable) {
                this.notifyResult(IpStackType.IPV6);
            } else if (this.ipv4Reachable) {
                this.notifyResult(IpStackType.IPV4);
            } else {
                this.notifyResult(IpStackType.FAILED);
            }

        }
    }

    private void notifyResult(IpStackType ipStackType) {
        // With a null callback the result is dropped without any error.
        if (this.callback != null) {
            this.callback.onResult(ipStackType);
        }

    }

    public interface Callback {
        void onResult(IpStackType ipStackType);
    }
}
