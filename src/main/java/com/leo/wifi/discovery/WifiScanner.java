/*
 * Sweeps every host address of the current Wi-Fi subnet and reports the hosts that answer. scan
 * works out the range from WifiNetInfo, reports the own device, then splits the range over a
 * shared thread pool; each address is probed by ICMP reachability, then the ping command, then a
 * NetBIOS name query. An mDNS browse runs alongside and names hosts in the same range. Every find
 * goes through the synchronized addOrUpdateDevice, which reports a host once and afterwards only
 * its better names. Progress is counted per address, and stop clears the running flag, ending the
 * sweep loops, silencing the callback and shutting down mDNS.
 */
package com.leo.wifi.discovery;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.leo.wifi.R;
import com.leo.wifi.toolbox.debug.DebugLog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceTypeListener;

import jcifs.Config;
import jcifs.netbios.NbtAddress;

public class WifiScanner {

    /**
     * Apart from the own device, which is reported inside scan itself, calls come from pool
     * threads or mDNS listener threads.
     */
    public interface ScanCallback {

        /**
         * total is the number of addresses in the range; processed is how many have been handled
         * so far, the own address included.
         */
        void onProgress(int total, int processed);

        void onDeviceFound(ScanResult discoveryInfo);
    }

    private volatile boolean running = false;
    /**
     * Keyed by IP so that a device reached by several probes is reported once and then only
     * updated. Reads and writes go through synchronized methods, apart from the clear in
     * scan.
     */
    private Map<String, ScanResult> results = new LinkedHashMap<>();
    private ScanCallback callback;

    private volatile int totalCount = 0;
    private volatile int scannedCount = 0;
    /**
     * Static, so each new scanner replaces the shared pool; the previous pool is shut down and
     * finishes only the tasks it already holds.
     */
    private static ExecutorService executor;

    private WifiManager.MulticastLock multicastLock;
    private JmDNS jmDns;
    private ServiceListener serviceListener;

    public WifiScanner() {
        if (executor != null) {
            executor.shutdown();
        }
        // Thirty threads serve both the range tasks and the mDNS start, so at most thirty run at
        // once and the rest wait in the queue.
        executor = Executors.newFixedThreadPool(30);
    }

