// Stand-in for xUtils 2's com.lidroid.xutils.db.table.TableUtils (the table name of an entity class).
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.db.annotation.Table;

public final class TableUtils {
    private TableUtils() {
    }

    /** The @Table name of the class, or its full name with '.' and '$' replaced by '_' when it has none. */
    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table != null && table.name() != null && table.name().trim().length() > 0) {
            return table.name().trim();
        }
        return entityType.getName().replace('.', '_').replace('$', '_');
    }
}
