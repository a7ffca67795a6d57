// Stand-in for xUtils 2's com.lidroid.xutils.db.sqlite.Selector (a SELECT over one entity table).
package com.lidroid.xutils.db.sqlite;

/** Which rows of an entity's table DbUtils.findAll returns, and in what order. */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    /** The first condition: column op value (the value is bound as a parameter). */
    public Selector where(String columnName, String op, Object value) {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    /** AND column op value. */
    public Selector and(String columnName, String op, Object value) {
        where.and(columnName, op, value);
        return this;
    }

    /** AND the builder's conditions. */
    public Selector and(WhereBuilder whereBuilder) {
        where.and(whereBuilder);
        return this;
    }

    /** Sorts by the column, descending when desc is true. */
    public Selector orderBy(String columnName, boolean desc) {
        orderBy = "\"" + columnName + "\"" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The WHERE conditions, or null. */
    public WhereBuilder getWhereBuilder() {
        return where;
    }

    /** The ORDER BY text without the keywords, or null. */
    public String getOrderBy() {
        return orderBy;
    }
}
