/*
 * Collects entities of one type in an in-memory list. When save is called, it hands the whole list
 * and the entity class to DaoFacade.saveAll.
 */
package ru.calrerel.audiolitera.database.lists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseManager;

public class EntityList<T>
{
    private List<T> items;
    private DatabaseManager databaseManager;
    private Class<?> entityClass;

    public EntityList(Class<?> entityClass, DatabaseManager databaseManager){
        this.entityClass = entityClass;
        items = new ArrayList<>();
        this.databaseManager = databaseManager;
    }

    public void save(){
        // The list is not cleared here, so a second save passes the same items again, plus any
        // items added since.
        DaoFacade.saveAll(entityClass, items);
    }

    public void add(T item){
        items.add(item);
    }

    public void addAll(Collection<T> collection){
        items.addAll(collection);
    }
}
