// Stand-in for xUtils 2's com.lidroid.xutils.DbUtils: a small ORM over SQLiteDatabase, written from the app's calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.TableUtils;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores entity objects in one SQLite database file of the app.
 * <ul>
 * <li>The table is the class's {@code @Table(name)}; it is created on first use (CREATE TABLE IF NOT EXISTS).</li>
 * <li>Every instance field of type String, int or long that is not static or transient is a column, named by
 * its {@code @Column(column)} or else by the field's own name.</li>
 * <li>The int field named {@code id} is the key: INTEGER PRIMARY KEY AUTOINCREMENT, left out of inserts and
 * set on the object after save.</li>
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

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens (creating it if needed) the database file dbName of the app, at dbVersion. When the file was at a
     * lower, non-zero version, the listener's onUpgrade runs first; then the file is marked dbVersion.
     */
    public static DbUtils create(Context context, String dbName, int dbVersion, DbUpgradeListener listener) {
        Context app = context.getApplicationContext();
        synchronized (INSTANCES) {
            String path = app.getDatabasePath(dbName).getAbsolutePath();
            DbUtils utils = INSTANCES.get(path);
            if (utils == null || !utils.database.isOpen()) {
                utils = new DbUtils(app.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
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
        if (oldVersion != 0 && oldVersion < newVersion) {
            listener.onUpgrade(this, oldVersion, newVersion);
        }
        database.setVersion(newVersion);
    }

    // ------------------------------------------------------------------ queries

    /** The rows the selector picks, as new objects of its entity class; an empty list when none. */
    public synchronized <T> List<T> findAll(Selector selector) throws DbException {
        EntityInfo info = entityInfo(selector.getEntityType());
        ensureTable(info);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(info.table));
        List<String> args = new ArrayList<String>();
        WhereBuilder where = selector.getWhereBuilder();
        if (where != null) {
            sql.append(" WHERE ").append(where.getSql());
            for (Object arg : where.getArgs()) {
                args.add(String.valueOf(arg));
            }
        }
        if (selector.getOrderBy() != null) {
            sql.append(" ORDER BY ").append(selector.getOrderBy());
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = null;
        try {
            // Values go as text; SQLite compares them with the INTEGER columns as numbers.
            cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
            while (cursor.moveToNext()) {
                @SuppressWarnings("unchecked")
                T entity = (T) info.read(cursor);
                result.add(entity);
            }
        } catch (Exception e) {
            throw new DbException("query failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    // ------------------------------------------------------------------ writes

    /** Inserts the object as a new row and sets the generated id on it. */
    public synchronized void save(Object entity) throws DbException {
        EntityInfo info = entityInfo(entity.getClass());
        ensureTable(info);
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
        String sql = "INSERT INTO " + quote(info.table) + " (" + names + ") VALUES (" + marks + ")";
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql);
            bindColumns(st, info, entity);
            info.id.setInt(entity, (int) st.executeInsert());
        } catch (Exception e) {
            throw new DbException("insert failed: " + sql, e);
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    /** Updates the row with the object's id when the id is set; otherwise saves it as a new row. */
    public synchronized void saveOrUpdate(Object entity) throws DbException {
        EntityInfo info = entityInfo(entity.getClass());
        int id = info.getId(entity);
        if (id == 0) {
            save(entity);
            return;
        }
        StringBuilder sql = new StringBuilder("UPDATE ").append(quote(info.table)).append(" SET ");
        for (int i = 0; i < info.columns.size(); i++) {
            if (i > 0) {
                sql.append(", ");
            }
            sql.append(quote(info.columns.get(i).column)).append(" = ?");
        }
        sql.append(" WHERE ").append(quote(info.id.getName())).append(" = ?");
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql.toString());
            bindColumns(st, info, entity);
            st.bindLong(info.columns.size() + 1, id);
            st.executeUpdateDelete();
        } catch (Exception e) {
            throw new DbException("update failed: " + sql, e);
        } finally {
            if (st != null) {
                st.close();
            }
        }
    }

    /** Deletes the row with the object's id. */
    public synchronized void delete(Object entity) throws DbException {
        EntityInfo info = entityInfo(entity.getClass());
        ensureTable(info);
        String sql = "DELETE FROM " + quote(info.table) + " WHERE " + quote(info.id.getName()) + " = ?";
        SQLiteStatement st = null;
        try {
            st = database.compileStatement(sql);
            st.bindLong(1, info.getId(entity));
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
        }
    }

    // ------------------------------------------------------------------ internals

    private static void bindColumns(SQLiteStatement st, EntityInfo info, Object entity) throws IllegalAccessException {
        for (int i = 0; i < info.columns.size(); i++) {
            Object value = info.columns.get(i).field.get(entity);
            if (value == null) {
                st.bindNull(i + 1);
            } else if (value instanceof String) {
                st.bindString(i + 1, (String) value);
            } else {
                st.bindLong(i + 1, ((Number) value).longValue());
            }
        }
    }

    private void ensureTable(EntityInfo info) throws DbException {
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(info.table))
                .append(" (").append(quote(info.id.getName())).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (ColumnField c : info.columns) {
            create.append(", ").append(quote(c.column)).append(c.field.getType() == String.class ? " TEXT" : " INTEGER");
        }
        create.append(')');
        try {
            database.execSQL(create.toString());
        } catch (Exception e) {
            throw new DbException("cannot prepare table " + info.table, e);
        }
    }

    /** A table or column name in double quotes. */
    private static String quote(String name) {
        return "\"" + name + "\"";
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
        final Field id;
        final List<ColumnField> columns = new ArrayList<ColumnField>();

        EntityInfo(Class<?> type) throws DbException {
            this.type = type;
            this.table = TableUtils.getTableName(type);
            try {
                this.id = type.getDeclaredField("id");
            } catch (NoSuchFieldException e) {
                throw new DbException(type.getName() + " has no id field", e);
            }
            id.setAccessible(true);
            for (Field f : type.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (f.equals(id) || Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())
                        || (t != String.class && t != int.class && t != long.class)) {
                    continue;
                }
                f.setAccessible(true);
                Column col = f.getAnnotation(Column.class);
                columns.add(new ColumnField(f, col != null ? col.column() : f.getName()));
            }
        }

        int getId(Object entity) throws DbException {
            try {
                return id.getInt(entity);
            } catch (IllegalAccessException e) {
                throw new DbException(e);
            }
        }

        Object read(Cursor cursor) throws Exception {
            Object entity = type.getDeclaredConstructor().newInstance();
            id.setInt(entity, cursor.getInt(cursor.getColumnIndex(id.getName())));
            for (ColumnField c : columns) {
                int index = cursor.getColumnIndex(c.column);
                Class<?> t = c.field.getType();
                if (t == String.class) {
                    c.field.set(entity, cursor.getString(index));
                } else if (t == int.class) {
                    c.field.setInt(entity, cursor.getInt(index));
                } else {
                    c.field.setLong(entity, cursor.getLong(index));
                }
            }
            return entity;
        }
    }

    /** One stored field and its column. */
    private static final class ColumnField {
        final Field field;
        final String column;

        ColumnField(Field field, String column) {
            this.field = field;
            this.column = column;
        }
    }
}
