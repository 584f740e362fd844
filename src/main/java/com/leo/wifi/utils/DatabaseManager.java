/*
 * Holds the one greenDAO session for the app's "wifimaster" database and hands out its DAOs.
 * getInstance builds the manager lazily with double-checked locking on a volatile field, and
 * rebuilds it whenever the application instance changes. The constructor opens the writable
 * database, creates the session and prepares a business query. Every getter then reads from that
 * shared session.
 */
package com.leo.wifi.utils;

import android.database.sqlite.SQLiteDatabase;

import com.leo.wifi.WMApplication;
import com.leo.wifi.dao.Business;
import com.leo.wifi.dao.BusinessDao;
import com.leo.wifi.dao.ConnectionDao;
import com.leo.wifi.dao.DaoMaster;
import com.leo.wifi.dao.DaoSession;
import com.leo.wifi.dao.DeviceDao;
import com.leo.wifi.dao.DeviceVendorDao;
import com.leo.wifi.dao.FeedbackDao;
import com.leo.wifi.dao.HotspotConnectionDao;
import com.leo.wifi.dao.WifiInfoDao;

import de.greenrobot.dao.query.Query;

/**
 * DB管理
 */
public class DatabaseManager {

    private static volatile DatabaseManager instance;

    private DaoSession session;

    private Query<Business> businessQuery;

    private WMApplication app;

    /** One per application (a new application, as each Robolectric test has, opens its own database). */
    public static DatabaseManager getInstance() {
        // The outer check avoids locking once a current instance exists. The inner check stops two
        // threads that both saw a stale instance from opening the database twice.
        if (instance == null || instance.app != WMApplication.getInstance()) {
            synchronized (DatabaseManager.class) {
                if (instance == null || instance.app != WMApplication.getInstance()) {
                    instance = new DatabaseManager();
                }
            }
        }

        return instance;
    }

    private DatabaseManager() {
        app = WMApplication.getInstance();
        DaoMaster.DevOpenHelper helper = new DatabaseOpenHelper(WMApplication.getInstance(),
                "wifimaster", null);
        // Opening the writable database here runs any create or upgrade step through
        // DatabaseOpenHelper before a DAO is used.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        session = daoMaster.newSession();
        // The query for businesses of type 0 is built once and kept for reuse.
        businessQuery = session.getBusinessDao().queryBuilder()
                .where(BusinessDao.Properties.Type.eq(0)).build();
    }

    public WifiInfoDao getWifiInfoDao() {
        return session.getWifiInfoDao();
    }

    public FeedbackDao getFeedbackDao() {
        return session.getFeedbackDao();
    }

    public HotspotConnectionDao getHotspotConnectionDao() {
        return session.getHotspotConnectionDao();
    }

    public DeviceDao getDeviceDao() {
        return session.getDeviceDao();
    }

    public ConnectionDao getConnectionDao() {
        return session.getConnectionDao();
    }

    public DeviceVendorDao getDeviceVendorDao() {
        return session.getDeviceVendorDao();
    }

    public DaoSession getDaoSession() {
        return session;
    }
}
