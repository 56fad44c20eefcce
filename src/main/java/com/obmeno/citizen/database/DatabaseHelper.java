/*
 * The helper creates every table in TABLES on first open and seeds one default SearchFilter row.
 * On a version change it drops and recreates all tables, which loses every stored row. Each
 * generic helper fetches the ORMLite Dao for the given class and hands it a single query, insert,
 * createOrUpdate or delete, so callers never hold a Dao themselves. The helpers throw
 * SQLException, while onCreate, onUpgrade and clearAll wrap it in RuntimeException.
 */
package com.obmeno.citizen.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.Checklist;
import com.obmeno.citizen.model.Department;
import com.obmeno.citizen.model.DraftIssue;
import com.obmeno.citizen.model.IssueChannel;
import com.obmeno.citizen.model.IssueStatus;
import com.obmeno.citizen.model.RWAOffice;
import com.obmeno.citizen.model.ResolvedNotification;
import com.obmeno.citizen.model.SearchFilter;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.model.SubCategoryChannel;
import com.obmeno.citizen.model.SubDepartment;
import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's ORMLite database: the synced reference data, the search filter (row 1, made with the
 * tables), drafts and resolved notifications.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "citizen.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which drops every table.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * An entity gets a table only if it is listed here. The same array drives create, drop and
     * clearAll.
     */
    private static final Class<?>[] TABLES = {Category.class, SubCategory.class, SubCategoryChannel.class, Zone.class, Ward.class,
            Department.class, SubDepartment.class, IssueStatus.class, IssueChannel.class, Checklist.class, SwachhQuestions.class,
            RWAOffice.class, DraftIssue.class, ResolvedNotification.class, SearchFilter.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) TableUtils.createTable(connectionSource, table);
            // Created right after the tables. Because clearAll skips this table, the row outlives
            // a clear.
            getDao(SearchFilter.class).create(new SearchFilter());
        } catch (SQLException e) {
            // onCreate cannot throw a checked exception, so the failure is rethrown unchecked and
            // opening the database fails.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors for tables that do not exist.
            for (Class<?> table : TABLES) TableUtils.dropTable(connectionSource, table, true);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // Recreating also seeds a new default SearchFilter, so a saved filter is reset.
        onCreate(database, connectionSource);
    }

    /**
     * Assumes the table's id is an Integer. queryForId returns null when no row has that id.
     */
    public <T> T findById(Class<T> table, int id) throws SQLException {
        Dao<T, Integer> dao = getDao(table);
        return dao.queryForId(id);
    }

    public <T> List<T> getAll(Class<T> table) throws SQLException {
        return getDao(table).queryForAll();
    }

    /**
     * column is the database column name, and rows match only by equality.
     */
    public <T> List<T> getAllByColumn(Class<T> table, String column, Object value) throws SQLException {
        return getDao(table).queryForEq(column, value);
    }

    public <T> List<T> getAllOrderedBy(Class<T> table, String column, boolean ascending) throws SQLException {
        return getDao(table).queryBuilder().orderBy(column, ascending).query();
    }

    public <T> void insert(Class<T> table, T row) throws SQLException {
        getDao(table).create(row);
    }

    public <T> void insertAll(Class<T> table, List<T> rows) throws SQLException {
        // A plain create, so a row whose id already exists makes it fail, whereas saveAll updates
        // such rows.
        getDao(table).create(rows);
    }

    public <T> void saveOrUpdate(Class<T> table, T row) throws SQLException {
        getDao(table).createOrUpdate(row);
    }

    public <T> void saveAll(Class<T> table, List<T> rows) throws SQLException {
        Dao<T, ?> dao = getDao(table);
        // One createOrUpdate per row, with no surrounding transaction, so a failure midway leaves
        // the earlier rows saved.
        for (T row : rows) dao.createOrUpdate(row);
    }

    @SuppressWarnings("unchecked")
    public <T> void save(T row) throws SQLException {
        // Uses the runtime class, so a subclass instance goes through that subclass's Dao.
        saveOrUpdate((Class<T>) row.getClass(), row);
    }

    public <T> void deleteById(Class<T> table, int id) throws SQLException {
        Dao<T, Integer> dao = getDao(table);
        dao.deleteById(id);
    }

    public void deleteAll(Class<?> table) throws SQLException {
        // clearTable removes the rows but keeps the table itself.
        TableUtils.clearTable(getConnectionSource(), table);
    }

    /** Empties every table but the search filter's. */
    public void clearAll() {
        try {
            for (Class<?> table : TABLES) {
                if (table != SearchFilter.class) deleteAll(table);
            }
        } catch (SQLException e) {
            // A failure midway leaves the tables cleared so far empty and the rest untouched.
            throw new RuntimeException(e);
        }
    }
}
