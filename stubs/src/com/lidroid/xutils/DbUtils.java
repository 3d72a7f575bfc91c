// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils (not served by any registry): the members the app
// calls, each handing its work to an xUtils3 org.xutils.DbManager opened through x.getDb(...).
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.DbModelSelector;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;

import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

    private final DaoConfig daoConfig;
    private DbManager db;

    private DbUtils(DaoConfig config) {
        daoConfig = config;
        db = open(config);
    }

    /**
     * Each call opens a new instance, whereas xUtils 2's create returns the instance it already
     * holds for the same database name.
     */
    public static DbUtils create(DaoConfig daoConfig) {
        return new DbUtils(daoConfig);
    }

    private static DbManager open(DaoConfig c) {
        DbManager.DaoConfig config = new DbManager.DaoConfig().setDbName(c.dbName)
                .setDbVersion(c.dbVersion).setAllowTransaction(c.allowTransaction);
        if (c.dbDir != null) config.setDbDir(new File(c.dbDir));
        return x.getDb(config);
    }

    /** xUtils3 fixes this when the manager opens, so a change reopens the database. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        if (allowTransaction != daoConfig.allowTransaction) {
            daoConfig.allowTransaction = allowTransaction;
            close();
            db = open(daoConfig);
        }
        return this;
    }

    public DaoConfig getDaoConfig() {
        return daoConfig;
    }

    public SQLiteDatabase getDatabase() {
        return db.getDatabase();
    }

    public DbManager getDbManager() {
        return db;
    }

    public void save(Object entity) throws DbException {
        try {
            db.save(entity);
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        try {
            db.delete(entityType, whereBuilder.toXutils());
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            db.delete(entityType);
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public <T> T findFirst(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findFirst(Selector.from(entityType).where(whereBuilder));
    }

    public <T> T findFirst(Selector selector) throws DbException {
        try {
            return selector.<T>toXutils(db).findFirst();
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public <T> List<T> findAll(Class<T> entityType, WhereBuilder whereBuilder) throws DbException {
        return findAll(Selector.from(entityType).where(whereBuilder));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        try {
            return selector.<T>toXutils(db).findAll();
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    /** Null when the table does not exist yet, as xUtils3 answers. */
    public List<DbModel> findDbModelAll(DbModelSelector selector) throws DbException {
        try {
            List<org.xutils.db.table.DbModel> rows = selector.toXutils(db).findAll();
            if (rows == null) return null;
            List<DbModel> models = new ArrayList<DbModel>(rows.size());
            for (org.xutils.db.table.DbModel row : rows) models.add(new DbModel(row));
            return models;
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        try {
            return db.execQuery(sqlInfo.toXutils());
        } catch (org.xutils.ex.DbException e) {
            throw new DbException(e);
        }
    }

    public void close() {
        try {
            db.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private String dbDir;
        private boolean allowTransaction = true;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        /** Null means the app's own databases folder. */
        public String getDbDir() {
            return dbDir;
        }

        public void setDbDir(String dbDir) {
            this.dbDir = dbDir;
        }
    }
}
