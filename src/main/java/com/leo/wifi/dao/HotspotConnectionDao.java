package com.leo.wifi.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps HotspotConnection entities to rows of the HOTSPOT_CONNECTION table, keyed by the Long "_id" column.
 */
public class HotspotConnectionDao extends AbstractDao<HotspotConnection, Long> {

    public static final String TABLENAME = "HOTSPOT_CONNECTION";

    /**
     * Properties of entity HotspotConnection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Bssid = new Property(1, String.class, "bssid", false, "BSSID");
        public final static Property Ssid = new Property(2, String.class, "ssid", false, "SSID");
        public final static Property Sec_level = new Property(3, Integer.class, "sec_level", false, "SEC_LEVEL");
        public final static Property OpenAt = new Property(4, Long.class, "openAt", false, "OPEN_AT");
        public final static Property CloseAt = new Property(5, Long.class, "closeAt", false, "CLOSE_AT");
        public final static Property Latitude = new Property(6, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(7, Double.class, "longitude", false, "LONGITUDE");
        public final static Property ConnectedNumber = new Property(8, Integer.class, "connectedNumber", false, "CONNECTED_NUMBER");
        public final static Property TrafficRx = new Property(9, Long.class, "trafficRx", false, "TRAFFIC_RX");
        public final static Property TrafficTx = new Property(10, Long.class, "trafficTx", false, "TRAFFIC_TX");
    }


    public HotspotConnectionDao(DaoConfig config) {
        super(config);
    }

    public HotspotConnectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"HOTSPOT_CONNECTION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BSSID\" TEXT," + // 1: bssid
                "\"SSID\" TEXT," + // 2: ssid
                "\"SEC_LEVEL\" INTEGER NOT NULL," + // 3: sec_level
                "\"OPEN_AT\" INTEGER NOT NULL," + // 4: openAt
                "\"CLOSE_AT\" INTEGER NOT NULL," + // 5: closeAt
                "\"LATITUDE\" REAL," + // 6: latitude
                "\"LONGITUDE\" REAL," + // 7: longitude
                "\"CONNECTED_NUMBER\" INTEGER NOT NULL," + // 8: connectedNumber
                "\"TRAFFIC_RX\" INTEGER NOT NULL," + // 9: trafficRx
                "\"TRAFFIC_TX\" INTEGER NOT NULL);"); // 10: trafficTx
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"HOTSPOT_CONNECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, HotspotConnection entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(2, bssid);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }
        stmt.bindLong(4, entity.getSec_level());
        stmt.bindLong(5, entity.getOpenAt());
        stmt.bindLong(6, entity.getCloseAt());

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(7, latitude);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(8, longitude);
        }
        stmt.bindLong(9, entity.getConnectedNumber());
        stmt.bindLong(10, entity.getTrafficRx());
        stmt.bindLong(11, entity.getTrafficTx());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public HotspotConnection readEntity(Cursor cursor, int offset) {
        HotspotConnection entity = new HotspotConnection(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bssid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ssid
            cursor.getInt(offset + 3), // sec_level
            cursor.getLong(offset + 4), // openAt
            cursor.getLong(offset + 5), // closeAt
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // latitude
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // longitude
            cursor.getInt(offset + 8), // connectedNumber
            cursor.getLong(offset + 9), // trafficRx
            cursor.getLong(offset + 10) // trafficTx
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, HotspotConnection entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBssid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSsid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSec_level(cursor.getInt(offset + 3));
        entity.setOpenAt(cursor.getLong(offset + 4));
        entity.setCloseAt(cursor.getLong(offset + 5));
        entity.setLatitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLongitude(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setConnectedNumber(cursor.getInt(offset + 8));
        entity.setTrafficRx(cursor.getLong(offset + 9));
        entity.setTrafficTx(cursor.getLong(offset + 10));
    }

    @Override
    protected Long updateKeyAfterInsert(HotspotConnection entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(HotspotConnection entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
