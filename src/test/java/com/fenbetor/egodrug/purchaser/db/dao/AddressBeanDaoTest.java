/*
 * Opens the EgoDrugDB database through BaseSQLiteHelper, creates the DAO tables, inserts one
 * address with every field set, then loads it back by key and compares field by field.
 */
package com.fenbetor.egodrug.purchaser.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.database.sqlite.SQLiteDatabase;

import com.fenbetor.android.db.BaseSQLiteHelper;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An address saved through its DAO into the app's SQLite database is read back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressBeanDaoTest {

    @Test
    public void addressSavedIsReadBackByItsId() {
        SQLiteDatabase db = new BaseSQLiteHelper(RuntimeEnvironment.getApplication(), "EgoDrugDB", null, 1, true)
                .getWritableDatabase();
        // The tables are created on the same database that the session below uses.
        DaoMaster.createAllTables(new DaoMaster(db).getDatabase(), true);
        DaoSession session = new DaoMaster(db).newSession();

        AddressBean address = new AddressBean();
        // consigneeAddrId is the key that load(42L) uses further down.
        address.setConsigneeAddrId(42L);
        address.setConsigneeName("张三");
        address.setConsigneePhone("13800000000");
        address.setProvinceName("福建省");
        address.setCityName("厦门市");
        address.setDistrictName("思明区");
        address.setStreetAddr("湖滨南路 1 号");
        address.setComponentAddr("福建省厦门市思明区");
        address.setLat(24.4798);
        address.setLng(118.0894);
        address.setIsDefaultAddr("1");
        address.setIsMatchShopDispatching(1);
        session.getAddressBeanDao().insert(address);
        // Clearing the session drops its cached objects, so load reads the row from the database;
        // assertNotSame checks that a new object came back.
        session.clear();

        AddressBean read = session.getAddressBeanDao().load(42L);
        assertNotSame(address, read);
        assertEquals("张三", read.getConsigneeName());
        assertEquals("13800000000", read.getConsigneePhone());
        assertEquals("福建省", read.getProvinceName());
        assertEquals("厦门市", read.getCityName());
        assertEquals("思明区", read.getDistrictName());
        assertEquals("湖滨南路 1 号", read.getStreetAddr());
        assertEquals("福建省厦门市思明区", read.getComponentAddr());
        // The coordinates must survive storage to within 1e-9.
        assertEquals(24.4798, read.getLat(), 1e-9);
        assertEquals(118.0894, read.getLng(), 1e-9);
        assertEquals("1", read.getIsDefaultAddr());
        assertEquals(1, read.getIsMatchShopDispatching());
        // The single insert left exactly one row.
        assertEquals(1, session.getAddressBeanDao().loadAll().size());
    }
}
