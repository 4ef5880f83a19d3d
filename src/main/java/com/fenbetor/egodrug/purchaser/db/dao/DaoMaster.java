/*
 * Lists the DAO classes of this database for greenDAO and creates their tables: createAllTables
 * builds the four tables, the constructor registers the four DAO classes into a configuration map,
 * and newSession hands that map to a DaoSession that creates the DAOs. A DaoMaster is made from an
 * open database before any session is requested.
 */
package com.fenbetor.egodrug.purchaser.db.dao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of the EgoDrugDB database.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates its own table; passing ifNotExists through makes the whole call
        // harmless on an existing database when it is true.
        AddressBeanDao.createTable(db, ifNotExists);
        MedicineBeanDao.createTable(db, ifNotExists);
        SearchHistoryBeanDao.createTable(db, ifNotExists);
        ShopInfoBeanDao.createTable(db, ifNotExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig for one DAO, reading its table name and
        // properties; newSession only passes on DAOs registered here.
        registerDaoClass(AddressBeanDao.class);
        registerDaoClass(MedicineBeanDao.class);
        registerDaoClass(SearchHistoryBeanDao.class);
        registerDaoClass(ShopInfoBeanDao.class);
    }

    public DaoSession newSession() {
        // The no-argument form uses IdentityScopeType.Session, so a session keeps one bean object
        // per key while it lives.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
