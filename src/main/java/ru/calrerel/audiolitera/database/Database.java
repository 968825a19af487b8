/*
 * Static helpers that run greenDAO reads, writes and deletes for any entity class. Each call
 * fetches the matching DAO from the user session held by DatabaseManager, so that session must be
 * open before any helper runs. Keys are treated as Long throughout.
 */
package ru.calrerel.audiolitera.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.Query;

import java.util.Arrays;
import java.util.List;

public class Database {
    public static <T> void saveAll(Class<T> tClass, Iterable<T> entities) {
        AbstractDao<T, Long> dao = getDao(tClass);
        dao.insertOrReplaceInTx(entities);
    }

    /**
     * Returns the raw DAO type, so the typed assignments in the callers are unchecked.
     */
    protected static <T> AbstractDao getDao(Class<T> tClass) {
        return DatabaseManager.getInstance().getUserSession().getDao(tClass);
    }

    public static <T> T loadById(Class<T> tClass, Long id) {
        AbstractDao<T, Long> dao = getDao(tClass);
        return dao.load(id);
    }

    public static <T> void save(Class<T> tClass, T t) {
        AbstractDao<T, Long> dao = getDao(tClass);
        dao.insertOrReplaceInTx(t);
    }

    /**
     * The where string is appended to the DAO's own SELECT over the entity table, with each
     * selectionArg bound in order.
     */
    public static <T> List<T> queryRaw(Class<T> tClass, String where, String... selectionArg) {
        AbstractDao<T, Long> dao = getDao(tClass);
        Query<T> query = dao.queryRawCreate(where, selectionArg);
        return query.list();
    }

    /**
     * Same result as queryRaw, but the arguments are passed to greenDAO as a list of Objects
     * instead of an array.
     */
    public static <T> List<T> queryRawList(Class<T> tClass, String where, String... selectionArg) {
        AbstractDao<T, Long> dao = getDao(tClass);
        Query<T> query = dao.queryRawCreateListArgs(where, Arrays.<Object>asList(selectionArg));
        return query.list();
    }

    public static <T> List<T> loadAll(Class<T> tClass) {
        AbstractDao<T, Long> dao = getDao(tClass);
        return dao.loadAll();
    }

    public static <T> void deleteAll(Class<T> tClass, Iterable<T> objects) {
        AbstractDao<T, Long> dao = getDao(tClass);
        dao.deleteInTx(objects);
    }

    public static <T> void delete(Class<T> tClass, Object object) {
        AbstractDao dao = getDao(tClass);
        dao.delete(object);
    }

}
