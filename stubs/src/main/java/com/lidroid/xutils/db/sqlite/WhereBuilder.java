// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.WhereBuilder (a WHERE clause built from column, operator, value).
package com.lidroid.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A WHERE clause made of terms "column op ?" joined by AND. Column names must be plain identifiers
 * and operators come from a fixed list; every value is kept apart and bound as a ? parameter.
 */
public class WhereBuilder {
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    /** SQL fragments in order, each already holding its own ? marks; values in {@link #args}. */
    private final List<String> terms = new ArrayList<String>();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    /** An empty clause. */
    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    /** A clause holding one term. */
    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    /** Adds "AND column op value". */
    public WhereBuilder and(String columnName, String op, Object value) {
        StringBuilder sql = new StringBuilder();
        List<Object> termArgs = new ArrayList<Object>();
        appendTerm(sql, termArgs, columnName, op, value);
        terms.add(sql.toString());
        args.addAll(termArgs);
        return this;
    }

    /** Adds "AND (other)"; used by Selector.and(WhereBuilder). */
    void andGroup(WhereBuilder other) {
        if (other == null || other.isEmpty()) {
            return;
        }
        terms.add("(" + other.getSql() + ")");
        args.addAll(other.args);
    }

    /** True when the clause has no term. */
    public boolean isEmpty() {
        return terms.isEmpty();
    }

    /** The clause text without the WHERE keyword, with one ? per value. */
    public String getSql() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < terms.size(); i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            sb.append(terms.get(i));
        }
        return sb.toString();
    }

    /** The values for the ? marks of {@link #getSql()}, in order. */
    public List<Object> getArgs() {
        return new ArrayList<Object>(args);
    }

    @Override
    public String toString() {
        return getSql() + " " + args;
    }

    /** "name" quoted, after checking it is a plain identifier. */
    public static String quoteIdentifier(String name) {
        if (name == null || !IDENTIFIER.matcher(name.trim()).matches()) {
            throw new IllegalArgumentException("not a column name: " + name);
        }
        return "\"" + name.trim() + "\"";
    }

    private static void appendTerm(StringBuilder sql, List<Object> termArgs, String columnName, String op, Object value) {
        String column = quoteIdentifier(columnName);
        String o = op == null ? "" : op.trim().toUpperCase(Locale.US).replaceAll("\\s+", " ");
        if (o.equals("==")) {
            o = "=";
        }
        if (o.equals("<>")) {
            o = "!=";
        }
        if (o.equals("=") || o.equals("!=") || o.equals("IS") || o.equals("IS NOT")) {
            if (value == null) {
                sql.append(column).append(o.equals("=") || o.equals("IS") ? " IS NULL" : " IS NOT NULL");
            } else {
                sql.append(column).append(' ').append(o).append(" ?");
                termArgs.add(value);
            }
        } else if (o.equals("<") || o.equals("<=") || o.equals(">") || o.equals(">=")
                || o.equals("LIKE") || o.equals("NOT LIKE")) {
            sql.append(column).append(' ').append(o).append(" ?");
            termArgs.add(value);
        } else if (o.equals("IN") || o.equals("NOT IN")) {
            List<Object> values = new ArrayList<Object>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                int n = Array.getLength(value);
                for (int i = 0; i < n; i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            if (values.isEmpty()) {
                // x IN () is never true; x NOT IN () always is.
                sql.append(o.equals("IN") ? "0" : "1");
                return;
            }
            sql.append(column).append(' ').append(o).append(" (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
                termArgs.add(values.get(i));
            }
            sql.append(')');
        } else {
            throw new IllegalArgumentException("unsupported operator: " + op);
        }
    }
}
