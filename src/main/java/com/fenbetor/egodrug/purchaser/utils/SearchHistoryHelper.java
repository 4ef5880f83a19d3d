/*
 * Stores search terms in a greenDAO table and reads them back by type. saveHistory asks
 * findExisting for a row with the same content, deletes that row, and then inserts the new bean,
 * so a repeated term replaces its earlier row. loadHistoryByType runs its query on the given
 * Handler's thread and delivers the list back to that same Handler as a message.
 */
package com.fenbetor.egodrug.purchaser.utils;

import android.os.Handler;

import com.fenbetor.egodrug.purchaser.db.AppDBHelper;
import com.fenbetor.egodrug.purchaser.db.dao.SearchHistoryBeanDao;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

public class SearchHistoryHelper {

    public static boolean saveHistory(SearchHistoryBean bean){
        // Matching is by content alone, so a term saved under one type replaces the same text
        // saved under another type.
        SearchHistoryBean existing=findExisting(bean);
        if(existing!=null){
            removeHistory(existing);
        }
        SearchHistoryBeanDao mSearchHistoryBeanDao = AppDBHelper.getInstance().getDaoSession()
                .getSearchHistoryBeanDao();
        mSearchHistoryBeanDao.insert(bean);
        return true;
    }

    private static void removeHistory(SearchHistoryBean bean){
        SearchHistoryBeanDao mSearchHistoryBeanDao = AppDBHelper.getInstance().getDaoSession()
                .getSearchHistoryBeanDao();
        mSearchHistoryBeanDao.delete(bean);
    }

    public static SearchHistoryBean findExisting(SearchHistoryBean bean){
        SearchHistoryBeanDao mSearchHistoryBeanDao = AppDBHelper.getInstance().getDaoSession()
                .getSearchHistoryBeanDao();
        List<SearchHistoryBean> matches = mSearchHistoryBeanDao.queryBuilder().where(SearchHistoryBeanDao.Properties.Content.eq(bean.getContent())).list();
        // Returns only the first match. Any further rows with the same content stay in the table
        // and are not removed by saveHistory.
        if(matches==null || matches.size()<1)
            return null;
        else
            return matches.get(0);
    }

    public static void loadHistoryByType(Handler handler,final int type,final int start,final int num){
        handler.post(new Runnable() {
            @Override
            public void run() {
                SearchHistoryBeanDao mSearchHistoryBeanDao = AppDBHelper.getInstance().getDaoSession()
                        .getSearchHistoryBeanDao();
                QueryBuilder<SearchHistoryBean> queryBuilder = mSearchHistoryBeanDao.queryBuilder();
                // Returns every row of the given type, highest Id first; start and num do not
                // limit this query.
                List<SearchHistoryBean> list = queryBuilder.where(SearchHistoryBeanDao.Properties.Type.eq(type))
                        .orderDesc(SearchHistoryBeanDao.Properties.Id)
                        .list();
                // The list arrives as the obj of a message whose what is 1003, so the Handler's
                // handleMessage has to check for that code.
                handler.sendMessage(handler.obtainMessage(1003, list));
            }
        });

    }

    public static void clearHistory(){
        SearchHistoryBeanDao mSearchHistoryBeanDao = AppDBHelper.getInstance().getDaoSession()
                .getSearchHistoryBeanDao();
        // Removes rows of every type, not only one type.
        mSearchHistoryBeanDao.deleteAll();
    }
}
