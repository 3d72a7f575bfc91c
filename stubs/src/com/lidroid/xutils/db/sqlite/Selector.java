// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (not served by any registry):
// records table, condition and order, and replays them on an xUtils3 DbManager.selector(...) when a query runs.
package com.lidroid.xutils.db.sqlite;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    final Class<?> entityType;
    private org.xutils.db.sqlite.WhereBuilder where;
    final List<Object[]> orderBy = new ArrayList<Object[]>();

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        where = whereBuilder == null ? null : whereBuilder.xutilsWhere;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        where = org.xutils.db.sqlite.WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (where == null) return where(columnName, op, value);
        where.and(columnName, op, value);
        return this;
    }

    public Selector and(WhereBuilder whereBuilder) {
        if (where == null) return where(whereBuilder);
        where.and(whereBuilder.xutilsWhere);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(new Object[]{columnName, desc});
        return this;
    }

    public DbModelSelector groupBy(String columnName) {
        return new DbModelSelector(this, columnName);
    }

    /** The same query as an xUtils3 selector on the given manager. */
    public <T> org.xutils.db.Selector<T> toXutils(DbManager db) throws DbException {
        @SuppressWarnings("unchecked")
        org.xutils.db.Selector<T> s = (org.xutils.db.Selector<T>) db.selector(entityType);
        if (where != null) s.where(where);
        for (Object[] o : orderBy) s.orderBy((String) o[0], (Boolean) o[1]);
        return s;
    }
}
