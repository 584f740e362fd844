package com.leo.wifi.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Maps Connection entities to rows of the CONNECTION table, keyed by the Long "_id" column.
 */
public class ConnectionDao extends AbstractDao<Connection, Long> {

    public static final String TABLENAME = "CONNECTION";

    /**
     * Properties of entity Connection.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeviceId = new Property(1, Long.class, "deviceId", false, "DEVICE_ID");
        public final static Property Ssid = new Property(2, String.class, "ssid", false, "SSID");
        public final static Property CreateAt = new Property(3, Long.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(4, Long.class, "updateAt", false, "UPDATE_AT");
    }


    public ConnectionDao(DaoConfig config) {
        super(config);
    }

    public ConnectionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CONNECTION\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DEVICE_ID\" INTEGER NOT NULL," + // 1: deviceId
                "\"SSID\" TEXT," + // 2: ssid
                "\"CREATE_AT\" INTEGER NOT NULL," + // 3: createAt
                "\"UPDATE_AT\" INTEGER NOT NULL);"); // 4: updateAt
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONNECTION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Connection entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getDeviceId());

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }
        stmt.bindLong(4, entity.getCreateAt());
        stmt.bindLong(5, entity.getUpdateAt());
    }

    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Connection readEntity(Cursor cursor, int offset) {
        Connection entity = new Connection(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // deviceId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ssid
            cursor.getLong(offset + 3), // createAt
            cursor.getLong(offset + 4) // updateAt
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Connection entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeviceId(cursor.getLong(offset + 1));
        entity.setSsid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateAt(cursor.getLong(offset + 3));
        entity.setUpdateAt(cursor.getLong(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Connection entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Connection entity) {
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
