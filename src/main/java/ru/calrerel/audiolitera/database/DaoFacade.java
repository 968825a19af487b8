/*
 * Static helpers send every call to the greenDAO DAO that the dump session holds for the given
 * entity class, so callers pass entity classes instead of DAO objects. Each call reads the session
 * from the DatabaseManager singleton, so DatabaseManager must have finished opening its databases
 * first.
 */
package ru.calrerel.audiolitera.database;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * Фасад для DB/dump версии greendao
 */
public class DaoFacade {

    public static <T> T loadById (Class<T> entityClass, Long id) {
        return (T) getDao(entityClass).load(id);
    }

    public static <T> List<T> queryRaw (Class<T> entityClass, String where, String... selectionArgs) {
        // where is the SQL text that greenDAO appends to the DAO's own SELECT, and its ?
        // placeholders are bound from selectionArgs in order.
        return (List<T>) getDao(entityClass).queryRawCreate(where, selectionArgs).list();
    }

    @SuppressWarnings("unchecked")
    protected static <T> AbstractDao getDao(Class<T> entityClass) {
        return DatabaseManager.getInstance().getDumpSession().getDao(entityClass);
    }

    public static <T> void saveAll(Class<T> entityClass, Iterable entities) {
        // Rows whose key already exists are replaced, and the whole collection is written in one
        // transaction.
        getDao(entityClass).insertOrReplaceInTx(entities);
    }

    public static <T> void save(Class<T> entityClass, Object entity) {
        getDao(entityClass).insertOrReplaceInTx(entity);
    }

    public static <T> void deleteAll(Class<T> entityClass) {
        getDao(entityClass).deleteAll();
    }

    public static <T> void delete(Class<T> entityClass, Object entity) {
        getDao(entityClass).delete(entity);
    }

    public static <T> List<T> loadAll(Class<T> entityClass) {
        return getDao(entityClass).loadAll();
    }

    public static <T> org.greenrobot.greendao.query.QueryBuilder<T> queryBuilder(Class<T> entityClass) {
        return getDao(entityClass).queryBuilder();
    }

}
