// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.DbModelSelector (not served by any registry):
// a grouped Selector, run as an xUtils3 org.xutils.db.DbModelSelector.
package com.lidroid.xutils.db.sqlite;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public class DbModelSelector {

    private final Selector selector;
    private final String groupBy;
    private final List<Object[]> orderBy = new ArrayList<Object[]>();

    DbModelSelector(Selector selector, String groupBy) {
        this.selector = selector;
        this.groupBy = groupBy;
    }

    public DbModelSelector orderBy(String columnName, boolean desc) {
        orderBy.add(new Object[]{columnName, desc});
        return this;
    }

    public org.xutils.db.DbModelSelector toXutils(DbManager db) throws DbException {
        org.xutils.db.DbModelSelector s = selector.toXutils(db).groupBy(groupBy);
        for (Object[] o : orderBy) s.orderBy((String) o[0], (Boolean) o[1]);
        return s;
    }
}