    public void scan(final Context context, ScanCallback callback) {
        DebugLog.log("DeviceDiscovery","startDiscovery");
        running = true;
        results.clear();
        this.callback = callback;

        final WifiNetInfo netInfo = new WifiNetInfo(context);

        long localIp = WifiNetInfo.ipToLong(netInfo.getIpAddress());

        // 主机位数
        final int bits = 32 - netInfo.getPrefixLength();

        long startIp, endIp;

        if (netInfo.getPrefixLength() < 31) {
            // 跳过网络地址和广播地址
            startIp = (localIp >> bits << bits) + 1;
            endIp = (startIp | ((1 << bits) - 1)) - 1;
        } else {
            startIp = localIp >> bits << bits;
            endIp = startIp | ((1 << bits) - 1);
        }

        scannedCount = 0;
        totalCount = (int) (endIp - startIp + 1);
        //添加本机设备信息
        addLocalDevice(context,netInfo.getIpAddress(), netInfo.getMacAddress());

        final long start = startIp;
        final long end = endIp;

        long range = (end - start) / 30;
        for (long i = start; i <= end; i += range + 1) {
            final long rangeStart = i;
            final long rangeEnd = i + range <= end ? i + range : end;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pollRange(localIp, rangeStart, rangeEnd);
                }
            });
        }
        // mDNS is started only once; a second scan reuses the running instance until stop
        // clears it.
        if(jmDns == null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    startMulticastDns(context,netInfo.getIpAddress(),start,end);
                }
            });
        }
    }

    public void stop() {
        DebugLog.log("DeviceDiscovery","stopDiscovery");
        running = false;
        callback = null;
        stopMulticastDns();
    }

    private void addLocalDevice(Context context, String ipAddress, String macAddress) {
        // The own device skips the ARP and vendor lookups and uses the brand from Build with type
        // SELF instead; because it is stored under its address, a later mDNS result for it can
        // only rename it.
        String vendor = Build.BRAND;
        ScanResult result = new ScanResult(ipAddress, macAddress, vendor, context.getResources().getString(R.string.wifi_spy_detect_my_device), DeviceType.SELF);
        results.put(ipAddress, result);
        notifyDevice(result);
    }

    private void pollRange(long localIp, long rangeStart, long rangeEnd) {
        DebugLog.log("DeviceDiscovery","pollingDiscovery");
        // The running check is made for each address, so stop takes effect after at most one
        // probe per thread.
        for (long i = rangeStart; i <= rangeEnd && running; i++) {
            // 排除本机IP
            if (i != localIp) {
                String host = WifiNetInfo.longToIp(i);
                // A host counts as present if isReachable answers within 200 ms or, failing that,
                // one ping gets a reply; only then is it asked for a NetBIOS name.
                if (isReachable(host)) {
                    addOrUpdateDevice(host, "", false);
                    queryNetbios(host);
                } else {
                    if (pingReachable(host)) {
                        addOrUpdateDevice(host, "", false);
                        queryNetbios(host);
                    }
                }
            }
            // Runs for every address, the own one included, so processed reaches total once all
            // tasks finish without a stop.
            incrementScanned();
        }
    }

    private boolean isReachable(String host) {
        boolean result = false;
        try {
            if (InetAddress.getByName(host).isReachable(200)) {
                result = true;
            }
        } catch (UnknownHostException ignore) {

        } catch (IOException ignore) {

        }
        return result;
    }

    private boolean pingReachable(String host) {
        boolean result = false;
        try {
            // Sends one echo request with a one-second deadline, and exit status 0 means a reply
            // came back; errors and interrupts count as unreachable.
            Process p = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 1 " + host);
            result = p.waitFor() == 0 ? true : false;
        } catch (IOException ignore) {

        } catch (InterruptedException ignore) {

        }
        return result;
    }

    private void queryNetbios(String host) {

        // These set the NetBIOS retry count to 1 and the retry timeout to 100 ms for the whole
        // process, on every call.
        Config.setProperty("jcifs.netbios.retryCount", "1");
        Config.setProperty("jcifs.netbios.retryTimeout", "100");

        try {
            NbtAddress[] names = NbtAddress.getAllByAddress(host);
            if (names != null && names.length > 0) {
                // Only the first returned name is used, and without override, so it fills a blank
                // name but never replaces one.
                addOrUpdateDevice(host, names[0].getHostName(), false);
            }
        } catch (UnknownHostException ignore) {

        }
    }

    private void startMulticastDns(Context context, String ipAddress, long start,long end) {

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifi.createMulticastLock("LOCAL-DNS-DISCOVERY");
        // The lock is reference counted, so each acquire needs a matching release.
        // stopMulticastDns releases it, whether or not jmDns was set.
        multicastLock.setReferenceCounted(true);
        multicastLock.acquire();

        try {
            InetAddress inetAddress = InetAddress.getByName(ipAddress);
            // Binds to the local Wi-Fi address, and the listener is given the scan range so it can
            // drop hosts from other networks.
            jmDns = JmDNS.create(inetAddress);
            serviceListener = new ServiceListener(start, end);
            jmDns.addServiceTypeListener(serviceListener);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void stopMulticastDns() {

        if (jmDns != null) {
            if(serviceListener != null) {
                jmDns.removeServiceTypeListener(serviceListener);
                serviceListener = null;
            }
            try {
                jmDns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared so that the next scan starts a fresh mDNS session.
            jmDns = null;
        }

        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    /**
     * On first sighting, reads the MAC from the ARP table, looks up vendor and type, then stores
     * and reports the host. Later calls change only the name, and only when the new name is
     * non-empty and either no name is set or override is true (mDNS passes true, NetBIOS and the
     * probes pass false). Because the method is synchronized, the ARP read and the database query
     * run under the scanner's lock, one host at a time.
     */
    private synchronized void addOrUpdateDevice(String ip, String deviceName, boolean override) {
        ScanResult result = results.get(ip);
        if (result == null) {
            String mac = DeviceInfoHelper.getHardwareAddress(ip);
            String vendor = DeviceInfoHelper.getVendor(mac);
            DeviceType deviceType = DeviceInfoHelper.getDeviceType(vendor);
            result = new ScanResult(ip, mac, vendor, deviceName, deviceType);
            results.put(ip, result);
            notifyDevice(result);
        } else {
            if (!TextUtils.isEmpty(deviceName) && (TextUtils.isEmpty(result.getName()) || override)) {
                result.setDeviceName(deviceName);
                notifyDevice(result);
            }
        }
    }

    private synchronized void incrementScanned() {
        scannedCount++;
        notifyProgress();
    }

    private synchronized void notifyDevice(ScanResult result) {
        // Events that arrive after stop, or without a callback, are dropped.
        if(callback != null && running) {
            callback.onDeviceFound(result);
        }
    }

    private synchronized void notifyProgress() {
        if(callback != null && running) {
            callback.onProgress(totalCount, scannedCount);
        }
    }

    /**
     * Browses mDNS in three steps: serviceTypeAdded subscribes this listener to each advertised
     * type, serviceAdded asks for the details of each service, and serviceResolved records the
     * host.
     */
    public class ServiceListener implements javax.jmdns.ServiceListener, ServiceTypeListener {

        private long rangeStart;
        private long rangeEnd;

        public ServiceListener(long rangeStart, long rangeEnd) {
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }

        @Override
        public void serviceAdded(ServiceEvent event) {
            if(jmDns != null && event != null) {
                jmDns.requestServiceInfo(event.getType(), event.getName());
            }
        }

        @Override
        public void serviceRemoved(ServiceEvent event) {
        }

        @Override
        public void serviceResolved(ServiceEvent event) {
            if(event != null) {
                String ip = event.getInfo().getInetAddress().getHostAddress();
                long value = WifiNetInfo.ipToLong(ip);
                // Only hosts inside the swept range are kept, named with the service's name and
                // override true, so that name replaces a NetBIOS one.
                if(value >= rangeStart && value <= rangeEnd) {
                    addOrUpdateDevice(ip, event.getInfo().getName(), true);
                }
            }
        }

        @Override
        public void serviceTypeAdded(ServiceEvent event) {
            if(jmDns != null && event != null) {
                jmDns.addServiceListener(event.getType(), this);
            }
        }

        @Override
        public void subTypeForServiceTypeAdded(ServiceEvent event) {
        }
    }
}
