/*
 * Maps WifiInfo objects to rows of the WIFI_INFO SQLite table and back, through the greenDAO
 * AbstractDao base class, which calls the overridden hooks here when it inserts, loads or updates.
 * The class keeps one column order in several places: the Properties ordinals, the CREATE TABLE
 * column list, the 1-based bind slots in bindValues and the cursor offsets in both readEntity
 * methods. Nullable wrapper fields turn into SQL NULL and back, and Boolean fields are stored as
 * INTEGER 1 or 0. The Long id is the row key, and it is filled in from the SQLite row id after an
 * insert.
 */
package com.leo.wifi.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The key type is Long, so the key can be null: a WifiInfo without an id has not yet been given a
 * row id.
 */
public class WifiInfoDao extends AbstractDao<WifiInfo, Long> {

    /**
     * Table name as written in the SQL strings of createTable and dropTable; a rename must change
     * those strings too.
     */
    public static final String TABLENAME = "WIFI_INFO";

    /**
     * Properties of entity WifiInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. Ordinal N is read at cursor offset + N and bound at statement index N + 1, so an
         * inserted or reordered column has to be changed in every mapping method.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Sid = new Property(1, String.class, "sid", false, "SID");
        public final static Property Ssid = new Property(2, String.class, "ssid", false, "SSID");
        public final static Property Bssid = new Property(3, String.class, "bssid", false, "BSSID");
        /**
         * Integer columns such as this one are bound with bindLong and read back with getInt, so
         * values outside the int range do not survive a round trip.
         */
        public final static Property Sec_level = new Property(4, Integer.class, "sec_level", false, "SEC_LEVEL");
        public final static Property Password = new Property(5, String.class, "password", false, "PASSWORD");
        public final static Property KeyMgmt = new Property(6, String.class, "keyMgmt", false, "KEY_MGMT");
        public final static Property Eap = new Property(7, String.class, "eap", false, "EAP");
        public final static Property Identity = new Property(8, String.class, "identity", false, "IDENTITY");
        public final static Property Other_settings = new Property(9, String.class, "other_settings", false, "OTHER_SETTINGS");
        public final static Property Capabilities = new Property(10, String.class, "capabilities", false, "CAPABILITIES");
        public final static Property Level = new Property(11, Integer.class, "level", false, "LEVEL");
        public final static Property Frequency = new Property(12, Integer.class, "frequency", false, "FREQUENCY");
        public final static Property Latitude = new Property(13, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(14, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Accuracy = new Property(15, Double.class, "accuracy", false, "ACCURACY");
        /**
         * Boolean properties are stored in INTEGER columns as 1 for true and 0 for false; see
         * bindValues and readEntity.
         */
        public final static Property Sharedable = new Property(16, Boolean.class, "sharedable", false, "SHAREDABLE");
        public final static Property Connetable = new Property(17, Boolean.class, "connetable", false, "CONNETABLE");
        public final static Property Try_time = new Property(18, String.class, "try_time", false, "TRY_TIME");
        public final static Property Is_changed = new Property(19, Boolean.class, "is_changed", false, "IS_CHANGED");
        public final static Property Network_id = new Property(20, Integer.class, "network_id", false, "NETWORK_ID");
        public final static Property Is_enable = new Property(21, Boolean.class, "is_enable", false, "IS_ENABLE");
        public final static Property Connect_conunt = new Property(22, Integer.class, "connect_conunt", false, "CONNECT_CONUNT");
        public final static Property Is_shield = new Property(23, Boolean.class, "is_shield", false, "IS_SHIELD");
        public final static Property Connect_from_dig = new Property(24, Boolean.class, "connect_from_dig", false, "CONNECT_FROM_DIG");
        public final static Property Is_hotspot = new Property(25, Boolean.class, "is_hotspot", false, "IS_HOTSPOT");
        public final static Property Normal_icon_url = new Property(26, String.class, "normal_icon_url", false, "NORMAL_ICON_URL");
        public final static Property Small_icon_url = new Property(27, String.class, "small_icon_url", false, "SMALL_ICON_URL");
    }


    /**
     * Builds the DAO without a session; the base class then has no DaoSession to hand to entities.
     */
    public WifiInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the one-argument constructor, but passes the owning DaoSession to the base class.
     */
    public WifiInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is false the plain CREATE TABLE makes SQLite raise an error if
        // WIFI_INFO already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must follow the Properties ordinals, because readEntity reads by
        // position and not by name; the trailing comments give each ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"WIFI_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SID\" TEXT," + // 1: sid
                "\"SSID\" TEXT," + // 2: ssid
                "\"BSSID\" TEXT," + // 3: bssid
                "\"SEC_LEVEL\" INTEGER," + // 4: sec_level
                "\"PASSWORD\" TEXT," + // 5: password
                "\"KEY_MGMT\" TEXT," + // 6: keyMgmt
                "\"EAP\" TEXT," + // 7: eap
                "\"IDENTITY\" TEXT," + // 8: identity
                "\"OTHER_SETTINGS\" TEXT," + // 9: other_settings
                "\"CAPABILITIES\" TEXT," + // 10: capabilities
                "\"LEVEL\" INTEGER," + // 11: level
                "\"FREQUENCY\" INTEGER," + // 12: frequency
                "\"LATITUDE\" REAL," + // 13: latitude
                "\"LONGITUDE\" REAL," + // 14: longitude
                "\"ACCURACY\" REAL," + // 15: accuracy
                "\"SHAREDABLE\" INTEGER," + // 16: sharedable
                "\"CONNETABLE\" INTEGER," + // 17: connetable
                "\"TRY_TIME\" TEXT," + // 18: try_time
                "\"IS_CHANGED\" INTEGER," + // 19: is_changed
                "\"NETWORK_ID\" INTEGER," + // 20: network_id
                "\"IS_ENABLE\" INTEGER," + // 21: is_enable
                "\"CONNECT_CONUNT\" INTEGER," + // 22: connect_conunt
                "\"IS_SHIELD\" INTEGER," + // 23: is_shield
                "\"CONNECT_FROM_DIG\" INTEGER," + // 24: connect_from_dig
                "\"IS_HOTSPOT\" INTEGER," + // 25: is_hotspot
                "\"NORMAL_ICON_URL\" TEXT," + // 26: normal_icon_url
                "\"SMALL_ICON_URL\" TEXT);"); // 27: small_icon_url
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, SQLite raises an error if the table is missing; with true, dropping
        // an absent table does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIFI_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, WifiInfo entity) {
        // Clearing first sets every slot back to NULL, so a field that is null on this entity is
        // stored as NULL. Without it, a slot skipped below would keep whatever value an earlier
        // bind had left in this statement.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, and since _id is INTEGER PRIMARY KEY SQLite then picks a
        // new row id; updateKeyAfterInsert copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // String fields use bindString at ordinal + 1; for example sid, ordinal 1, goes to slot 2.
        String sid = entity.getSid();
        if (sid != null) {
            stmt.bindString(2, sid);
        }

