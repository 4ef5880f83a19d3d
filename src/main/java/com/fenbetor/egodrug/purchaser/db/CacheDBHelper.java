/*
 * Provides one lazily created, synchronized singleton helper for a separate EgoDrugCache database
 * at version 1, built from the application object; unlike AppDBHelper it sets up no DAO layer.
 */
package com.fenbetor.egodrug.purchaser.db;

import android.content.Context;

import com.fenbetor.android.db.BaseSQLiteHelper;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

public class CacheDBHelper extends BaseSQLiteHelper {
    private static CacheDBHelper instance;

    public CacheDBHelper(Context context) {
        super(context, "EgoDrugCache", null, 1, true);
    }

    public static synchronized CacheDBHelper getInstance(){
        if(instance == null){
            instance = new CacheDBHelper(EgoDrugApplication.getInstance());
        }
        return instance;
    }
}
