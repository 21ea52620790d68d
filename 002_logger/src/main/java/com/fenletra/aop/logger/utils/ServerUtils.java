package com.fenletra.aop.logger.utils;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The address of the host that writes the log.
 */
public final class ServerUtils {

    private ServerUtils() {
    }

    /**
     * This host's address, or the loopback address when the host name does not resolve.
     */
    public static String getServerIp() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
