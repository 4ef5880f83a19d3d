/*
 * Maps AddressBean objects to rows of ADDRESS_BEAN and back for greenDAO. Properties gives each
 * field an ordinal; createTable lays out the columns in that order; bindValues writes a bean into
 * a statement at position ordinal + 1; readEntity reads column offset + ordinal from a cursor. The
 * key is the nullable Long CONSIGNEE_ADDR_ID, filled from the row id after an insert when it was
 * null, so a field change must be made in the same order in all these places.
 */
package com.fenbetor.egodrug.purchaser.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;

/**
 * DAO for table "ADDRESS_BEAN": the user's delivery addresses, keyed by the back end's address id.
 */
public class AddressBeanDao extends AbstractDao<AddressBean, Long> {

    public static final String TABLENAME = "ADDRESS_BEAN";

    /**
     * Properties of entity AddressBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks the primary key; ordinal 0 means bind position 1 and
         * cursor column offset + 0.
         */
        public final static Property ConsigneeAddrId = new Property(0, Long.class, "consigneeAddrId", true, "CONSIGNEE_ADDR_ID");
        public final static Property ConsigneeName = new Property(1, String.class, "consigneeName", false, "CONSIGNEE_NAME");
        public final static Property ConsigneePhone = new Property(2, String.class, "consigneePhone", false, "CONSIGNEE_PHONE");
        public final static Property ProvinceName = new Property(3, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property CityName = new Property(4, String.class, "cityName", false, "CITY_NAME");
        public final static Property DistrictName = new Property(5, String.class, "districtName", false, "DISTRICT_NAME");
        public final static Property StreetAddr = new Property(6, String.class, "streetAddr", false, "STREET_ADDR");
        public final static Property ComponentAddr = new Property(7, String.class, "componentAddr", false, "COMPONENT_ADDR");
        /**
         * Lat and Lng are primitive doubles, so their columns are REAL NOT NULL and have no null
         * path in binding or reading.
         */
        public final static Property Lat = new Property(8, double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(9, double.class, "lng", false, "LNG");
        /**
         * The default flag is kept as nullable text and the dispatch flag as a primitive int in an
         * INTEGER NOT NULL column; this DAO does not interpret either value.
         */
        public final static Property IsDefaultAddr = new Property(10, String.class, "isDefaultAddr", false, "IS_DEFAULT_ADDR");
        public final static Property IsMatchShopDispatching = new Property(11, int.class, "isMatchShopDispatching", false, "IS_MATCH_SHOP_DISPATCHING");
    }

    /**
     * Built by DaoSession from the DaoConfig that DaoMaster registers for this class.
     */
    public AddressBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false SQLite fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // INTEGER PRIMARY KEY makes CONSIGNEE_ADDR_ID SQLite's row id, so an insert with a null
        // key gets the next free id; only the primitive fields carry NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ADDRESS_BEAN\" (" + //
                "\"CONSIGNEE_ADDR_ID\" INTEGER PRIMARY KEY ," + //
                "\"CONSIGNEE_NAME\" TEXT ," + //
                "\"CONSIGNEE_PHONE\" TEXT ," + //
                "\"PROVINCE_NAME\" TEXT ," + //
                "\"CITY_NAME\" TEXT ," + //
                "\"DISTRICT_NAME\" TEXT ," + //
                "\"STREET_ADDR\" TEXT ," + //
                "\"COMPONENT_ADDR\" TEXT ," + //
                "\"LAT\" REAL NOT NULL ," + //
                "\"LNG\" REAL NOT NULL ," + //
                "\"IS_DEFAULT_ADDR\" TEXT ," + //
                "\"IS_MATCH_SHOP_DISPATCHING\" INTEGER NOT NULL);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AddressBean entity) {
        // Statements can be reused for several beans, so old bindings are cleared first; a null
        // field then stays unbound and is stored as NULL instead of the previous bean's value.
        stmt.clearBindings();

        // A null key is left unbound, which lets SQLite pick the row id that updateKeyAfterInsert
        // writes back into the bean.
        Long consigneeAddrId = entity.getConsigneeAddrId();
        if (consigneeAddrId != null) {
            stmt.bindLong(1, consigneeAddrId);
        }

        String consigneeName = entity.getConsigneeName();
        if (consigneeName != null) {
            stmt.bindString(2, consigneeName);
        }

        String consigneePhone = entity.getConsigneePhone();
        if (consigneePhone != null) {
            stmt.bindString(3, consigneePhone);
        }

        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(4, provinceName);
        }

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(5, cityName);
        }

        String districtName = entity.getDistrictName();
        if (districtName != null) {
            stmt.bindString(6, districtName);
        }

        String streetAddr = entity.getStreetAddr();
        if (streetAddr != null) {
            stmt.bindString(7, streetAddr);
        }

        String componentAddr = entity.getComponentAddr();
        if (componentAddr != null) {
            stmt.bindString(8, componentAddr);
        }
        // Primitive coordinates are always bound, with no null check, at positions 9 and 10
        // (ordinals 8 and 9).
        stmt.bindDouble(9, entity.getLat());
        stmt.bindDouble(10, entity.getLng());

        String isDefaultAddr = entity.getIsDefaultAddr();
        if (isDefaultAddr != null) {
            stmt.bindString(11, isDefaultAddr);
        }
        // The int is widened to long for bindLong at position 12, the last of the 12 properties.
        stmt.bindLong(12, entity.getIsMatchShopDispatching());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AddressBean entity) {
        // Wrapping the platform statement lets both overloads share one binding routine.
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column is read, with no bean built; offset is where this table's columns
        // start in the row, for example 0 for a plain query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AddressBean readEntity(Cursor cursor, int offset) {
        AddressBean entity = new AddressBean();
        // Creates an empty bean and fills it through the setter variant below, so both reading
        // paths stay identical.
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AddressBean entity, int offset) {
        // Each object column maps an SQL NULL to Java null via isNull before reading; cursor
        // column is offset + ordinal.
        entity.setConsigneeAddrId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setConsigneeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setConsigneePhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setProvinceName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCityName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDistrictName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStreetAddr(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setComponentAddr(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // Primitive columns are read directly; the NOT NULL constraint on LAT, LNG and
        // IS_MATCH_SHOP_DISPATCHING is what gives them a value to read.
        entity.setLat(cursor.getDouble(offset + 8));
        entity.setLng(cursor.getDouble(offset + 9));
        entity.setIsDefaultAddr(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsMatchShopDispatching(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(AddressBean entity, long rowId) {
        // The row id returned by the insert is stored as the bean's key so later update or delete
        // calls can find its row.
        entity.setConsigneeAddrId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AddressBean entity) {
        // Returns null for a null bean instead of throwing.
        if (entity != null) {
            return entity.getConsigneeAddrId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AddressBean entity) {
        // True once the bean holds an id, whether set by the caller or by updateKeyAfterInsert.
        return entity.getConsigneeAddrId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows from beans and fill existing beans from the
        // cursor.
        return true;
    }

}
