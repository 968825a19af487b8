/*
 * Keeps Book entities in memory until they are saved in bulk under the Book class. The add
 * override only forwards to EntityList.add.
 */
package ru.calrerel.audiolitera.database.lists;

import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.entities.Book;

public class BookList extends EntityList<Book>
{
    public BookList(DatabaseManager databaseManager){
        super(Book.class, databaseManager);
    }

    @Override
    public void add(Book item){
        super.add(item);
    }
}
