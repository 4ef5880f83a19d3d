/*
 * Caches web resources by URL as files in the app's files directory, with an SQLite table
 * app_cache that maps each URL to its file name, MIME type, encoding and expiry time. load looks
 * up the row with getCacheEntry and serves the file, dropping cached data and retrying when the
 * file is gone or expired; with no row it calls loadFromNetWork. That method writes the body to
 * disk on the calling thread but queues the row as a CacheTask, which one static background thread
 * passes to writeCache. dbHelper stays null until getInstance runs, so lookups before that find
 * nothing.
 */
package org.apache.cordova.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.velbera.yfhyd.utils.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.cordova.LOG;

/**
 *
 * Description: 缓存类
 */
public class UrlCache {

    /**
     * Lazily created singleton; getInstance has no locking, so two threads racing on the first
     * call could each build an instance.
     */
    private static UrlCache instance = null;
    /**
     * Kept from the first getInstance call only; contexts passed later are ignored.
     */
    private Context context = null;
    /**
     * Every cached file is resolved as cacheDir plus the stored fileName, both when writing and
     * when serving.
     */
    private File cacheDir = null;
    /**
     * Static so the static worker thread and writeCache can reach the database without an
     * instance.
     */
    private static SQLiteOpenHelper dbHelper = null;
    /**
     * Runs only from onCreate, that is, when the database file is first created; version 1 with an
     * empty onUpgrade means the schema is never changed afterwards.
     */
    private static String initSQL = "CREATE TABLE IF NOT EXISTS app_cache (id INTEGER PRIMARY KEY, " +
            "url NVARCHAR(255),  " +
            "fileName NVARCHAR(255),  " +
            "mimeType NVARCHAR(255),  " +
            "encoding INTEGER,  " +
            "maxAge INTEGER,  " +
            "expires INTEGER); ";

