// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.SqlInfo (not served by any registry):
// SQL text with bound arguments, handed over as an xUtils3 org.xutils.db.sqlite.SqlInfo.
package com.lidroid.xutils.db.sqlite;

import org.xutils.common.util.KeyValue;

public class SqlInfo {

    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public org.xutils.db.sqlite.SqlInfo toXutils() {
        org.xutils.db.sqlite.SqlInfo info = new org.xutils.db.sqlite.SqlInfo(sql);
        for (Object arg : bindArgs) info.addBindArg(new KeyValue(null, arg));
        return info;
    }
}
