// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (not served by any registry):
// the checked database error of the DbUtils stand-in; it wraps the org.xutils.ex.DbException of xUtils3.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
