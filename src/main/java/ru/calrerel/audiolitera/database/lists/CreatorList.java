/*
 * Keeps Creator entities in memory until they are saved in bulk under the Creator class. The add
 * override only forwards to EntityList.add.
 */
package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Creator;

public class CreatorList extends EntityList<Creator>
{
    public CreatorList(DatabaseManager databaseManager){
        super(Creator.class, databaseManager);
    }

    @Override
    public void add(Creator item){
        super.add(item);
    }
}
