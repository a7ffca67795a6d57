// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: a small ORM over SQLiteDatabase, written from the app's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stores entity objects in one SQLite database file of the app.
 * <ul>
 * <li>The table is the class's {@code @Table(name)}; it is created on first use (CREATE TABLE IF NOT EXISTS),
 * and columns the class has but the table lacks are added.</li>
 * <li>Every instance field that is not static or transient and has a storable type (String, char, the integer
 * types, boolean, float, double, byte[], Date) is a column, named by its {@code @Column(column)} or else by the
 * field's own name.</li>
 * <li>A field named {@code id} or {@code _id} of an integer type is the key: INTEGER PRIMARY KEY AUTOINCREMENT,
 * left out of inserts and set on the object after save.</li>
 * <li>Every value travels as a bound ? parameter.</li>
 * </ul>
 * One instance per database file; {@link #create} hands back the open one.
 */
public class DbUtils {

    /** Told when the file's stored version is lower than the version given to {@link #create}. */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();
    private static final Map<Class<?>, EntityInfo> ENTITIES = new HashMap<Class<?>, EntityInfo>();

    private final SQLiteDatabase database;
    /** Tables checked (created, columns complete) since the last schema change through this object. */
    private final Set<String> checkedTables = new HashSet<String>();

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (creating it if needed) the database file dbName of the app, at dbVersion. When the file was at a
     * lower, non-zero version, the listener's onUpgrade runs first; then the file is marked dbVersion.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (INSTANCES) {
            String path = app.getDatabasePath(dbName).getAbsolutePath();
            DbUtils utils = INSTANCES.get(path);
            if (utils == null || !utils.database.isOpen()) {
                SQLiteDatabase db = app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
                utils = new DbUtils(db);
                INSTANCES.put(path, utils);
            }
            utils.applyVersion(dbVersion, listener);
            return utils;
        }
    }

    private synchronized void applyVersion(int newVersion, DbUpgradeListener listener) {
        int oldVersion = database.getVersion();
        if (oldVersion == newVersion) {
            return;
        }
        if (oldVersion != 0 && oldVersion < newVersion && listener != null) {
            listener.onUpgrade(this, oldVersion, newVersion);
            checkedTables.clear();
        }
        database.setVersion(newVersion);
    }

    // ------------------------------------------------------------------ queries

    /** The rows the selector picks, as new objects of its entity class; an empty list when none. */
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        EntityInfo info = entityInfo(selector.getEntityType());
        ensureTable(info);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.table));
        WhereBuilder where = selector.getWhereBuilder();
        List<Object> args = Collections.emptyList();
        if (where != null && !where.isEmpty()) {
            sql.append(" WHERE ").append(where.getSql());
            args = where.getArgs();
        }
        String orderBy = selector.getOrderBy();
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = query(sql.toString(), args);
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) info.read(cursor);
                result.add(entity);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("query failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Every row of the class's table. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    // ------------------------------------------------------------------ writes

    /** Inserts the object as a new row and sets the generated id on it. */
    public synchronized void save(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        EntityInfo info = entityInfo(entity.getClass());
        ensureTable(info);
        insert(info, entity);
    }

    /** Updates the row with the object's id when the id is set and the row exists; otherwise saves it as a new row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        EntityInfo info = entityInfo(entity.getClass());
        ensureTable(info);
        Long id = info.getId(entity);
        if (id != null && id.longValue() != 0 && exists(info, id.longValue())) {
            update(info, entity, id.longValue());
        } else {
            insert(info, entity);
        }
    }

    /** Deletes the row with the object's id. */
    public synchronized void delete(Object entity) throws DbException {
        if (entity == null) {
            return;
        }
        EntityInfo info = entityInfo(entity.getClass());
        if (info.id == null) {
            throw new DbException(info.type.getName() + " has no id field");
        }
        Long id = info.getId(entity);
        if (id == null) {
            throw new DbException("the " + info.type.getSimpleName() + " has no id value");
        }
        ensureTable(info);
        String sql = "DELETE FROM " + quote(info.table) + " WHERE " + quote(info.id.column) + " = ?";
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql);
            bind(st, 1, id);
            st.executeUpdateDelete();
        } catch (Exception e) {
            throw new DbException("delete failed: " + sql, e);
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    /** Runs the caller's SQL statement as it is. */
    public synchronized void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (Exception e) {
            throw new DbException("statement failed: " + sql, e);
        } finally {
            checkedTables.clear();
        }
    }

    // ------------------------------------------------------------------ internals

    private void insert(EntityInfo info, Object entity) throws DbException {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(quote(info.table));
        if (info.columns.isEmpty()) {
            sql.append(" DEFAULT VALUES");
        } else {
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            for (ColumnField c : info.columns) {
                if (names.length() > 0) {
                    names.append(", ");
                    marks.append(", ");
                }
                names.append(quote(c.column));
                marks.append('?');
            }
            sql.append(" (").append(names).append(") VALUES (").append(marks).append(')');
        }
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql.toString());
            int i = 1;
            for (ColumnField c : info.columns) {
                bind(st, i++, c.get(entity));
            }
            long rowId = st.executeInsert();
            if (rowId == -1) {
                throw new DbException("insert failed: " + sql);
            }
            if (info.id != null) {
                info.setId(entity, rowId);
            }
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException("insert failed: " + sql, e);
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    private void update(EntityInfo info, Object entity, long id) throws DbException {
        if (info.columns.isEmpty()) {
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(info.table)).append(" SET ");
        for (int i = 0; i < info.columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(info.columns.get(i).column)).append(" = ?");
        }
        sql.append(" WHERE ").append(quote(info.id.column)).append(" = ?");
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql.toString());
            int i = 1;
            for (ColumnField c : info.columns) {
                bind(st, i++, c.get(entity));
            }
            st.bindLong(i, id);
            st.executeUpdateDelete();
        } catch (Exception e) {
            throw new DbException("update failed: " + sql, e);
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    private boolean exists(EntityInfo info, long id) throws DbException {
        String sql = "SELECT COUNT(*) FROM " + quote(info.table) + " WHERE " + quote(info.id.column) + " = ?";
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql);
            st.bindLong(1, id);
            return st.simpleQueryForLong() > 0;
        } catch (Exception e) {
            throw new DbException("query failed: " + sql, e);
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    /** Runs a query with its values bound by type (not as strings) through a cursor factory. */
    private Cursor query(String sql, final List<Object> args) {
        return database.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase db, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                for (int i = 0; i < args.size(); i++) {
                    bind(query, i + 1, args.get(i));
                }
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, null);
    }

    private static void bind(SQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Boolean) {
            program.bindLong(index, ((Boolean) value).booleanValue() ? 1 : 0);
        } else if (value instanceof java.util.Date) {
            program.bindLong(index, ((java.util.Date) value).getTime());
        } else if (value instanceof Byte || value instanceof Short || value instanceof Integer || value instanceof Long) {
            program.bindLong(index, ((Number) value).longValue());
        } else if (value instanceof Float || value instanceof Double) {
            program.bindDouble(index, ((Number) value).doubleValue());
        } else if (value instanceof byte[]) {
            program.bindBlob(index, (byte[]) value);
        } else {
            program.bindString(index, value.toString());
        }
    }

    /** Creates the table when missing and adds any column the class has but the table lacks. */
    private void ensureTable(EntityInfo info) throws DbException {
        if (checkedTables.contains(info.table)) {
            return;
        }
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.table)).append(" (");
        boolean first = true;
        if (info.id != null) {
            create.append(quote(info.id.column)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            first = false;
        }
        for (ColumnField c : info.columns) {
            if (!first) {
                create.append(", ");
            }
            create.append(quote(c.column)).append(' ').append(c.sqlType);
            first = false;
        }
        create.append(')');
        Cursor cursor = null;
        try {
            database.execSQL(create.toString());
            Set<String> present = new HashSet<String>();
            cursor = database.rawQuery("PRAGMA table_info(" + quote(info.table) + ")", null);
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                present.add(cursor.getString(nameIndex).toLowerCase(java.util.Locale.US));
            }
            cursor.close();
            cursor = null;
            for (ColumnField c : info.columns) {
                if (!present.contains(c.column.toLowerCase(java.util.Locale.US))) {
                    database.execSQL("ALTER TABLE " + quote(info.table) + " ADD COLUMN " + quote(c.column) + " " + c.sqlType);
                }
            }
            checkedTables.add(info.table);
        } catch (Exception e) {
            throw new DbException("cannot prepare table " + info.table, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** A table or column name in double quotes (inner quotes doubled). */
    private static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    private static EntityInfo entityInfo(Class<?> type) throws DbException {
        synchronized (ENTITIES) {
            EntityInfo info = ENTITIES.get(type);
            if (info == null) {
                info = new EntityInfo(type);
                ENTITIES.put(type, info);
            }
            return info;
        }
    }

    /** How one class maps to its table. */
    private static final class EntityInfo {
        final Class<?> type;
        final String table;
        final ColumnField id;
        final List<ColumnField> columns = new ArrayList<ColumnField>();

        EntityInfo(Class<?> type) throws DbException {
            this.type = type;
            this.table = TableUtils.getTableName(type);
            Map<String, ColumnField> byColumn = new LinkedHashMap<String, ColumnField>();
            ColumnField idField = null;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                        continue;
                    }
                    String sqlType = sqlType(f.getType());
                    if (sqlType == null) {
                        continue;
                    }
                    Column col = f.getAnnotation(Column.class);
                    String name = col != null && col.column().trim().length() > 0 ? col.column().trim() : f.getName();
                    String key = name.toLowerCase(java.util.Locale.US);
                    if (byColumn.containsKey(key) || (idField != null && idField.column.equalsIgnoreCase(name))) {
                        continue; // a subclass field of the same column wins
                    }
                    f.setAccessible(true);
                    ColumnField cf = new ColumnField(f, name, sqlType);
                    if (idField == null && ("id".equals(f.getName()) || "_id".equals(f.getName())) && isIntegral(f.getType())) {
                        idField = cf;
                    } else {
                        byColumn.put(key, cf);
                    }
                }
            }
            this.id = idField;
            this.columns.addAll(byColumn.values());
            try {
                Constructor<?> ctor = type.getDeclaredConstructor();
                ctor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(type.getName() + " needs a constructor without arguments", e);
            }
        }

        Long getId(Object entity) throws DbException {
            if (id == null) {
                return null;
            }
            Object v = id.get(entity);
            return v == null ? null : Long.valueOf(((Number) v).longValue());
        }

        void setId(Object entity, long value) throws DbException {
            Class<?> t = id.field.getType();
            try {
                if (t == int.class || t == Integer.class) {
                    id.field.set(entity, Integer.valueOf((int) value));
                } else if (t == long.class || t == Long.class) {
                    id.field.set(entity, Long.valueOf(value));
                } else if (t == short.class || t == Short.class) {
                    id.field.set(entity, Short.valueOf((short) value));
                } else {
                    id.field.set(entity, Byte.valueOf((byte) value));
                }
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor cursor) throws Exception {
            Constructor<?> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            Object entity = ctor.newInstance();
            if (id != null) {
                id.read(cursor, entity);
            }
            for (ColumnField c : columns) {
                c.read(cursor, entity);
            }
            return entity;
        }
    }

    /** One stored field. */
    private static final class ColumnField {
        final Field field;
        final String column;
        final String sqlType;

        ColumnField(Field field, String column, String sqlType) {
            this.field = field;
            this.column = column;
            this.sqlType = sqlType;
        }

        Object get(Object entity) throws DbException {
            try {
                Object v = field.get(entity);
                if (v instanceof Character) {
                    return v.toString();
                }
                return v;
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        void read(Cursor cursor, Object entity) throws IllegalAccessException {
            int index = cursor.getColumnIndex(column);
            if (index < 0) {
                return;
            }
            Class<?> t = field.getType();
            if (cursor.isNull(index)) {
                if (!t.isPrimitive()) {
                    field.set(entity, null);
                }
                return;
            }
            if (t == String.class) {
                field.set(entity, cursor.getString(index));
            } else if (t == int.class || t == Integer.class) {
                field.set(entity, Integer.valueOf(cursor.getInt(index)));
            } else if (t == long.class || t == Long.class) {
                field.set(entity, Long.valueOf(cursor.getLong(index)));
            } else if (t == short.class || t == Short.class) {
                field.set(entity, Short.valueOf(cursor.getShort(index)));
            } else if (t == byte.class || t == Byte.class) {
                field.set(entity, Byte.valueOf((byte) cursor.getInt(index)));
            } else if (t == boolean.class || t == Boolean.class) {
                field.set(entity, Boolean.valueOf(cursor.getInt(index) != 0));
            } else if (t == float.class || t == Float.class) {
                field.set(entity, Float.valueOf(cursor.getFloat(index)));
            } else if (t == double.class || t == Double.class) {
                field.set(entity, Double.valueOf(cursor.getDouble(index)));
            } else if (t == char.class || t == Character.class) {
                String s = cursor.getString(index);
                if (s != null && s.length() > 0) {
                    field.set(entity, Character.valueOf(s.charAt(0)));
                }
            } else if (t == byte[].class) {
                field.set(entity, cursor.getBlob(index));
            } else if (t == java.util.Date.class) {
                field.set(entity, new java.util.Date(cursor.getLong(index)));
            } else if (t == java.sql.Date.class) {
                field.set(entity, new java.sql.Date(cursor.getLong(index)));
            }
        }
    }

    private static boolean isIntegral(Class<?> t) {
        return t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == short.class || t == Short.class || t == byte.class || t == Byte.class;
    }

    /** The column type for a field type, or null when the type is not stored. */
    private static String sqlType(Class<?> t) {
        if (isIntegral(t) || t == boolean.class || t == Boolean.class
                || t == java.util.Date.class || t == java.sql.Date.class) {
            return "INTEGER";
        }
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        }
        if (t == String.class || t == char.class || t == Character.class) {
            return "TEXT";
        }
        if (t == byte[].class) {
            return "BLOB";
        }
        return null;
    }
}
