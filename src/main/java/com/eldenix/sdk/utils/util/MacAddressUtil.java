/*
 * Reads the hardware address of the network interface named wlan0 and formats it as
 * colon-separated lower-case hex. A missing interface, an empty address or any exception falls
 * back to DEFAULT_MAC. The context argument is not used.
 */
package com.eldenix.sdk.utils.util;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public class MacAddressUtil {

    /** What the system reports when the real address is hidden. */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The wlan0 hardware address as "aa:bb:cc:dd:ee:ff", or 02:00:00:00:00:00 when there is none.
     */
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // The interface name is compared ignoring case, and the first match decides the
                // result.
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return DEFAULT_MAC;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff makes a negative byte such as -1 print as ff instead of
                    // being sign-extended.
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}
