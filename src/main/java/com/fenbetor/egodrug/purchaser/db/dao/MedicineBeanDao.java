/*
 * Maps MedicineBean objects to rows of MEDICINE_BEAN and back for greenDAO. Properties gives each
 * of the 39 fields an ordinal; createTable lays out the columns in that order; bindValues writes a
 * bean into a statement at position ordinal + 1; two readEntity methods read column offset +
 * ordinal from a cursor, one building a new bean through its full constructor and one filling an
 * existing bean through setters. The key is the nullable Long in column INDEX, filled from the row
 * id after an insert when it was null. Adding or moving a field therefore means changing
 * Properties, createTable, bindValues and both readers in the same order.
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

import com.fenbetor.egodrug.purchaser.db.entity.MedicineBean;

/**
 * DAO for table "MEDICINE_BEAN": the columns are the parameters of MedicineBean's full constructor.
 */
public class MedicineBeanDao extends AbstractDao<MedicineBean, Long> {

    /**
     * greenDAO reads this constant when building the DaoConfig and uses it in the SQL it
     * generates, so it must equal the quoted table name in createTable.
     */
    public static final String TABLENAME = "MEDICINE_BEAN";

    /**
     * Properties of entity MedicineBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument true marks the primary key; ordinal 0 gives bind position 1 and
         * cursor column offset + 0. INDEX is an SQL keyword, so this column only works because
         * every name in the SQL is double-quoted.
         */
        public final static Property Index = new Property(0, Long.class, "index", true, "INDEX");
        /**
         * Nullable Long ids such as shopid, userid and medicineId become INTEGER columns that may
         * hold NULL; the DAO only stores them and does not link them to other tables.
         */
        public final static Property Shopid = new Property(1, Long.class, "shopid", false, "SHOPID");
        public final static Property Userid = new Property(2, Long.class, "userid", false, "USERID");
        public final static Property MedicineId = new Property(3, Long.class, "medicineId", false, "MEDICINE_ID");
        public final static Property ShopMedicineId = new Property(4, Long.class, "shopMedicineId", false, "SHOP_MEDICINE_ID");
        /**
         * The image list is kept as one text value; this DAO stores and returns it unchanged and
         * does no splitting.
         */
        public final static Property ImgUrls = new Property(5, String.class, "imgUrls", false, "IMG_URLS");
        public final static Property BmMedicineId = new Property(6, Long.class, "bmMedicineId", false, "BM_MEDICINE_ID");
        public final static Property BmMedicineCode = new Property(7, String.class, "bmMedicineCode", false, "BM_MEDICINE_CODE");
        public final static Property MedicineClassId = new Property(8, Long.class, "medicineClassId", false, "MEDICINE_CLASS_ID");
        public final static Property MedicineClassCode = new Property(9, String.class, "medicineClassCode", false, "MEDICINE_CLASS_CODE");
        public final static Property MedicineClassName = new Property(10, String.class, "medicineClassName", false, "MEDICINE_CLASS_NAME");
        public final static Property ParentId = new Property(11, Long.class, "parentId", false, "PARENT_ID");
        public final static Property MedicineName = new Property(12, String.class, "medicineName", false, "MEDICINE_NAME");
        public final static Property Introduce = new Property(13, String.class, "introduce", false, "INTRODUCE");
        public final static Property MedicineTypeCode = new Property(14, String.class, "medicineTypeCode", false, "MEDICINE_TYPE_CODE");
        public final static Property MedicineTypeName = new Property(15, String.class, "medicineTypeName", false, "MEDICINE_TYPE_NAME");
        public final static Property ImgUrl = new Property(16, String.class, "imgUrl", false, "IMG_URL");
        /**
         * Price is a primitive float, so its column is REAL NOT NULL and it has no null path in
         * binding or reading.
         */
        public final static Property Price = new Property(17, float.class, "price", false, "PRICE");
        public final static Property CommonName = new Property(18, String.class, "commonName", false, "COMMON_NAME");
        public final static Property ProductName = new Property(19, String.class, "productName", false, "PRODUCT_NAME");
        public final static Property Specification = new Property(20, String.class, "specification", false, "SPECIFICATION");
        public final static Property Manufacturer = new Property(21, String.class, "manufacturer", false, "MANUFACTURER");
        public final static Property DosageForm = new Property(22, String.class, "dosageForm", false, "DOSAGE_FORM");
        public final static Property Description = new Property(23, String.class, "description", false, "DESCRIPTION");
        public final static Property MedicineCode = new Property(24, String.class, "medicineCode", false, "MEDICINE_CODE");
        public final static Property BarCode = new Property(25, String.class, "barCode", false, "BAR_CODE");
        public final static Property Place = new Property(26, String.class, "place", false, "PLACE");
        public final static Property ApprovalNumber = new Property(27, String.class, "approvalNumber", false, "APPROVAL_NUMBER");
        public final static Property PiatsCode = new Property(28, String.class, "piatsCode", false, "PIATS_CODE");
        /**
         * The four flags isTcm, isNarcosis, isRecommend and isAdded are primitive ints in INTEGER
         * NOT NULL columns; the DAO does not interpret their values.
         */
        public final static Property IsTcm = new Property(29, int.class, "isTcm", false, "IS_TCM");
        public final static Property IsNarcosis = new Property(30, int.class, "isNarcosis", false, "IS_NARCOSIS");
        public final static Property Indications = new Property(31, String.class, "indications", false, "INDICATIONS");
        public final static Property ClassName = new Property(32, String.class, "className", false, "CLASS_NAME");
        public final static Property ClassCode = new Property(33, String.class, "classCode", false, "CLASS_CODE");
        public final static Property Manual = new Property(34, String.class, "manual", false, "MANUAL");
        public final static Property IsRecommend = new Property(35, int.class, "isRecommend", false, "IS_RECOMMEND");
        public final static Property IsAdded = new Property(36, int.class, "isAdded", false, "IS_ADDED");
        /**
         * The two shop fields come last, ordinals 37 and 38, so bind positions run up to 39, one
         * per property.
         */
        public final static Property ShopInfoId = new Property(37, Long.class, "shopInfoId", false, "SHOP_INFO_ID");
        public final static Property ShopName = new Property(38, String.class, "shopName", false, "SHOP_NAME");
    }

    /**
     * Built by DaoSession from the DaoConfig that DaoMaster registers for this class.
     */
    public MedicineBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false SQLite fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order and types follow the Properties ordinals: Long to INTEGER, String to TEXT,
        // float to REAL, int to INTEGER, with NOT NULL only on the primitives. INTEGER PRIMARY KEY
        // makes INDEX the row id, so an insert with a null key gets the next free id.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDICINE_BEAN\" (" + //
                "\"INDEX\" INTEGER PRIMARY KEY ," + //
                "\"SHOPID\" INTEGER ," + //
                "\"USERID\" INTEGER ," + //
                "\"MEDICINE_ID\" INTEGER ," + //
                "\"SHOP_MEDICINE_ID\" INTEGER ," + //
                "\"IMG_URLS\" TEXT ," + //
                "\"BM_MEDICINE_ID\" INTEGER ," + //
                "\"BM_MEDICINE_CODE\" TEXT ," + //
                "\"MEDICINE_CLASS_ID\" INTEGER ," + //
                "\"MEDICINE_CLASS_CODE\" TEXT ," + //
                "\"MEDICINE_CLASS_NAME\" TEXT ," + //
                "\"PARENT_ID\" INTEGER ," + //
                "\"MEDICINE_NAME\" TEXT ," + //
                "\"INTRODUCE\" TEXT ," + //
                "\"MEDICINE_TYPE_CODE\" TEXT ," + //
                "\"MEDICINE_TYPE_NAME\" TEXT ," + //
                "\"IMG_URL\" TEXT ," + //
                "\"PRICE\" REAL NOT NULL ," + //
                "\"COMMON_NAME\" TEXT ," + //
                "\"PRODUCT_NAME\" TEXT ," + //
                "\"SPECIFICATION\" TEXT ," + //
                "\"MANUFACTURER\" TEXT ," + //
                "\"DOSAGE_FORM\" TEXT ," + //
                "\"DESCRIPTION\" TEXT ," + //
                "\"MEDICINE_CODE\" TEXT ," + //
                "\"BAR_CODE\" TEXT ," + //
                "\"PLACE\" TEXT ," + //
                "\"APPROVAL_NUMBER\" TEXT ," + //
                "\"PIATS_CODE\" TEXT ," + //
                "\"IS_TCM\" INTEGER NOT NULL ," + //
                "\"IS_NARCOSIS\" INTEGER NOT NULL ," + //
                "\"INDICATIONS\" TEXT ," + //
                "\"CLASS_NAME\" TEXT ," + //
                "\"CLASS_CODE\" TEXT ," + //
                "\"MANUAL\" TEXT ," + //
                "\"IS_RECOMMEND\" INTEGER NOT NULL ," + //
                "\"IS_ADDED\" INTEGER NOT NULL ," + //
                "\"SHOP_INFO_ID\" INTEGER ," + //
                "\"SHOP_NAME\" TEXT);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MedicineBean entity) {
        // Statements can be reused for several beans, so old bindings are cleared first; a null
        // field then stays unbound and is stored as NULL instead of the previous bean's value.
        stmt.clearBindings();

        // A null key is left unbound so SQLite picks the row id, which updateKeyAfterInsert then
        // writes back into the bean.
        Long index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(1, index);
        }

        // Each object field follows the same rule: bound only when non-null, at ordinal + 1, so
        // shopid with ordinal 1 goes to position 2.
        Long shopid = entity.getShopid();
        if (shopid != null) {
            stmt.bindLong(2, shopid);
        }

        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(3, userid);
        }

        Long medicineId = entity.getMedicineId();
        if (medicineId != null) {
            stmt.bindLong(4, medicineId);
        }

        Long shopMedicineId = entity.getShopMedicineId();
        if (shopMedicineId != null) {
            stmt.bindLong(5, shopMedicineId);
        }

        // Strings use bindString at their ordinal + 1; imgUrls with ordinal 5 goes to position 6.
        String imgUrls = entity.getImgUrls();
        if (imgUrls != null) {
            stmt.bindString(6, imgUrls);
        }

        Long bmMedicineId = entity.getBmMedicineId();
        if (bmMedicineId != null) {
            stmt.bindLong(7, bmMedicineId);
        }

        String bmMedicineCode = entity.getBmMedicineCode();
        if (bmMedicineCode != null) {
            stmt.bindString(8, bmMedicineCode);
        }

        // The class id, code and name sit at positions 9, 10 and 11, in the order of ordinals 8 to
        // 10.
        Long medicineClassId = entity.getMedicineClassId();
        if (medicineClassId != null) {
            stmt.bindLong(9, medicineClassId);
        }

        String medicineClassCode = entity.getMedicineClassCode();
        if (medicineClassCode != null) {
            stmt.bindString(10, medicineClassCode);
        }

        String medicineClassName = entity.getMedicineClassName();
        if (medicineClassName != null) {
            stmt.bindString(11, medicineClassName);
        }

        Long parentId = entity.getParentId();
        if (parentId != null) {
            stmt.bindLong(12, parentId);
        }

        // medicineName at position 13 and the text fields after it keep strictly increasing
        // positions that match the CREATE TABLE column order.
        String medicineName = entity.getMedicineName();
        if (medicineName != null) {
            stmt.bindString(13, medicineName);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(14, introduce);
        }

        String medicineTypeCode = entity.getMedicineTypeCode();
        if (medicineTypeCode != null) {
            stmt.bindString(15, medicineTypeCode);
        }

        String medicineTypeName = entity.getMedicineTypeName();
        if (medicineTypeName != null) {
            stmt.bindString(16, medicineTypeName);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(17, imgUrl);
        }
        // The float is widened to double for bindDouble; SQLite REAL holds a double, so reading it
        // back with getFloat returns the same float value. It is bound unconditionally at position
        // 18.
        stmt.bindDouble(18, entity.getPrice());

        String commonName = entity.getCommonName();
        if (commonName != null) {
            stmt.bindString(19, commonName);
        }

        String productName = entity.getProductName();
        if (productName != null) {
            stmt.bindString(20, productName);
        }

        String specification = entity.getSpecification();
        if (specification != null) {
            stmt.bindString(21, specification);
        }

        String manufacturer = entity.getManufacturer();
        if (manufacturer != null) {
            stmt.bindString(22, manufacturer);
        }

        String dosageForm = entity.getDosageForm();
        if (dosageForm != null) {
            stmt.bindString(23, dosageForm);
        }

        // description at position 24 (ordinal 23); like every String field here it is left NULL
        // when the bean holds null.
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(24, description);
        }

        String medicineCode = entity.getMedicineCode();
        if (medicineCode != null) {
            stmt.bindString(25, medicineCode);
        }

        String barCode = entity.getBarCode();
        if (barCode != null) {
            stmt.bindString(26, barCode);
        }

        String place = entity.getPlace();
        if (place != null) {
            stmt.bindString(27, place);
        }

        String approvalNumber = entity.getApprovalNumber();
        if (approvalNumber != null) {
            stmt.bindString(28, approvalNumber);
        }

        String piatsCode = entity.getPiatsCode();
        if (piatsCode != null) {
            stmt.bindString(29, piatsCode);
        }
        // The flags are always bound, with no null check, at positions 30 and 31; each int widens
        // to long for bindLong.
        stmt.bindLong(30, entity.getIsTcm());
        stmt.bindLong(31, entity.getIsNarcosis());

        String indications = entity.getIndications();
        if (indications != null) {
            stmt.bindString(32, indications);
        }

        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(33, className);
        }

        String classCode = entity.getClassCode();
        if (classCode != null) {
            stmt.bindString(34, classCode);
        }

        // manual at position 35 is the last text field before the two remaining flags.
        String manual = entity.getManual();
        if (manual != null) {
            stmt.bindString(35, manual);
        }
        // The other two flags go to positions 36 and 37, again bound unconditionally.
        stmt.bindLong(36, entity.getIsRecommend());
        stmt.bindLong(37, entity.getIsAdded());

        // shopInfoId at position 38 and shopName at 39 close the list; 39 positions for 39
        // properties means no column is skipped.
        Long shopInfoId = entity.getShopInfoId();
        if (shopInfoId != null) {
            stmt.bindLong(38, shopInfoId);
        }

        String shopName = entity.getShopName();
        if (shopName != null) {
            stmt.bindString(39, shopName);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MedicineBean entity) {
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
    public MedicineBean readEntity(Cursor cursor, int offset) {
        // Builds the bean through its 39-argument constructor, so the argument order must match
        // the constructor's parameter order exactly; the trailing comments name the field for each
        // column. Object columns map SQL NULL to null via isNull, and primitive columns are read
        // directly.
        MedicineBean entity = new MedicineBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // index
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // shopid
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // userid
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // medicineId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // shopMedicineId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // imgUrls
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // bmMedicineId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bmMedicineCode
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // medicineClassId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // medicineClassCode
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // medicineClassName
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // parentId
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // medicineName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // introduce
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // medicineTypeCode
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // medicineTypeName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // imgUrl
            cursor.getFloat(offset + 17), // price
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // commonName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // productName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // specification
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // manufacturer
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // dosageForm
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // description
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // medicineCode
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // barCode
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // place
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // approvalNumber
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // piatsCode
            cursor.getInt(offset + 29), // isTcm
            cursor.getInt(offset + 30), // isNarcosis
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // indications
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // className
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // classCode
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // manual
            cursor.getInt(offset + 35), // isRecommend
            cursor.getInt(offset + 36), // isAdded
            cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37), // shopInfoId
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38) // shopName
        );
        // The new bean carries its key from column offset + 0, so the identity scope can cache it
        // under that key.
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MedicineBean entity, int offset) {
        // This variant refills an existing bean, as greenDAO does when refreshing an object it
        // already holds; it reads the same columns as the constructor variant, so the two must
        // change together.
        entity.setIndex(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShopid(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUserid(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setMedicineId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setShopMedicineId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setImgUrls(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBmMedicineId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setBmMedicineCode(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMedicineClassId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setMedicineClassCode(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMedicineClassName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setParentId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setMedicineName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIntroduce(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMedicineTypeCode(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMedicineTypeName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setImgUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // No null check for price; the NOT NULL constraint on PRICE is what gives it a value to
        // read.
        entity.setPrice(cursor.getFloat(offset + 17));
        entity.setCommonName(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setProductName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSpecification(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setManufacturer(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setDosageForm(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setDescription(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setMedicineCode(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setBarCode(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setPlace(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setApprovalNumber(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setPiatsCode(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // The flags at offsets 29, 30, 35 and 36 are read with getInt with no null check, relying
        // on their NOT NULL columns.
        entity.setIsTcm(cursor.getInt(offset + 29));
        entity.setIsNarcosis(cursor.getInt(offset + 30));
        entity.setIndications(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setClassName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setClassCode(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setManual(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setIsRecommend(cursor.getInt(offset + 35));
        entity.setIsAdded(cursor.getInt(offset + 36));
        // The final two columns, offsets 37 and 38, mirror bind positions 38 and 39.
        entity.setShopInfoId(cursor.isNull(offset + 37) ? null : cursor.getLong(offset + 37));
        entity.setShopName(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
    }

    @Override
    protected final Long updateKeyAfterInsert(MedicineBean entity, long rowId) {
        // The row id returned by the insert is stored as the bean's key so later update or delete
        // calls can find its row.
        entity.setIndex(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MedicineBean entity) {
        // Returns null for a null bean instead of throwing.
        if (entity != null) {
            return entity.getIndex();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MedicineBean entity) {
        // True once the bean holds an index, whether set by the caller or by updateKeyAfterInsert.
        return entity.getIndex() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO update rows from beans and fill existing beans through the
        // setter variant of readEntity.
        return true;
    }

}
