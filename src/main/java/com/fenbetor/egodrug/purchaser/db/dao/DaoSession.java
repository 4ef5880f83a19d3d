/*
 * Holds one greenDAO session with a DAO for each of four entity types: addresses, medicines,
 * search history and shop info. For each DAO, the constructor copies its configuration from the
 * given map, gives the copy its own identity scope of the requested type, builds the DAO on it and
 * registers it under its entity class. clear empties those identity scopes, and the getters return
 * the DAOs built once here.
 */
package com.fenbetor.egodrug.purchaser.db.dao;

import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.db.entity.MedicineBean;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig addressBeanDaoConfig;
    private final DaoConfig medicineBeanDaoConfig;
    private final DaoConfig searchHistoryBeanDaoConfig;
    private final DaoConfig shopInfoBeanDaoConfig;

    private final AddressBeanDao addressBeanDao;
    private final MedicineBeanDao medicineBeanDao;
    private final SearchHistoryBeanDao searchHistoryBeanDao;
    private final ShopInfoBeanDao shopInfoBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope separate from other sessions opened with the
        // same shared map. The map must hold an entry for every DAO class used here, or get
        // returns null and clone throws.
        addressBeanDaoConfig = daoConfigMap.get(AddressBeanDao.class).clone();
        addressBeanDaoConfig.initIdentityScope(type);

        medicineBeanDaoConfig = daoConfigMap.get(MedicineBeanDao.class).clone();
        medicineBeanDaoConfig.initIdentityScope(type);

        searchHistoryBeanDaoConfig = daoConfigMap
                .get(SearchHistoryBeanDao.class).clone();
        searchHistoryBeanDaoConfig.initIdentityScope(type);

        shopInfoBeanDaoConfig = daoConfigMap.get(ShopInfoBeanDao.class).clone();
        shopInfoBeanDaoConfig.initIdentityScope(type);

        addressBeanDao = new AddressBeanDao(addressBeanDaoConfig, this);
        medicineBeanDao = new MedicineBeanDao(medicineBeanDaoConfig, this);
        searchHistoryBeanDao = new SearchHistoryBeanDao(
                searchHistoryBeanDaoConfig, this);
        shopInfoBeanDao = new ShopInfoBeanDao(shopInfoBeanDaoConfig, this);

        // Registration maps each entity class to its DAO, which the base class uses to route calls
        // such as insert and load made with a plain entity.
        registerDao(AddressBean.class, addressBeanDao);
        registerDao(MedicineBean.class, medicineBeanDao);
        registerDao(SearchHistoryBean.class, searchHistoryBeanDao);
        registerDao(ShopInfoBean.class, shopInfoBeanDao);
    }

    public void clear() {
        // This only drops cached entity objects held by the identity scopes; database rows are
        // untouched.
        addressBeanDaoConfig.clearIdentityScope();
        medicineBeanDaoConfig.clearIdentityScope();
        searchHistoryBeanDaoConfig.clearIdentityScope();
        shopInfoBeanDaoConfig.clearIdentityScope();
    }

    public AddressBeanDao getAddressBeanDao() {
        return addressBeanDao;
    }

    public MedicineBeanDao getMedicineBeanDao() {
        return medicineBeanDao;
    }

    public SearchHistoryBeanDao getSearchHistoryBeanDao() {
        return searchHistoryBeanDao;
    }

    public ShopInfoBeanDao getShopInfoBeanDao() {
        return shopInfoBeanDao;
    }

}
