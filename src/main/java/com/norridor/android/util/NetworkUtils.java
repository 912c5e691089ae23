/*
 * Two network lookups. One resolves the host of a URL to a literal IP address. The other reports
 * the device's two DNS server addresses. On Wi-Fi the DNS values come from the DHCP lease; on
 * other connected networks each is read by running getprop and reading its output through the
 * cache FileUtils helper. An unresolvable host, a malformed URL or a failed getprop call yields an
 * empty string instead of an exception.
 */
package com.norridor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.norridor.android.j.cache.FileUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 网络相关工具类.
 */
public class NetworkUtils {

    /**
     * 解析Url地址的IP地址, domain to IP.
     *
     * @param url address whose host is resolved
     * @return ipAddress, or an empty string if it cannot be resolved
     */
    public static String resolveHostAddress(String url) {
        String ipAddress;

        try {
            // The host lookup can block on the network until it resolves or fails.
            URL uri = new URL(url);
            String host = uri.getHost();
            InetAddress ia = InetAddress.getByName(host);
            ipAddress = ia.getHostAddress();
        } catch (UnknownHostException e) {
            ipAddress = "";
        } catch (MalformedURLException e) {
            ipAddress = "";
        }
        return ipAddress;
    }

    /**
     * Get DNS Server information.
     */
    public static String[] getDnsServers(Context context) {
        // Placeholder values returned when there is no connected active network.
        String[] dns = {"0.0.0.0", "0.0.0.0"};
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                dns[0] = Formatter.formatIpAddress(dhcpInfo.dns1);
                dns[1] = Formatter.formatIpAddress(dhcpInfo.dns2);
            } else {
                //For Non Wi-Fi Connected Networks
                String DNS1 = "";
                String DNS2 = "";
                try {
                    Process process = Runtime.getRuntime().exec("getprop net.dns1");
                    DNS1 = FileUtils.readStream(process.getInputStream());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    Process process = Runtime.getRuntime().exec("getprop net.dns2");
                    DNS2 = FileUtils.readStream(process.getInputStream());
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                dns[0] = DNS1;
                dns[1] = DNS2;
            }
        }

        return dns;
    }

}