    public static UrlCache getInstance(Context context) {
        if (instance == null) {
            instance = new UrlCache();
            instance.context = context;
            instance.cacheDir = context.getFilesDir();
            // 缓存数据库，首次创建时建表
            dbHelper = new SQLiteOpenHelper(context, "yfAppCache.db", null, 1) {

                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL(initSQL);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return instance;
    }


    /**
     * Returns null when there is no row and the network fetch throws, since that exception is only
     * logged.
     */
    public WebResourceResponse load(String url) {// url 为加载的链接

        WebResourceResponse response = null;
        CacheEntry cacheEntry = getCacheEntry(url);
        if (cacheEntry != null) {
            File file = new File(this.cacheDir.getPath() + File.separator + cacheEntry.fileName);
            if (!file.exists()) {
                // Only the row is removed here, so the recursive call finds no entry and goes to
                // the network.
                deleteCacheEntry(url);
                return load(url);
            } else if (System.currentTimeMillis() > cacheEntry.getExpires()) {
                file.delete();
                return load(url);
            }
            try {
                response = new WebResourceResponse(cacheEntry.mimeType, cacheEntry.encoding, new FileInputStream(file));
            } catch (FileNotFoundException e) {
                Log.d("syncstate", "Error loading cached file: " + file.getPath() + " : " + e.getMessage(), e);
                deleteCacheEntry(url);
                file.delete();
                response = load(url);
            }
        } else {
            try {
                response = loadFromNetWork(url);
            } catch (Exception e) {
                Log.d("syncstate", "Error reading file over network: " + url, e);
            }
        }
        return response;
    }


    /**
     * Throws IOException to load, which logs it and returns null.
     */
    private WebResourceResponse loadFromNetWork(String stringUrl) throws IOException {
        URL url = new URL(stringUrl.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setDoInput(true);


        // 设置mimeType，如果没有则保持默认
        String mimeType = "application/javascript";
        // Keeps only the part before the first semicolon, e.g. "text/html; charset=utf-8" gives
        // "text/html"; with no header the default "application/javascript" is kept.
        String contentType = conn.getHeaderField("Content-Type");
        if (contentType != null) {
            try {
                mimeType = contentType.split(";")[0];
            } catch (Exception e) {
                LOG.e(UrlCache.class.getSimpleName(), "mimeType", e);
            }
        }

        // 设置缓存时间
        int maxAge = 60 * 60 * 24;
        // maxAge is in seconds and defaults to one day, 86400. "max-age=3600" splits on "=" into
        // "3600" and parses to 3600. "no-cache" has no "=", so args[1] throws, and "max-age=3600,
        // public" fails parseInt; both are logged and keep the default.
        String cacheControl = conn.getHeaderField("Cache-Control");
        if (cacheControl != null) {
            try {
                String[] args = cacheControl.split("=");
                maxAge = Integer.parseInt(args[1]);
            } catch (Exception e) {
                LOG.e(UrlCache.class.getSimpleName(), "maxAge", e);
            }
        }
        // 缓存文件名称
        int length = conn.getContentLength();
        InputStream stream = conn.getInputStream();
        // The name is derived from the whole URL, so each URL gets its own file.
        String fileName = UUID.nameUUIDFromBytes(stringUrl.getBytes("UTF-8")).toString();
        File storageFile = new File(this.cacheDir.getPath() + File.separator + fileName);
        // The name is derived only from the URL, so a refetch of the same URL writes to the same
        // file.
        FileUtil.writeFile(storageFile, stream);

        CacheEntry cacheEntry = new CacheEntry();
        cacheEntry.setUrl(stringUrl);
        cacheEntry.setFileName(fileName);
        cacheEntry.setEncoding("UTF-8");
        cacheEntry.setMimeType(mimeType);
        // Converted to milliseconds, e.g. 86400 becomes 86,400,000, so it can be added to
        // currentTimeMillis for expires.
        cacheEntry.setMaxAge(maxAge * 1000L);
        cacheEntry.setExpires(System.currentTimeMillis() + cacheEntry.getMaxAge());
        // 开启线程处理
        CacheTask cacheTask = new CacheTask();
        cacheTask.setCacheEntry(cacheEntry);
        // The database write happens on cacheThread, not on the calling thread.
        // notify() requires holding the monitor. This block waits until the worker releases it
        // inside wait().
        synchronized (cacheThread) {
            cacheTasks.add(cacheTask);
            cacheThread.notify();
        }

        // The row is written later by the worker thread, so a load for the same URL before that
        // write finishes finds no row and fetches again. The encoding is fixed at UTF-8 whatever
        // the response declares.
        return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream((storageFile)));

    }

      /**
     * 线程队列
     */
    private static ArrayList<CacheTask> cacheTasks = new ArrayList<CacheTask>();

    // 启动线程完成读写操作
    private static Thread cacheThread = new Thread() {
        // The worker holds the cacheThread monitor for its whole life and releases it only inside
        // wait(), so producers can add tasks only while it is idle.
        @Override
        public void run() {
            synchronized (cacheThread) {
                while (true) {
                    if (cacheTasks != null &&
                            !cacheTasks.isEmpty() &&
                            cacheTasks.size() > 0) {
                        // The head task is written before it is removed, so it is dropped even
                        // when writeCache fails and logs.
                        writeCache(cacheTasks.get(0));
                        if (cacheTasks != null && !cacheTasks.isEmpty()) {
                            cacheTasks.remove(0);
                        }
                    } else {
                        try {
                            // Woken by notify() in loadFromNetWork; an interrupt is printed and
                            // the loop simply checks the queue again.
                            wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    };

    static {
        // Runs once, when the class is loaded, so the worker exists before any task can be queued.
        cacheThread.start();

    }

    /**
     * 获取缓存记录
     */
    public CacheEntry getCacheEntry(String cacheUrl) {
        // Returns the first matching row, or null when no row matches, dbHelper is null, or any
        // exception occurs. A ParseException is printed and the partly filled entry is still
        // returned.
        CacheEntry cacheEntry = null;
        try {
            if (dbHelper != null) {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.rawQuery("select * from app_cache where url = ?", new String[]{cacheUrl});
                if (c != null && c.getCount() > 0 && c.moveToNext()) {
                    cacheEntry = new CacheEntry();
                    try {
                        cacheEntry.parse(c);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                if (c != null) {
                    c.close();
                }
            }

        } catch (Exception e) {
            cacheEntry = null;
        }
        return cacheEntry;
    }

    /**
     * 删除缓存
     */
    public void deleteCacheEntry(String cacheUrl) {
        // Removes the row only; the cached file stays on disk.
        if (dbHelper != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.execSQL("delete  from app_cache where url = ?", new Object[]{cacheUrl});
        }
    }

    /**
     * Mirror of one app_cache row; maxAge and expires hold milliseconds.
     */
    private static class CacheEntry {
        private long id;
        private String url;
        private String fileName;
        private String mimeType;
        private String encoding;
        private long maxAge;
        private long expires;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public String getEncoding() {
            return encoding;
        }

        public void setEncoding(String encoding) {
            this.encoding = encoding;
        }

        public long getMaxAge() {
            return maxAge;
        }

        public void setMaxAge(long maxAge) {
            this.maxAge = maxAge;
        }

        public long getExpires() {
            return expires;
        }

        public void setExpires(long expires) {
            this.expires = expires;
        }

        /**
         * Each column is copied only when it is not null, so a null column leaves the field at its
         * default of null or 0.
         */
        public void parse(Cursor c) throws ParseException {
            setId(c.getLong(c.getColumnIndex("id")));
            if (c.getString(c.getColumnIndex("url")) != null) {
                setUrl(c.getString(c.getColumnIndex("url")));
            }
            if (c.getString(c.getColumnIndex("fileName")) != null) {
                setFileName(c.getString(c.getColumnIndex("fileName")));
            }
            if (c.getString(c.getColumnIndex("mimeType")) != null) {

                setMimeType(c.getString(c.getColumnIndex("mimeType")));
            }
            if (c.getString(c.getColumnIndex("encoding")) != null) {
                setEncoding(c.getString(c.getColumnIndex("encoding")));
            }

            if (c.getString(c.getColumnIndex("maxAge")) != null) {
                setMaxAge(c.getLong(c.getColumnIndex("maxAge")));
            }
            if (c.getString(c.getColumnIndex("expires")) != null) {
                setExpires(c.getLong(c.getColumnIndex("expires")));
            }

        }

    }

    /**
     * 缓存写入任务
     */
    private static class CacheTask {
        // 保存记录
        private CacheEntry cacheEntry;

        public CacheEntry getCacheEntry() {
            return cacheEntry;
        }

        public void setCacheEntry(CacheEntry cacheEntry) {
            this.cacheEntry = cacheEntry;
        }

    }

    /**
     * 描述：写入数据库
     */
    private static void writeCache(CacheTask cacheTask) {
        // Runs only on the worker thread. It looks up an existing row by URL and updates that row
        // by id, otherwise it inserts, so one URL keeps a single row. Any exception is logged with
        // the URL and the task is lost.
        CacheEntry cacheEntry = cacheTask.getCacheEntry();
        try {
            ContentValues cv = new ContentValues();
            cv.put("url", cacheEntry.getUrl());
            cv.put("fileName", cacheEntry.getFileName());
            cv.put("mimeType", cacheEntry.getMimeType());
            cv.put("encoding", cacheEntry.getEncoding());
            cv.put("maxAge", cacheEntry.getMaxAge());
            cv.put("expires", cacheEntry.getExpires());
            /**
             * 查询是否存在记录
             */
            CacheEntry existingEntry = null;
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            // Sleeps in 10 ms steps for as long as this thread holds the database lock, then
            // queries.
            while (db.isDbLockedByCurrentThread()) {
                Thread.sleep(10);
            }
            Cursor c = db.rawQuery("select * from app_cache where url = ?", new String[]{cacheEntry.getUrl()});
            if (c != null && c.getCount() > 0 && c.moveToNext()) {
                existingEntry = new CacheEntry();
                existingEntry.parse(c);
            }
            if (c != null) {
                c.close();
            }
            db = dbHelper.getWritableDatabase();

            while (db.isDbLockedByCurrentThread()) {
                Thread.sleep(10);
            }
            if (existingEntry == null) { // 新增
                db.insert("app_cache", null, cv);
            } else {
                // Copying the old id keeps the row's primary key unchanged while every other
                // column is overwritten.
                cv.put("id", existingEntry.getId());
                db.update("app_cache", cv, "id=?", new String[]{Long.toString(existingEntry.getId())});
            }


        } catch (Exception e) {
            Log.e(UrlCache.class.getSimpleName(), "set cache data failed: " + cacheEntry.getUrl());
        }

    }


}
