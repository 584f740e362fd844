/*
 * Gathers the local network settings that a subnet sweep needs: this device's IPv4 and hardware
 * address, the interface name and the prefix length. The constructor fills everything at once, and
 * the order matters: netmask first, then interface, then prefix, which reads both. Any value that
 * can't be found keeps a placeholder default. Static helpers convert between dotted addresses, an
 * int holding the lowest byte first, and a big-endian long used for range arithmetic.
 */
package com.leo.wifi.discovery;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.leo.wifi.toolbox.debug.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WifiNetInfo {

    private Context context;

    /**
     * Public and mutable; loadInterface overwrites it and loadPrefixLength passes it to the shell
     * commands.
     */
    public String interfaceName = "eth0";
    private String ipAddress = "0.0.0.0";
    private String macAddress = "00:00:00:00:00:00";
    /**
     * The all-ones value doubles as the marker for an unknown netmask, and loadPrefixLength probes
     * the system only while it still holds it.
     */
    private String netmask = "255.255.255.255";
    private int prefixLength = 24;

    public WifiNetInfo(Context context) {
        this.context = context.getApplicationContext();
        loadNetmask();
        loadInterface();
        loadPrefixLength();
    }

    private void loadNetmask() {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi != null) {
            DhcpInfo dhcp = wifi.getDhcpInfo();
            this.netmask = intToIp(dhcp.netmask);
        }
    }

    private void loadInterface() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // Each interface overwrites all three fields, and the loop stops at the first one with
            // both a non-zero IP and a non-zero hardware address; if none qualifies, the last
            // interface's values remain.
            while (interfaces.hasMoreElements()) {
                NetworkInterface intf = interfaces.nextElement();
                this.interfaceName = intf.getName();
                this.ipAddress = getInterfaceIp(intf);
                this.macAddress = formatMac(intf.getHardwareAddress());
                if (!TextUtils.equals(ipAddress, "0.0.0.0") && !TextUtils.equals(macAddress, "00:00:00:00:00:00")) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // The sweep covers the Wi-Fi network, so the Wi-Fi connection's address wins over the
        // interface found first (which may be the mobile or another one).
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Only the address is replaced here; interfaceName and macAddress still come from the
        // loop.
        if (wifi != null && wifi.getConnectionInfo() != null && wifi.getConnectionInfo().getIpAddress() != 0) {
            this.ipAddress = intToIp(wifi.getConnectionInfo().getIpAddress());
        }
    }

    private void loadPrefixLength() {

        if (!TextUtils.equals(this.netmask, "255.255.255.255")) {
            this.prefixLength = netmaskToPrefix(this.netmask);
        } else {
            try {
                // Three sources are tried in turn, each needing a line that matches in full: ip's
                // "inet a.b.c.d/nn brd" form, then its point-to-point "peer" form, then ifconfig's
                // dotted mask. The arguments start with a space because execForGroup appends them
                // directly to the binary path.
                String cidr = execForGroup("/system/xbin/ip", String.format(" -f inet addr show %s", this.interfaceName),
                       String.format("\\s*inet [0-9\\.]+\\/([0-9]+) brd [0-9\\.]+ scope global %s$", this.interfaceName));
                if (cidr != null) {
                    this.prefixLength = Integer.parseInt(cidr);
                } else {
                    cidr = execForGroup("/system/xbin/ip", String.format(" -f inet addr show %s", this.interfaceName),
                            String.format("\\s*inet [0-9\\.]+ peer [0-9\\.]+\\/([0-9]+) scope global %s$", this.interfaceName));
                    if (cidr != null) {
                        this.prefixLength = Integer.parseInt(cidr);
                    } else {
                        String netmask = execForGroup("/system/bin/ifconfig", " " + this.interfaceName,
                               String.format("^%s: ip [0-9\\.]+ mask ([0-9\\.]+) flags.*", this.interfaceName));
                        if (netmask != null) {
                            this.prefixLength = netmaskToPrefix(netmask);
                        } else {
                            DebugLog.log("WifiNetInfo", "cannot find cidr, using default /24");
                        }
                    }
                }
            } catch (NumberFormatException e) {
                DebugLog.log("WifiNetInfo", e.getMessage() + " -> cannot find cidr, using default /24");
            }
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getPrefixLength() {
        return prefixLength;
    }

    /**
     * Each byte becomes two upper-case hex digits joined by colons, and a negative byte such as
     * (byte)0xA4 prints as "A4" because %X renders Byte values unsigned; a null or empty array
     * gives the all-zero placeholder.
     */
    private String formatMac(byte[] hwAddress) {
        String result = "00:00:00:00:00:00";
        if (hwAddress != null && hwAddress.length > 0) {
            StringBuilder builder = new StringBuilder();
            for (byte b : hwAddress) {
                builder.append(String.format("%02X:", b));
            }
            if (builder.length() > 0) builder.deleteCharAt(builder.length() - 1);
            result = builder.toString();
        }
        return result;
    }

    private String getInterfaceIp(NetworkInterface intf) {
        String result = "0.0.0.0";
        if (intf != null) {
            Enumeration<InetAddress> addresses = intf.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (!address.isLoopbackAddress()) {
                    if (address instanceof Inet6Address) {
                        DebugLog.log("WifiNetInfo","IPv6 detected and not supported yet!");
                    } else {
                        result = address.getHostAddress();
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static long ipToLong(String host) {
        String[] ipAddress = host.split("\\.");
        int first = Integer.parseInt(ipAddress[0]);
        int second = Integer.parseInt(ipAddress[1]);
        int third = Integer.parseInt(ipAddress[2]);
        int fourth = Integer.parseInt(ipAddress[3]);

        long result = 0;
        result = result + (first * 0x1000000L);
        result = result + (second * 0x10000);
        result = result + (third * 0x100);
        result = result + fourth;
        return result;
    }

    public static String intToIp(int ip) {
        String value = "";
        for (int k = 0; k < 4; k++) {
            value += ((ip >> k * 8) & 0xFF) + ".";
        }
        value = value.substring(0, value.length() - 1);
        return value;
    }

    public static String longToIp(long ip) {
        String value = "";
        for (long k = 3; k > -1; k--) {
            value += ((ip >> k * 8) & 0xFF) + ".";
        }
        value = value.substring(0, value.length() - 1);
        return value;
    }

    private int netmaskToPrefix(String ipAddress) {
        double blockSize = 1D;
        String[] details = ipAddress.split("\\.");
        for (String detail : details) {
            blockSize *= 256D - Double.parseDouble(detail);
        }
        return 32 - (int) Math.round(Math.log(blockSize) / Math.log(2D));
    }

    /**
     * Runs the binary only if its file exists, reads its standard output and returns group 1 of
     * the first line that matches the whole pattern; returns null when nothing matches or anything
     * throws.
     */
    private String execForGroup(String bin, String path, String pattern) {
        String result = null;
        try {
            File file = new File(bin);
            if (file.exists()) {
                Pattern patternRegex = Pattern.compile(pattern);
                Process process = Runtime.getRuntime().exec(bin + path);
                BufferedReader array_output = new BufferedReader(new InputStreamReader(process.getInputStream()), 8192);

                while (true) {
                    String currline = array_output.readLine();
                    if(currline == null)
                    {
                        break;
                    }
                    Matcher currmatcher = patternRegex.matcher(currline);
                    if (currmatcher.matches()) {
                        result = currmatcher.group(1);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            DebugLog.log("WifiNetInfo","Can't use native command: " + ex.getMessage());
        }
        return result;
    }
}
