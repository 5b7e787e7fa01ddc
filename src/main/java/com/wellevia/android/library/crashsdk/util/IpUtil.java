/*
 * Finds a local IPv4 address of the device by walking its network interfaces.
 */
package com.wellevia.android.library.crashsdk.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;

public final class IpUtil {
    private IpUtil() {
    }

    /** The device's first IPv4 address off loopback, or "" when it has none. */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> faces = NetworkInterface.getNetworkInterfaces();
            if (faces == null) {
                return "";
            }
            // Interfaces and addresses are taken in the order the platform lists them. IPv6 and
            // loopback addresses are skipped, and the first match wins.
            for (NetworkInterface face : Collections.list(faces)) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // A missing interface list, or an error while reading it, gives "", the same as
            // finding no address.
            return "";
        }
        return "";
    }
}
