package app.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Traceroute to each address of a list: a probe with TTL 1, 2, ... up to 30 (InetAddress.isReachable with that
 * TTL: an ICMP echo where the system allows it, else a TCP connect, so no root is needed) until the target
 * answers. The routers on the way answer only a raw-socket traceroute, so their hops are "*"; the last hop is the
 * target with its time. The hops of each target go to the callback.
 */
public class NetTraceTask {
    private static final int MAX_HOPS = 30;
    private static final int TIMEOUT = 1000;
    private static final NetTraceTask instance = new NetTraceTask();
    private List<String> ips = new ArrayList<>();
    private TraceCallback callback;

    public interface TraceCallback {
        void onResultsReady(String target, List<NetProbeResult> hops);
    }

    public static NetTraceTask getInstance() {
        return instance;
    }

    public NetTraceTask setIps(List<String> ips) {
        this.ips = ips;
        return this;
    }

    public NetTraceTask setCallback(TraceCallback callback) {
        this.callback = callback;
        return this;
    }

    public void start() {
        for (String target : ips) {
            List<NetProbeResult> hops = new ArrayList<>();
            try {
                InetAddress address = DnsResolver.resolve(target);
                for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
                    long start = System.nanoTime();
                    boolean reached = address.isReachable(null, ttl, TIMEOUT);
                    NetProbeResult hop = new NetProbeResult();
                    hop.setIp(reached ? address.getHostAddress() : "*");
                    hop.setTime(reached ? String.format(Locale.US, "%.3f ms", (System.nanoTime() - start) / 1e6) : "*");
                    hops.add(hop);
                    if (reached) {
                        break;
                    }
                }
            } catch (IOException e) {
                DebugLog.log("traceroute " + target + ": " + e);
            }
            callback.onResultsReady(target, hops);
        }
    }
}
