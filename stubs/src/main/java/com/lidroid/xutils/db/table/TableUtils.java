// Stand-in for xUtils 2's com.lidroid.xutils.db.table.TableUtils (the table name of an entity class).
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Table;

public final class TableUtils {
    private TableUtils() {
    }

    /** The @Table name of the class. */
    public static String getTableName(Class<?> entityType) {
        return entityType.getAnnotation(Table.class).name();
    }
}
