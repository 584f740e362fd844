/*
 * Tracks the devices found on the current Wi‑Fi network and keeps their database records in step.
 * A connection-change listener starts a scan a second after connecting and stops it on disconnect.
 * startScan moves the current device map into a cache and clears it, and results posted to the
 * work handler rebuild it from the cache, the database or new inserts. Familiar state and
 * description edits collect in pendingUpdates and are written together by saveRunnable, 2 s after
 * the last edit. Listeners hear of each found device and of scan progress.
 */
package com.leo.wifi.ui.devicedetect;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.leo.wifi.R;
import com.leo.wifi.dao.Connection;
import com.leo.wifi.dao.ConnectionDao;
import com.leo.wifi.dao.Device;
import com.leo.wifi.dao.DeviceDao;
import com.leo.wifi.discovery.DeviceType;
import com.leo.wifi.discovery.ScanResult;
import com.leo.wifi.discovery.WifiScanner;
import com.leo.wifi.toolbox.AppExecutor;
import com.leo.wifi.toolbox.debug.DebugLog;
import com.leo.wifi.utils.ConnectionManager;
import com.leo.wifi.utils.DatabaseManager;
import com.leo.wifi.wificonsole.WifiController;
import com.leo.wifi.wificonsole.WifiUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceDetectManager {

    private static final String TAG = "DeviceDetectManager";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DeviceDetectManager instance;

    private List<DetectListener> listeners;

    /**
     * Devices of the current scan keyed by MAC; a LinkedHashMap, so getDevices returns them in
     * discovery order. Guarded by synchronizing on the map itself.
     */
    private Map<String, DeviceInfo> devices;
    /**
     * Snapshot of the previous scan's devices, used in onScanResult to reuse known entries without
     * querying the database.
     */
    private Map<String, DeviceInfo> cachedDevices;

    private Handler handler;

    private DeviceDao deviceDao;
    private ConnectionDao connectionDao;

    /**
     * Edited Device records keyed by MAC, so repeated edits of one device keep a single entry
     * until saveRunnable writes them.
     */
    private Map<String, Device> pendingUpdates;
    private List<String> pendingRemoveKeys;

    private WifiScanner wifiScanner;

    private static final int STATE_PENDING = 1;
    private static final int STATE_SCANNING = 2;
    private static final int STATE_IDLE = 3;

    /**
     * One of STATE_PENDING, STATE_SCANNING or STATE_IDLE; only STATE_SCANNING makes startScan
     * return early.
     */
    private int state;
    private long lastScanTime;
    /**
     * Unquoted SSID captured when a scan starts; used to find or create the Connection rows of
     * that network.
     */
    private String ssid;
    private Context appContext;
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    private Runnable startScanRunnable = new Runnable() {
        @Override
        public void run() {
            startScan();
        }
    };

    /**
     * Runs on the work handler: writes every pending Device in one transaction, then removes the
     * saved MACs from pendingUpdates on the main thread.
     */
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            if (pendingUpdates != null && pendingUpdates.size() > 0) {
                deviceDao.updateInTx(pendingUpdates.values());
                pendingRemoveKeys.clear();
                pendingRemoveKeys.addAll(pendingUpdates.keySet());
                AppExecutor.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingRemoveKeys.size() > 0) {
                            for (String key : pendingRemoveKeys) {
                                pendingUpdates.remove(key);
                            }
                        }
                    }
                });
            }
        }
    };

    public static DeviceDetectManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceDetectManager.class) {
                if (instance == null) {
                    instance = new DeviceDetectManager(context);
                }
            }
        }

        return instance;
    }

    private DeviceDetectManager(Context context) {
        // Keeps the application context so the singleton does not hold on to an Activity.
        appContext = context.getApplicationContext();
        devices = new LinkedHashMap<>();
        cachedDevices = new HashMap<>();
        handler = AppExecutor.getWorkHandler();
        deviceDao = DatabaseManager.getInstance().getDeviceDao();
        connectionDao = DatabaseManager.getInstance().getConnectionDao();

        pendingUpdates = new HashMap<>();
        pendingRemoveKeys = new LinkedList<>();

        wifiScanner = new WifiScanner();

        state = STATE_IDLE;

        ConnectionManager.getInstance().addListener(connectionListener);
    }

    /**
     * Returns a new list, so callers can iterate without the lock; the DeviceInfo objects inside
     * are the same ones the manager updates.
     */
    public List<DeviceInfo> getDevices() {
        List<DeviceInfo> devs = new LinkedList<>();
        synchronized (devices) {
            devs.addAll(devices.values());
        }
        return devs;
    }

    public DeviceInfo getDevice(String mac) {
        synchronized (devices) {
            return devices.get(mac);
        }
    }

    /**
     * Does nothing while scanning, without a Wi‑Fi connection, or when no SSID is reported.
     */
    public void startScan() {
        if (isScanning()) {
            return;
        }

        if (!ConnectionManager.getInstance().isWifiConnected()) {
            return;
        }

        WifiInfo wifiInfo = WifiController.getInstance().getWifiManager().getConnectionInfo();
        if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
            return;
        }

        state = STATE_SCANNING;
        ssid = WifiUtils.unquoteSsid(wifiInfo.getSSID());

        // Cancels a stop still scheduled from the previous scan's end, so it cannot cut this scan
        // short.
        handler.removeCallbacks(stopScanRunnable);
        lastScanTime = System.currentTimeMillis();

        // Moves the old results into cachedDevices and empties devices, so each scan lists only
        // devices seen again while old entries can still be reused.
        synchronized (devices) {
            cachedDevices.clear();
            cachedDevices.putAll(devices);
            devices.clear();
        }

        // The scan runs on an executor; found devices are posted to the work handler so
        // onScanResult and its database work run there, while progress is reported straight from
        // the scanner's thread.
        AppExecutor.execute(new Runnable() {
            @Override
            public void run() {
                wifiScanner.scan(appContext, new WifiScanner.ScanCallback() {
                    @Override
                    public void onDeviceFound(final ScanResult result) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onScanResult(result);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int done, int size) {
                        onScanProgress(done, size);
                    }
                });
            }
        });
    }

    public boolean isScanning() {
        return state == STATE_SCANNING;
    }

    public boolean isPending() {
        return state == STATE_PENDING;
    }

    public long getLastScanTime() {
        return lastScanTime;
    }

    /**
     * Debounced save: each change resets the 2 s timer, so tapping familiar then unfamiliar within
     * 2 s ends in one write holding state 2. Unknown MACs are only logged.
     */
    public void changeDeviceState(String mac, int familiarState) {
        DeviceInfo info;
        synchronized (devices) {
            info = devices.get(mac);
        }
        if (info != null) {
            if (info.device.getState().intValue() != familiarState) {
                info.device.setState(familiarState);
                pendingUpdates.put(mac, info.device);
                handler.removeCallbacks(saveRunnable);
                handler.postDelayed(saveRunnable, 2000);
            }
        } else {
            DebugLog.error(TAG, "changeDeviceState device not found!!! mac=" + mac);
        }
    }

    public String getSsid() {
        return ssid;
    }

    /**
     * Same debounced save as changeDeviceState, for the user's description; an equal description
     * is not written again.
     */
    public void changeDeviceDesc(String mac, String desc) {
        DeviceInfo info;
        synchronized (devices) {
            info = devices.get(mac);
        }
        if (info != null) {
            if (!TextUtils.equals(info.device.getDesc(), desc)) {
                info.device.setDesc(desc);
                pendingUpdates.put(mac, info.device);
                handler.removeCallbacks(saveRunnable);
                handler.postDelayed(saveRunnable, 2000);
            }
        } else {
            DebugLog.error(TAG, "changeDeviceState device not found!!! mac=" + mac);
        }
    }

    private ConnectionManager.ConnectionListener connectionListener = new ConnectionManager.ConnectionListener() {
        @Override
        public void onConnectionChanged(int state, WifiInfo wifiInfo) {
            DebugLog.debug(TAG, "onConnectionStatusChanged " + state);
            switch (state) {
                // connected
                case 1002:
                    // Pending is not scanning, so the delayed startScan still runs; removing the
                    // callback first keeps quick reconnects from queuing several scans.
                    DeviceDetectManager.this.state = STATE_PENDING;
                    handler.removeCallbacks(startScanRunnable);
                    handler.postDelayed(startScanRunnable, 1 * 1000);
                    break;

                // disconnected
                case 1003:
                    DeviceDetectManager.this.state = STATE_IDLE;
                    handler.removeCallbacks(stopScanRunnable);
                    handler.post(stopScanRunnable);
                    break;
            }

        }

        @Override
        public void onWifiStateChanged(int state) {

        }

        @Override
        public void onWifiApStateChanged(int state) {

        }
    };

    private void onScanProgress(int done, int size) {
        notifyScanProgress(done, size);
        // When every target is done, the manager goes idle and the scanner is told to stop 10 s
        // later.
        if (done == size) {
            state = STATE_IDLE;
            handler.removeCallbacks(stopScanRunnable);
            handler.postDelayed(stopScanRunnable, 10 * 1000);
        }
    }

    private void onScanResult(ScanResult sr) {
        // An all-zero MAC is dropped unless the result is this device itself.
        if (!TextUtils.equals("00:00:00:00:00:00", sr.getMac()) || sr.getType() == DeviceType.SELF) {
            long time = System.currentTimeMillis();
            DeviceInfo info;
            synchronized (devices) {
                info = devices.get(sr.getMac());
            }
            // Lookup order: current scan, then the previous scan's cache, then the database by
            // MAC, and finally a new record. The SELF entry skips every lookup and is rebuilt each
            // time.
            if (info == null || sr.getType() == DeviceType.SELF) {
                info = cachedDevices.get(sr.getMac());
                if (info == null || sr.getType() == DeviceType.SELF) {
                    if (sr.getType() != DeviceType.SELF) {
                        List<Device> ds = deviceDao.queryBuilder().where(DeviceDao.Properties.Mac.eq(sr.getMac())).list();
                        if (ds != null && ds.size() > 0) {
                            info = new DeviceInfo();
                            info.device = ds.get(0);
                            // A known device may not have been seen on this SSID before, so a
                            // Connection row is created for it when none is found.
                            List<Connection> cs = connectionDao.queryBuilder().where(ConnectionDao.Properties.DeviceId.eq(info.device.getId()), ConnectionDao.Properties.Ssid.eq(ssid)).list();
                            if (cs != null && cs.size() > 0) {
                                info.connection = cs.get(0);
                            } else {
                                DebugLog.error(TAG, "device info update error!!!");
                                info.connection = createConnection(info.device.getId(), time);
                            }
                            updateDevice(info, sr, time);
                        } else {
                            info = createDevice(sr, time);
                        }

                    } else {
                        // The SELF entry gets no Device or Connection record; it only carries what
                        // the scan reported.
                        info = new DeviceInfo();
                        info.type = sr.getType();
                        info.displayName = this.getDisplayName(sr.getName(), info.type);
                        info.ip = sr.getIp();
                        info.vendor = sr.getVendor();
                        info.iconRes = getIconRes(info.type);
                    }
                } else {
                    updateDevice(info, sr, time);
                }
            } else {
                updateDevice(info, sr, time);
            }
            // Put back even when found in devices, so a repeat result for the same MAC replaces
            // the entry without changing its place in the order.
            synchronized (devices) {
                devices.put(sr.getMac(), info);
            }
            notifyDevicesChanged();
        }
    }

    /**
     * Writes the name to the database only when the scan reports a non-empty, different name; the
     * connection's update time is always refreshed, and a failed update is logged and ignored.
     */
    private void updateDevice(DeviceInfo info, ScanResult sr, long time) {
        if (isNameChanged(info, sr)) {
            info.device.setName(sr.getName());
            deviceDao.update(info.device);
        }
        info.connection.setUpdateAt(time);
        try {
            connectionDao.update(info.connection);
        } catch (Exception e) {
            DebugLog.debug(TAG,e.getMessage());
        }

        // The display fields always come from the latest scan result, not from the database.
        info.type = sr.getType();
        info.vendor = sr.getVendor();
        info.iconRes = getIconRes(info.type);
        info.ip = sr.getIp();
        info.displayName = getDisplayName(sr.getName(), info.type);
    }

    private Connection createConnection(long id, long time) {
        Connection connection = new Connection();
        connection.setSsid(ssid);
        connection.setCreateAt(time);
        connection.setDeviceId(id);
        connection.setUpdateAt(time);
        // insert returns the new row id, which is stored back on the object for later updates.
        connection.setId(connectionDao.insert(connection));
        return connection;
    }

    private DeviceInfo createDevice(ScanResult sr, long time) {
        DeviceInfo info = new DeviceInfo();
        info.device = new Device();
        // new devices start as unfamiliar
        info.device.setState(2);
        info.device.setMac(sr.getMac());
        info.device.setName(sr.getName());
        // The device is inserted first so its generated id can link the new Connection.
        info.device.setId(deviceDao.insert(info.device));

        info.connection = createConnection(info.device.getId(), time);

        info.type = sr.getType();
        info.vendor = sr.getVendor();
        info.iconRes = getIconRes(sr.getType());
        info.ip = sr.getIp();
        info.displayName = getDisplayName(sr.getName(), info.type);
        return info;
    }

    /**
     * A CopyOnWriteArrayList, created on first use, lets listeners add or remove themselves during
     * a callback without breaking the loops below.
     */
    public void addListener(DetectListener listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }
        listeners.add(listener);
    }

    public void removeListener(DetectListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Called once per found device; it informs each listener through onScanStarted.
     */
    private void notifyDevicesChanged() {
        if (listeners != null && listeners.size() > 0) {
            for (DetectListener listener : listeners) {
                listener.onScanStarted();
            }
        }
    }

    private void notifyScanProgress(int done, int size) {
        if (listeners != null && listeners.size() > 0) {
            for (DetectListener listener : listeners) {
                listener.onScanProgress(done, size);
            }
        }
    }

    private boolean isNameChanged(DeviceInfo info, ScanResult sr) {
        return !TextUtils.isEmpty(sr.getName()) && !TextUtils.equals(info.device.getName(), sr.getName());
    }

    /**
     * Every type not listed falls back to the unknown-device icon.
     */
    private int getIconRes(DeviceType type) {
        return type == DeviceType.SELF ? R.mipmap.ic_device_self :
                type == DeviceType.ROUTE ? R.mipmap.ic_device_route :
                        type == DeviceType.WINDOWS ? R.mipmap.ic_device_windows :
                                type == DeviceType.ANDROID ? R.mipmap.ic_device_android :
                                        type == DeviceType.APPLE ? R.mipmap.ic_device_apple :
                                                R.mipmap.ic_device_unknown;
    }

    /**
     * A non-empty scanned name is kept; an empty one is replaced by a localized label for the
     * device type, for example the Android label for an unnamed ANDROID device.
     */
    private String getDisplayName(String name, DeviceType type) {
        if (TextUtils.isEmpty(name)) {
            int strId = type == DeviceType.SELF ? R.string.wifi_spy_detect_my_device :
                    type == DeviceType.ROUTE ? R.string.wifi_spy_detect_route_device :
                            type == DeviceType.WINDOWS ? R.string.wifi_spy_detect_windows_device :
                                    type == DeviceType.ANDROID ? R.string.wifi_spy_detect_android_device :
                                            type == DeviceType.APPLE ? R.string.wifi_spy_detect_apple_device :
                                                    R.string.wifi_spy_detect_unknow_device;
            name = appContext.getString(strId);
        }
        return name;
    }

    public interface DetectListener {
        void onScanStarted();
        void onScanProgress(int count, int detected);
    }

    /**
     * Only tells the scanner to stop; state is left as it is.
     */
    private void stopScan() {
        if (wifiScanner != null) {
            wifiScanner.stop();
        }
    }
}
