/*
 * Persists ShopInfoBean objects as rows of a 36-column SQLite table for greenDAO's AbstractDao.
 * Properties, createTable, bindValues and both readEntity methods walk the same column order: the
 * property with ordinal n is column n+1 in createTable, bind slot n+1 and cursor column offset+n.
 * On insert the base class binds the entity, runs the statement and passes the new row id to
 * updateKeyAfterInsert. On reads it uses readKey for the identity and readEntity to build or
 * refresh the object, while getKey and hasKey expose the INDEX key to the base class.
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

import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

/**
 * DAO for table "SHOP_INFO_BEAN": the columns are the parameters of ShopInfoBean's full constructor, in its
 * order (isDecoction before isCusself and isAlldayopen).
 */
public class ShopInfoBeanDao extends AbstractDao<ShopInfoBean, Long> {

    /**
     * TABLENAME holds the bare table name, while the SQL in createTable writes the same name in
     * double quotes.
     */
    public static final String TABLENAME = "SHOP_INFO_BEAN";

    /**
     * Properties of entity ShopInfoBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Index is the primary key, a nullable Long so a new shop can be inserted before it has
         * one.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        /**
         * For example Shopid, ordinal 1, is the second column, binds at slot 2 and reads from
         * offset+1.
         */
        public final static Property Shopid = new Property(1, Long.class, "shopid", false, "SHOPID");
        public final static Property Userid = new Property(2, Long.class, "userid", false, "USERID");
        public final static Property ShopName = new Property(3, String.class, "shopName", false, "SHOP_NAME");
        public final static Property LogoImg = new Property(4, String.class, "logoImg", false, "LOGO_IMG");
        /**
         * Properties typed as int or double map to NOT NULL columns, while the Long and String
         * ones map to nullable columns.
         */
        public final static Property OpenStatus = new Property(5, int.class, "openStatus", false, "OPEN_STATUS");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
        public final static Property Lat = new Property(7, double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(8, double.class, "lng", false, "LNG");
        public final static Property Huanxinid = new Property(9, String.class, "huanxinid", false, "HUANXINID");
        public final static Property Pushid = new Property(10, String.class, "pushid", false, "PUSHID");
        public final static Property IsDelivery = new Property(11, int.class, "isDelivery", false, "IS_DELIVERY");
        public final static Property IsMedicareCard = new Property(12, int.class, "isMedicareCard", false, "IS_MEDICARE_CARD");
        public final static Property IsDecoction = new Property(13, int.class, "isDecoction", false, "IS_DECOCTION");
        public final static Property IsCusself = new Property(14, int.class, "isCusself", false, "IS_CUSSELF");
        public final static Property IsAlldayopen = new Property(15, int.class, "isAlldayopen", false, "IS_ALLDAYOPEN");
        public final static Property DecoctionCash = new Property(16, double.class, "decoctionCash", false, "DECOCTION_CASH");
        public final static Property Distance = new Property(17, int.class, "distance", false, "DISTANCE");
        public final static Property DeliveryFree = new Property(18, double.class, "deliveryFree", false, "DELIVERY_FREE");
        public final static Property DeliveryScopeName = new Property(19, String.class, "deliveryScopeName", false, "DELIVERY_SCOPE_NAME");
        public final static Property DeliveryScopeCode = new Property(20, String.class, "deliveryScopeCode", false, "DELIVERY_SCOPE_CODE");
        public final static Property ProvinceCode = new Property(21, String.class, "provinceCode", false, "PROVINCE_CODE");
        public final static Property ProvinceName = new Property(22, String.class, "provinceName", false, "PROVINCE_NAME");
        public final static Property CityCode = new Property(23, String.class, "cityCode", false, "CITY_CODE");
        public final static Property CityName = new Property(24, String.class, "cityName", false, "CITY_NAME");
        public final static Property DistrictCode = new Property(25, String.class, "districtCode", false, "DISTRICT_CODE");
        public final static Property DistrictName = new Property(26, String.class, "districtName", false, "DISTRICT_NAME");
        public final static Property StreetAddr = new Property(27, String.class, "streetAddr", false, "STREET_ADDR");
        public final static Property ComponentAddr = new Property(28, String.class, "componentAddr", false, "COMPONENT_ADDR");
        public final static Property SignboardImg = new Property(29, String.class, "signboardImg", false, "SIGNBOARD_IMG");
        public final static Property ServiceStartTime = new Property(30, String.class, "serviceStartTime", false, "SERVICE_START_TIME");
        public final static Property ServiceEndTime = new Property(31, String.class, "serviceEndTime", false, "SERVICE_END_TIME");
        public final static Property Notice = new Property(32, String.class, "notice", false, "NOTICE");
        public final static Property Promotion = new Property(33, String.class, "promotion", false, "PROMOTION");
        public final static Property IsOnlinePayment = new Property(34, int.class, "isOnlinePayment", false, "IS_ONLINE_PAYMENT");
        /**
         * Type has the last ordinal, 35, so the table has 36 columns and bindValues ends at slot
         * 36.
         */
        public final static Property Type = new Property(35, int.class, "type", false, "TYPE");
    }

