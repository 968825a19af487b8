/*
 * Keeps JoinBannersWithBooks link rows in memory until they are saved in bulk under that class.
 * The add override only forwards to EntityList.add without extra checks.
 */
package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.JoinBannersWithBooks;

public class JoinBannersWithBooksList extends EntityList<JoinBannersWithBooks>
{
    public JoinBannersWithBooksList(DatabaseManager databaseManager){
        super(JoinBannersWithBooks.class, databaseManager);
    }

    @Override
    public void add(JoinBannersWithBooks item){
        super.add(item);
    }
}
