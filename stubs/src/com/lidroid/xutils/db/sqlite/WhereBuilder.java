// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder (not served by any registry):
// builds its condition in an org.xutils.db.sqlite.WhereBuilder (xUtils3).
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

    final org.xutils.db.sqlite.WhereBuilder xutilsWhere;

    private WhereBuilder(org.xutils.db.sqlite.WhereBuilder xutilsWhere) {
        this.xutilsWhere = xutilsWhere;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder(org.xutils.db.sqlite.WhereBuilder.b(columnName, op, value));
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        xutilsWhere.and(columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        xutilsWhere.or(columnName, op, value);
        return this;
    }

    /** The xUtils3 condition this builder holds. */
    public org.xutils.db.sqlite.WhereBuilder toXutils() {
        return xutilsWhere;
    }
}