    public ShopInfoBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS and leaves an
        // existing table untouched; with false, SQLite raises an error if the table is already
        // there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every name is wrapped in double quotes, which lets the key column be called INDEX even
        // though INDEX is an SQL keyword; INTEGER PRIMARY KEY makes that column the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOP_INFO_BEAN\" (" + //
                "\"INDEX\" INTEGER PRIMARY KEY ," + //
                "\"SHOPID\" INTEGER ," + //
                "\"USERID\" INTEGER ," + //
                "\"SHOP_NAME\" TEXT ," + //
                "\"LOGO_IMG\" TEXT ," + //
                "\"OPEN_STATUS\" INTEGER NOT NULL ," + //
                "\"ADDRESS\" TEXT ," + //
                "\"LAT\" REAL NOT NULL ," + //
                "\"LNG\" REAL NOT NULL ," + //
                "\"HUANXINID\" TEXT ," + //
                "\"PUSHID\" TEXT ," + //
                "\"IS_DELIVERY\" INTEGER NOT NULL ," + //
                "\"IS_MEDICARE_CARD\" INTEGER NOT NULL ," + //
                "\"IS_DECOCTION\" INTEGER NOT NULL ," + //
                "\"IS_CUSSELF\" INTEGER NOT NULL ," + //
                "\"IS_ALLDAYOPEN\" INTEGER NOT NULL ," + //
                "\"DECOCTION_CASH\" REAL NOT NULL ," + //
                "\"DISTANCE\" INTEGER NOT NULL ," + //
                "\"DELIVERY_FREE\" REAL NOT NULL ," + //
                "\"DELIVERY_SCOPE_NAME\" TEXT ," + //
                "\"DELIVERY_SCOPE_CODE\" TEXT ," + //
                "\"PROVINCE_CODE\" TEXT ," + //
                "\"PROVINCE_NAME\" TEXT ," + //
                "\"CITY_CODE\" TEXT ," + //
                "\"CITY_NAME\" TEXT ," + //
                "\"DISTRICT_CODE\" TEXT ," + //
                "\"DISTRICT_NAME\" TEXT ," + //
                "\"STREET_ADDR\" TEXT ," + //
                "\"COMPONENT_ADDR\" TEXT ," + //
                "\"SIGNBOARD_IMG\" TEXT ," + //
                "\"SERVICE_START_TIME\" TEXT ," + //
                "\"SERVICE_END_TIME\" TEXT ," + //
                "\"NOTICE\" TEXT ," + //
                "\"PROMOTION\" TEXT ," + //
                "\"IS_ONLINE_PAYMENT\" INTEGER NOT NULL ," + //
                "\"TYPE\" INTEGER NOT NULL);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ShopInfoBean entity) {
        // Nullable values are skipped rather than bound, so clearing first leaves their slots NULL
        // instead of holding a value bound for an earlier entity on the same statement.
        stmt.clearBindings();

