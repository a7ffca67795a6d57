// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder (a WHERE clause built from column, operator, value).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause made of terms "column op ?" joined by AND; every value is kept apart and bound as a ? parameter. */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** A clause holding one term. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    /** Adds "AND column op ?". */
    public WhereBuilder and(String columnName, String op, Object value) {
        if (sql.length() > 0) {
            sql.append(" AND ");
        }
        sql.append('"').append(columnName).append("\" ").append(op).append(" ?");
        args.add(value);
        return this;
    }

    /** Adds "AND other"; used by Selector.and(WhereBuilder). */
    void and(WhereBuilder other) {
        sql.append(" AND ").append(other.sql);
        args.addAll(other.args);
    }

    /** The clause text without the WHERE keyword, with one ? per value. */
    public String getSql() {
        return sql.toString();
    }

    /** The values for the ? marks of {@link #getSql()}, in order. */
    public List<Object> getArgs() {
        return args;
    }
}
