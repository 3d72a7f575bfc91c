/*
 * Creates a DbUtils and lets a listener set up its tables. createTable makes sure an entity's
 * table exists and has every column the entity declares. An existing table only gains missing
 * columns; columns are never dropped or changed. A static map records, per DbUtils, which classes
 * have been checked, so repeat calls return at once until removeAllTabMap clears that DbUtils.
 */
package com.learn.sxzjpx.db;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xutils.DbManager;
import org.xutils.db.sqlite.SqlInfoBuilder;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;

/**
 * 建库建表：表不存在则创建，已存在则补上实体新增的列
 */
public class XutilsDbUpdateHelper {

    public interface XutilsCreateTabListener {
        void createTab(DbUtils dbutils) throws Exception;
    }

    /** 每个 DbUtils 已处理过的表 */
    private static final Map<DbUtils, Set<Class<?>>> tabMap = new HashMap<>();

    public static DbUtils build(DbUtils.DaoConfig config, XutilsCreateTabListener listener) {
        DbUtils dbUtils = DbUtils.create(config);
        try {
            listener.createTab(dbUtils);
        } catch (Exception e) {
            // Any failure during table setup aborts build, so no DbUtils is returned with its
            // tables partly set up.
            throw new IllegalStateException("create tables failed", e);
        }
        return dbUtils;
    }

    public static synchronized void createTable(DbUtils dbUtils, Class<?> cls) throws DbException {
        Set<Class<?>> tables = tabMap.get(dbUtils);
        if (tables == null) {
            tables = new HashSet<>();
            tabMap.put(dbUtils, tables);
        }
        // Once checked, a class is not checked again for this DbUtils in the running process.
        if (tables.contains(cls)) {
            return;
        }
        DbManager db = dbUtils.getDbManager();
        TableEntity<?> table = db.getTable(cls);
        if (!table.tableIsExist()) {
            db.execNonQuery(SqlInfoBuilder.buildCreateTableSqlInfo(table));
        } else {
            Set<String> columns = new HashSet<>();
            Cursor cursor = db.execQuery("PRAGMA table_info(\"" + table.getName() + "\")");
            try {
                while (cursor.moveToNext()) {
                    columns.add(cursor.getString(cursor.getColumnIndex("name")));
                }
            } finally {
                cursor.close();
            }
            for (String column : table.getColumnMap().keySet()) {
                if (!columns.contains(column)) {
                    db.addColumn(cls, column);
                }
            }
        }
        // The class is recorded only after success. A DbException thrown above leaves it
        // unrecorded, so the next call tries again.
        tables.add(cls);
    }

    public static synchronized void removeAllTabMap(DbUtils dbUtils) {
        tabMap.remove(dbUtils);
    }
}
