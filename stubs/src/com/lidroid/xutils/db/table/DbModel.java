// Stand-in for xUtils 2's com.lidroid.xutils.db.table.DbModel (not served by any registry):
// one result row, read from an xUtils3 org.xutils.db.table.DbModel.
package com.lidroid.xutils.db.table;

public class DbModel {

    private final org.xutils.db.table.DbModel row;

    public DbModel(org.xutils.db.table.DbModel row) {
        this.row = row;
    }

    public String getString(String columnName) {
        return row.getString(columnName);
    }
}
