package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.JoinBooksWithGenres;

/**
 * Collects JoinBooksWithGenres rows in memory so they can be written in one batch through save().
 */
public class JoinBooksWithGenresList extends EntityList<JoinBooksWithGenres>
{
    public JoinBooksWithGenresList(DatabaseManager session){
        super(JoinBooksWithGenres.class, session);
    }

    @Override
    public void add(JoinBooksWithGenres item){
        super.add(item);
    }
}
