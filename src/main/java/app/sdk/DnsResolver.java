package app.sdk;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Resolves a host name (or a literal address) with the system resolver.
 */
public class DnsResolver {
    public static InetAddress resolve(String host) throws UnknownHostException {
        return InetAddress.getByName(host);
    }
}
