package app.sdk;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Pings a host a number of times with InetAddress.isReachable (an ICMP echo where the system allows it, else a TCP
 * connect, so no root is needed): each packet goes to onPacket as a PingPacket, then the summary (average
 * delay, loss rate) to onResult as a PingResult. The replies' TTL cannot be read without raw sockets: it stays 0.
 */
public class PingTask {
    private static final int TIMEOUT = 1000;
    private final String host;
    private final int count;
    private final PingCallback callback;

    public PingTask(String host, int count, PingCallback callback) {
        this.host = host;
        this.count = count;
        this.callback = callback;
    }

    public void run() {
        PingResult result = new PingResult();
        InetAddress address;
        try {
            address = DnsResolver.resolve(host);
        } catch (UnknownHostException e) {
            result.setTargetIp(host);
            result.setPacketLossRate(100);
            callback.onResult(result, CommandStatus.CMD_STATUS_ERROR_UNKNOW_HOST);
            return;
        }
        result.setTargetIp(address.getHostAddress());
        int received = 0;
        float total = 0;
        for (int i = 0; i < count; i++) {
            PingPacket packet = new PingPacket(address.getHostAddress());
            long start = System.nanoTime();
            try {
                if (address.isReachable(TIMEOUT)) {
                    packet.delay = (System.nanoTime() - start) / 1e6f;
                    packet.setStatus(CommandStatus.CMD_STATUS_SUCCESSFUL);
                    total += packet.delay;
                    received++;
                } else {
                    packet.setStatus(CommandStatus.CMD_STATUS_FAILED);
                }
            } catch (IOException e) {
                packet.setStatus(CommandStatus.CMD_STATUS_NETWORK_ERROR);
            }
            callback.onPacket(packet);
        }
        result.setAverageDelay(received == 0 ? 0 : Math.round(total / received));
        result.setPacketLossRate((count - received) * 100 / count);
        callback.onResult(result, received > 0 ? CommandStatus.CMD_STATUS_SUCCESSFUL : CommandStatus.CMD_STATUS_FAILED);
    }
}
