package com.leo.wifi.dao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The session of the DaoMaster's database: one DAO per entity, sharing its identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig wifiInfoDaoConfig;
    private final DaoConfig businessDaoConfig;
    private final DaoConfig deviceVendorDaoConfig;
    private final DaoConfig deviceDaoConfig;
    private final DaoConfig connectionDaoConfig;
    private final DaoConfig feedbackDaoConfig;
    private final DaoConfig hotspotConnectionDaoConfig;

    private final WifiInfoDao wifiInfoDao;
    private final BusinessDao businessDao;
    private final DeviceVendorDao deviceVendorDao;
    private final DeviceDao deviceDao;
    private final ConnectionDao connectionDao;
    private final FeedbackDao feedbackDao;
    private final HotspotConnectionDao hotspotConnectionDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        wifiInfoDaoConfig = daoConfigMap.get(WifiInfoDao.class).clone();
        wifiInfoDaoConfig.initIdentityScope(type);

        businessDaoConfig = daoConfigMap.get(BusinessDao.class).clone();
        businessDaoConfig.initIdentityScope(type);

        deviceVendorDaoConfig = daoConfigMap.get(DeviceVendorDao.class).clone();
        deviceVendorDaoConfig.initIdentityScope(type);

        deviceDaoConfig = daoConfigMap.get(DeviceDao.class).clone();
        deviceDaoConfig.initIdentityScope(type);

        connectionDaoConfig = daoConfigMap.get(ConnectionDao.class).clone();
        connectionDaoConfig.initIdentityScope(type);

        feedbackDaoConfig = daoConfigMap.get(FeedbackDao.class).clone();
        feedbackDaoConfig.initIdentityScope(type);

        hotspotConnectionDaoConfig = daoConfigMap.get(HotspotConnectionDao.class).clone();
        hotspotConnectionDaoConfig.initIdentityScope(type);
        wifiInfoDao = new WifiInfoDao(wifiInfoDaoConfig, this);
        businessDao = new BusinessDao(businessDaoConfig, this);
        deviceVendorDao = new DeviceVendorDao(deviceVendorDaoConfig, this);
        deviceDao = new DeviceDao(deviceDaoConfig, this);
        connectionDao = new ConnectionDao(connectionDaoConfig, this);
        feedbackDao = new FeedbackDao(feedbackDaoConfig, this);
        hotspotConnectionDao = new HotspotConnectionDao(hotspotConnectionDaoConfig, this);

        registerDao(WifiInfo.class, wifiInfoDao);
        registerDao(Business.class, businessDao);
        registerDao(DeviceVendor.class, deviceVendorDao);
        registerDao(Device.class, deviceDao);
        registerDao(Connection.class, connectionDao);
        registerDao(Feedback.class, feedbackDao);
        registerDao(HotspotConnection.class, hotspotConnectionDao);
    }

    public void clear() {
        wifiInfoDaoConfig.getIdentityScope().clear();
        businessDaoConfig.getIdentityScope().clear();
        deviceVendorDaoConfig.getIdentityScope().clear();
        deviceDaoConfig.getIdentityScope().clear();
        connectionDaoConfig.getIdentityScope().clear();
        feedbackDaoConfig.getIdentityScope().clear();
        hotspotConnectionDaoConfig.getIdentityScope().clear();
    }

    public WifiInfoDao getWifiInfoDao() {
        return wifiInfoDao;
    }

    public BusinessDao getBusinessDao() {
        return businessDao;
    }

    public DeviceVendorDao getDeviceVendorDao() {
        return deviceVendorDao;
    }

    public DeviceDao getDeviceDao() {
        return deviceDao;
    }

    public ConnectionDao getConnectionDao() {
        return connectionDao;
    }

    public FeedbackDao getFeedbackDao() {
        return feedbackDao;
    }

    public HotspotConnectionDao getHotspotConnectionDao() {
        return hotspotConnectionDao;
    }

}
