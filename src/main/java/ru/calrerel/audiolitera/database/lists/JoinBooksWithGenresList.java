/*
 * Keeps JoinBooksWithGenres link rows in memory until they are saved in bulk under that class. The
 * add override only forwards to EntityList.add without extra checks.
 */
package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.JoinBooksWithGenres;

public class JoinBooksWithGenresList extends EntityList<JoinBooksWithGenres>
{
    public JoinBooksWithGenresList(DatabaseManager databaseManager){
        super(JoinBooksWithGenres.class, databaseManager);
    }

    @Override
    public void add(JoinBooksWithGenres item){
        super.add(item);
    }
}
