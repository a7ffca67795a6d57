// Stand-in for xUtils 2's com.lidroid.xutils.exception.DbException (a failed database operation).
package com.lidroid.xutils.exception;

/** Thrown by DbUtils when a database operation fails. Checked, as callers catch it. */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
