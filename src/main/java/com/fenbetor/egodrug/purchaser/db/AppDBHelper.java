/*
 * Holds one lazily created helper for the local EgoDrugDB database and builds greenDAO's DaoMaster
 * and DaoSession over its writable connection on first use. initDB creates any tables that do not
 * yet exist, then records a DBInited flag in the app preferences. dbAlreadyInit reads that flag
 * back, defaulting to false.
 */
package com.fenbetor.egodrug.purchaser.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;

import com.fenbetor.android.db.BaseSQLiteHelper;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.dao.DaoMaster;
import com.fenbetor.egodrug.purchaser.db.dao.DaoSession;

/**
 * @描述:Sqlite数据库帮助类
 */
public class AppDBHelper extends BaseSQLiteHelper {

    private static AppDBHelper instance;

    private DaoSession daoSession;

    private DaoMaster daoMaster;


    public AppDBHelper(Context context) {
        super(context, "EgoDrugDB", null, 1, true);
    }

    public static synchronized AppDBHelper getInstance(){
        if(instance == null){
            instance = new AppDBHelper(EgoDrugApplication.getInstance());
        }
        return instance;
    }

    public DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            daoMaster = new DaoMaster(getWritableDatabase());
        }
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        // Goes through getDaoMaster so the session is always created over an initialized master.
        daoMaster = getDaoMaster();
        if (daoSession == null) {
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public void initDB() throws SQLiteException {
        generateMissTables();

        SharedPreferences.Editor editor = EgoDrugApplication.getPreferences().getEditor();
        editor.putBoolean("DBInited", true);
        // The flag is written only after table creation returns, so if it throws SQLiteException
        // the flag stays unset. commit writes the flag synchronously.
        editor.commit();
    }

    public void generateMissTables() {
        if(daoMaster==null){
            daoMaster = new DaoMaster(getWritableDatabase());
        }
        DaoMaster.createAllTables(daoMaster.getDatabase(), true);
    }

    public boolean dbAlreadyInit() {
        return EgoDrugApplication.getPreferences().getBoolean("DBInited", false);
    }

}