        String ssid = entity.getSsid();
        if (ssid != null) {
            stmt.bindString(3, ssid);
        }

        String bssid = entity.getBssid();
        if (bssid != null) {
            stmt.bindString(4, bssid);
        }

        Integer sec_level = entity.getSec_level();
        if (sec_level != null) {
            // The Integer is unboxed and widened to long; SQLite stores it in the INTEGER column
            // SEC_LEVEL.
            stmt.bindLong(5, sec_level);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(6, password);
        }

        String keyMgmt = entity.getKeyMgmt();
        if (keyMgmt != null) {
            stmt.bindString(7, keyMgmt);
        }

        String eap = entity.getEap();
        if (eap != null) {
            stmt.bindString(8, eap);
        }

        String identity = entity.getIdentity();
        if (identity != null) {
            stmt.bindString(9, identity);
        }

        String other_settings = entity.getOther_settings();
        if (other_settings != null) {
            stmt.bindString(10, other_settings);
        }

        String capabilities = entity.getCapabilities();
        if (capabilities != null) {
            stmt.bindString(11, capabilities);
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(12, level);
        }

        Integer frequency = entity.getFrequency();
        if (frequency != null) {
            stmt.bindLong(13, frequency);
        }

        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Double fields are bound with bindDouble into REAL columns; latitude, ordinal 13,
            // lands in slot 14.
            stmt.bindDouble(14, latitude);
        }

        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(15, longitude);
        }

        Double accuracy = entity.getAccuracy();
        if (accuracy != null) {
            stmt.bindDouble(16, accuracy);
        }

        Boolean sharedable = entity.getSharedable();
        if (sharedable != null) {
            // True is written as 1 and false as 0; a null Boolean stays unbound and therefore
            // NULL, so the column holds three states.
            stmt.bindLong(17, sharedable ? 1L: 0L);
        }

        Boolean connetable = entity.getConnetable();
        if (connetable != null) {
            stmt.bindLong(18, connetable ? 1L: 0L);
        }

        String try_time = entity.getTry_time();
        if (try_time != null) {
            // try_time is stored as plain TEXT with no parsing or format check.
            stmt.bindString(19, try_time);
        }

        Boolean is_changed = entity.getIs_changed();
        if (is_changed != null) {
            stmt.bindLong(20, is_changed ? 1L: 0L);
        }

        Integer network_id = entity.getNetwork_id();
        if (network_id != null) {
            stmt.bindLong(21, network_id);
        }

        Boolean is_enable = entity.getIs_enable();
        if (is_enable != null) {
            stmt.bindLong(22, is_enable ? 1L: 0L);
        }

        Integer connect_conunt = entity.getConnect_conunt();
        if (connect_conunt != null) {
            stmt.bindLong(23, connect_conunt);
        }

        Boolean is_shield = entity.getIs_shield();
        if (is_shield != null) {
            stmt.bindLong(24, is_shield ? 1L: 0L);
        }

        Boolean connect_from_dig = entity.getConnect_from_dig();
        if (connect_from_dig != null) {
            stmt.bindLong(25, connect_from_dig ? 1L: 0L);
        }

        Boolean is_hotspot = entity.getIs_hotspot();
        if (is_hotspot != null) {
            stmt.bindLong(26, is_hotspot ? 1L: 0L);
        }

        String normal_icon_url = entity.getNormal_icon_url();
        if (normal_icon_url != null) {
            stmt.bindString(27, normal_icon_url);
        }

        String small_icon_url = entity.getSmall_icon_url();
        if (small_icon_url != null) {
            // Slot 28 is the last one, matching ordinal 27 and the 28 columns of createTable; the
            // INSERT statement must list columns in the same order.
            stmt.bindString(28, small_icon_url);
        }
    }

    /**
     * Reads only the primary key, which sits at the first column of this entity's block; offset
     * lets the block start later in a wider cursor row.
     */
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new WifiInfo from 28 consecutive cursor columns starting at offset, passed as
     * constructor arguments in ordinal order; for example, with offset 5 the id comes from column
     * 5 and small_icon_url from column 32. Each column is checked with isNull first so that SQL
     * NULL becomes a null wrapper and not 0 or false. Boolean columns are read with getShort and
     * compared to 0, so any nonzero stored value, not only 1, reads as true.
     */
    @Override
    public WifiInfo readEntity(Cursor cursor, int offset) {
        WifiInfo entity = new WifiInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // sid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ssid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bssid
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // sec_level
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // password
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // keyMgmt
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // eap
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // identity
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // other_settings
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // capabilities
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // level
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // frequency
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // latitude
            cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14), // longitude
            cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15), // accuracy
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // sharedable
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // connetable
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // try_time
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // is_changed
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // network_id
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // is_enable
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // connect_conunt
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // is_shield
            cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0, // connect_from_dig
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // is_hotspot
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // normal_icon_url
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // small_icon_url
        );
        // The new entity is handed back to the base class, which may then cache it by its key.
        return entity;
    }

    /**
     * Refreshes an existing WifiInfo in place with the same column mapping as the
     * constructor-based readEntity. Every field is overwritten, including with null where the
     * column is NULL, so values set on the object and not yet saved are lost.
     */
    @Override
    public void readEntity(Cursor cursor, WifiInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSsid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBssid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSec_level(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPassword(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setKeyMgmt(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEap(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIdentity(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOther_settings(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCapabilities(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLevel(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setFrequency(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLatitude(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setLongitude(cursor.isNull(offset + 14) ? null : cursor.getDouble(offset + 14));
        entity.setAccuracy(cursor.isNull(offset + 15) ? null : cursor.getDouble(offset + 15));
        // getShort(...) != 0 gives true for 1, false for 0, and null only when isNull is true.
        entity.setSharedable(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setConnetable(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setTry_time(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIs_changed(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setNetwork_id(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setIs_enable(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setConnect_conunt(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setIs_shield(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setConnect_from_dig(cursor.isNull(offset + 24) ? null : cursor.getShort(offset + 24) != 0);
        entity.setIs_hotspot(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setNormal_icon_url(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setSmall_icon_url(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
    }

    /**
     * Called after an insert with the row id SQLite assigned; setting it on the entity lets later
     * updates and deletes find the row through getKey.
     */
    @Override
    protected Long updateKeyAfterInsert(WifiInfo entity, long rowId) {
        // The entity's id is replaced even if it was set before the insert; with an explicit id
        // SQLite returns that same id as the row id.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns the id the base class uses to look up, update or delete the row; a null result means
     * the entity has no row key yet.
     */
    @Override
    public Long getKey(WifiInfo entity) {
        // A null entity gives a null key and does not throw.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true tells the base class that stored WifiInfo objects may be updated in place, so
     * update and refresh are allowed on them.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
