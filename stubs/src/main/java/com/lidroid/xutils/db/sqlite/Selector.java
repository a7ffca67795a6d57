// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (a SELECT over one entity table).
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** Which rows of an entity's table DbUtils.findAll returns, and in what order. */
public class Selector {
    private final Class<?> entityType;
    private final WhereBuilder where = WhereBuilder.b();
    private final List<String> orderBy = new ArrayList<String>();

    private Selector(Class<?> entityType) {
        if (entityType == null) {
            throw new IllegalArgumentException("entityType is null");
        }
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** The first condition: column op value (the value is bound as a parameter). */
    public Selector where(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        return this;
    }

    /** AND column op value. */
    public Selector and(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        return this;
    }

    /** AND (the builder's conditions). */
    public Selector and(WhereBuilder whereBuilder) {
        where.andGroup(whereBuilder);
        return this;
    }

    /** Sorts by the column, descending when desc is true; later calls sort within earlier ones. */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add(WhereBuilder.quoteIdentifier(columnName) + (desc ? " DESC" : " ASC"));
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE conditions (possibly empty). */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY text without the keywords, or null. */
    public String getOrderBy() {
        if (orderBy.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < orderBy.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(orderBy.get(i));
        }
        return sb.toString();
    }
}
