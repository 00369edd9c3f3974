/*
 * Produces a lowercase, colon-separated MAC address string for LicenseManager.fetchMac.
 * getMacAddress2 tries three sources in turn: the wlan0 network interface, the Wi-Fi connection
 * info (below API 23 and only with ACCESS_WIFI_STATE), and the interface bound to the first
 * non-loopback IPv4 address. It returns the first result that passes isValidMac, or null if none
 * does. Each source catches its own exceptions and yields an empty string or null instead.
 */
package com.symefen.codelib.alert;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class NetInfo {

    private static String getWlanMac() {
        try {
            List<NetworkInterface> per = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : per) {
                // Only an interface named wlan0, in any case, is considered. If it has no hardware
                // address, the method returns an empty string at once without checking other
                // interfaces.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two hex digits followed by a colon; the trailing colon is
                    // then dropped and the text lowercased, so bytes 0A 1B … give "0a:1b:…".
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                String location = res1.toString();
                if (!TextUtils.isEmpty(location)) {
                    return location.toLowerCase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getMacAddress2(Context context) {
        String str = getWlanMac();
        if (isValidMac(str)) {
            LicenseConfig.logDebug("get mac from getWifiMacAddress : " + str);
            return str;
        }
        String result = null;
        // The WifiManager source is used only before API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = getMacFromWifi(context);
            if (result != null && isValidMac(result)) {
                LicenseConfig.logDebug("get mac from getMacAddress0 : " + result);
                return result;
            }
        }
        result = getMacFromIp();
        if (result != null && isValidMac(result)) {
            LicenseConfig.logDebug("get mac from getMacAddress IP : " + result);
            return result;
        }
        return null;
    }

    private static boolean isValidMac(String mac) {
        // This applies the same acceptance rule as LicenseManager.isValidMac.
        return !TextUtils.isEmpty(mac) && !"null".equalsIgnoreCase(mac) && !"02:00:00:00:00:00".equalsIgnoreCase(mac);
    }

    private static String getMacFromIp() {
        String result = null;
        try {
            // Any failure here, including finding no suitable address, is caught and leaves result
            // null.
            NetworkInterface netUtil = NetworkInterface.getByInetAddress(getLocalInetAddress());
            byte[] macByte = netUtil.getHardwareAddress();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < macByte.length; i++) {
                if (i != 0) {
                    sb.append(':');
                }
                // Masking with 0xFF maps negative bytes to 0–255. Single digits are padded because
                // 0 + s concatenates, so 0x0A gives "a" and then "0a".
                String s = Integer.toHexString(macByte[i] & 0xFF);
                sb.append(s.length() == 1 ? 0 + s : s);
            }
            result = sb.toString().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static String getMacFromWifi(Context context) {
        String macSerial = "";
        // Without ACCESS_WIFI_STATE the method returns an empty string, which isValidMac rejects.
        if (hasWifiStatePermission(context)) {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            try {
                String res = wifiManager.getConnectionInfo().getMacAddress();
                if (!TextUtils.isEmpty(res)) {
                    macSerial = res.toLowerCase();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                Log.e("----->NetInfoManager", "getMacAddress0:" + e1.toString());
            }
        }
        return macSerial;
    }

    private static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            for (Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces(); en_netInterface.hasMoreElements(); ) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Accepts the first non-loopback address whose text has no colon, which means
                    // an IPv4 address. Rejected addresses reset ip to null so that an interface
                    // with no match does not end the outer loop.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * 检查有没有ACCESS_WIFI_STATE权限
     */
    private static boolean hasWifiStatePermission(Context context) {
        // checkCallingOrSelfPermission grants if either the app itself or the current IPC caller
        // holds the permission.
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
            Log.e("----->NetInfoManager", "isAccessWifiStateAuthorized:access wifi state is enabled");
            return true;
        }
        return false;
    }

}