        // A null index leaves slot 1 NULL, so SQLite assigns the next row id, which
        // updateKeyAfterInsert then copies back into the entity.
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        // Shopid and userid are nullable and, like every String below, are bound only when
        // present.
        Long shopid = entity.getShopid();
        if (shopid != null) {
            stmt.bindLong(2, shopid);
        }

        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(3, userid);
        }

        String shopName = entity.getShopName();
        if (shopName != null) {
            stmt.bindString(4, shopName);
        }

        String logoImg = entity.getLogoImg();
        if (logoImg != null) {
            stmt.bindString(5, logoImg);
        }
        // openStatus is a primitive int with no null to skip, so it is always bound, matching its
        // NOT NULL column.
        stmt.bindLong(6, entity.getOpenStatus());

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
        // Latitude and longitude go to the REAL columns at slots 8 and 9 as doubles, so neither is
        // ever NULL.
        stmt.bindDouble(8, entity.getLat());
        stmt.bindDouble(9, entity.getLng());

        // huanxinid and pushid are optional strings that are stored and read back unchanged.
        String huanxinid = entity.getHuanxinid();
        if (huanxinid != null) {
            stmt.bindString(10, huanxinid);
        }

        String pushid = entity.getPushid();
        if (pushid != null) {
            stmt.bindString(11, pushid);
        }
        // Slots 12 to 19 hold only primitive values, bound without null checks in ordinal order 11
        // to 18: five int flags, decoctionCash, distance and deliveryFree.
        stmt.bindLong(12, entity.getIsDelivery());
        stmt.bindLong(13, entity.getIsMedicareCard());
        stmt.bindLong(14, entity.getIsDecoction());
        stmt.bindLong(15, entity.getIsCusself());
        stmt.bindLong(16, entity.getIsAlldayopen());
        stmt.bindDouble(17, entity.getDecoctionCash());
        // distance is an int that bindLong widens to long, and both readEntity methods narrow it
        // back with getInt.
        stmt.bindLong(18, entity.getDistance());
        stmt.bindDouble(19, entity.getDeliveryFree());

        // From slot 20 to slot 34 every value is a nullable String, each skipped when null so its
        // column stays NULL.
        String deliveryScopeName = entity.getDeliveryScopeName();
        if (deliveryScopeName != null) {
            stmt.bindString(20, deliveryScopeName);
        }

        String deliveryScopeCode = entity.getDeliveryScopeCode();
        if (deliveryScopeCode != null) {
            stmt.bindString(21, deliveryScopeCode);
        }

        // Each location code and its name sit in separate columns, written and read independently,
        // so a code can be stored without its name.
        String provinceCode = entity.getProvinceCode();
        if (provinceCode != null) {
            stmt.bindString(22, provinceCode);
        }

        String provinceName = entity.getProvinceName();
        if (provinceName != null) {
            stmt.bindString(23, provinceName);
        }

        String cityCode = entity.getCityCode();
        if (cityCode != null) {
            stmt.bindString(24, cityCode);
        }

        String cityName = entity.getCityName();
        if (cityName != null) {
            stmt.bindString(25, cityName);
        }

        String districtCode = entity.getDistrictCode();
        if (districtCode != null) {
            stmt.bindString(26, districtCode);
        }

        String districtName = entity.getDistrictName();
        if (districtName != null) {
            stmt.bindString(27, districtName);
        }

        String streetAddr = entity.getStreetAddr();
        if (streetAddr != null) {
            stmt.bindString(28, streetAddr);
        }

        String componentAddr = entity.getComponentAddr();
        if (componentAddr != null) {
            stmt.bindString(29, componentAddr);
        }

        String signboardImg = entity.getSignboardImg();
        if (signboardImg != null) {
            stmt.bindString(30, signboardImg);
        }

        // Service start and end times are stored as text just as the entity holds them, and
        // nothing here parses or checks their format.
        String serviceStartTime = entity.getServiceStartTime();
        if (serviceStartTime != null) {
            stmt.bindString(31, serviceStartTime);
        }

        String serviceEndTime = entity.getServiceEndTime();
        if (serviceEndTime != null) {
            stmt.bindString(32, serviceEndTime);
        }

        String notice = entity.getNotice();
        if (notice != null) {
            stmt.bindString(33, notice);
        }

        String promotion = entity.getPromotion();
        if (promotion != null) {
            stmt.bindString(34, promotion);
        }
        // The last two values are primitive ints and always bound, so a row written here never has
        // NULL in IS_ONLINE_PAYMENT or TYPE.
        stmt.bindLong(35, entity.getIsOnlinePayment());
        stmt.bindLong(36, entity.getType());
    }

    /**
     * Wraps the platform statement so both statement kinds share the one binding routine above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ShopInfoBean entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    /**
     * Reads only the key column at offset+0, checking isNull first so a NULL key becomes null.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * Builds a new entity through the full constructor, passing the 36 columns by position from
     * offset+0 to offset+35; offset lets this entity's columns start partway through a wider
     * cursor row.
     */
    @Override
    public ShopInfoBean readEntity(Cursor cursor, int offset) {
        // Neighbouring parameters of the same type, such as the five int flags, would still
        // compile if the constructor's order changed, so a mismatch would show up only as values
        // landing in the wrong fields.
        ShopInfoBean entity = new ShopInfoBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // shopid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // shopName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // logoImg
            cursor.getInt(offset + 5), // openStatus
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // address
            cursor.getDouble(offset + 7), // lat
            cursor.getDouble(offset + 8), // lng
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // huanxinid
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // pushid
            cursor.getInt(offset + 11), // isDelivery
            cursor.getInt(offset + 12), // isMedicareCard
            cursor.getInt(offset + 13), // isDecoction
            cursor.getInt(offset + 14), // isCusself
            cursor.getInt(offset + 15), // isAlldayopen
            cursor.getDouble(offset + 16), // decoctionCash
            cursor.getInt(offset + 17), // distance
            cursor.getDouble(offset + 18), // deliveryFree
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // deliveryScopeName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // deliveryScopeCode
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // provinceCode
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // provinceName
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // cityCode
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // cityName
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // districtCode
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // districtName
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // streetAddr
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // componentAddr
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // signboardImg
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // serviceStartTime
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // serviceEndTime
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // notice
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // promotion
            cursor.getInt(offset + 34), // isOnlinePayment
            cursor.getInt(offset + 35) // type
        );
        // The entity is returned as built, and its key is whatever INDEX held, possibly null.
        return entity;
    }

    /**
     * Overwrites every field of an existing entity from the cursor, using the same offsets as the
     * constructor path; isEntityUpdateable returning true lets the base class reuse entities this
     * way.
     */
    @Override
    public void readEntity(Cursor cursor, ShopInfoBean entity, int offset) {
        // Nullable columns are tested with isNull first so that SQL NULL becomes Java null;
        // primitive columns are read directly because their NOT NULL constraint keeps NULL out.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShopid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setShopName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLogoImg(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setOpenStatus(cursor.getInt(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLat(cursor.getDouble(offset + 7));
        entity.setLng(cursor.getDouble(offset + 8));
        entity.setHuanxinid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPushid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsDelivery(cursor.getInt(offset + 11));
        entity.setIsMedicareCard(cursor.getInt(offset + 12));
        entity.setIsDecoction(cursor.getInt(offset + 13));
        entity.setIsCusself(cursor.getInt(offset + 14));
        entity.setIsAlldayopen(cursor.getInt(offset + 15));
        entity.setDecoctionCash(cursor.getDouble(offset + 16));
        entity.setDistance(cursor.getInt(offset + 17));
        entity.setDeliveryFree(cursor.getDouble(offset + 18));
        entity.setDeliveryScopeName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDeliveryScopeCode(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setProvinceCode(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setProvinceName(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCityCode(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCityName(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setDistrictCode(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setDistrictName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setStreetAddr(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setComponentAddr(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setSignboardImg(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setServiceStartTime(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setServiceEndTime(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setNotice(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setPromotion(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setIsOnlinePayment(cursor.getInt(offset + 34));
        // type is read last, at offset+35, so the cursor must hold at least offset+36 columns.
        entity.setType(cursor.getInt(offset + 35));
    }

    /**
     * Because INDEX is the row id, the rowId returned for the insert is the new key; an insert
     * that lands at row 12 sets index to 12 and returns 12.
     */
    @Override
    protected final Long updateKeyAfterInsert(ShopInfoBean entity, long rowId) {
        entity.setIndex(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one not yet stored, so the result alone cannot
     * tell these two apart.
     */
    @Override
    public Long getKey(ShopInfoBean entity) {
        if (entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    /**
     * Expects a non-null entity; one with a null index counts as unsaved, which the base class
     * uses when choosing between insert and update.
     */
    @Override
    public boolean hasKey(ShopInfoBean entity) {
        return entity.getIndex() != null;
    }

    /**
     * True means existing entities may be refreshed in place through the three-argument
     * readEntity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
