/*
 * Queues on the shared LoadBatch a raw Genre query for rows whose TYPE equals Genre.TYPE_DEFAULT,
 * sorted by ORDER_NUMBER. It returns the same batch so calls can be chained.
 */
package ru.calrerel.audiolitera.database.query;

import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Genre;

public class GenreQuery extends BaseQuery {
    public GenreQuery(LoadBatch builder) {
        super(builder);
    }

    public LoadBatch loadGenres() {
        // The type value is passed as a string argument that fills the ? placeholder.
        getBuilder().addRawQuery(
            Genre.class, //класс сущности
            " WHERE T.TYPE = ? ORDER BY T.ORDER_NUMBER", // условие выборки
            String.valueOf(Genre.TYPE_DEFAULT) //параметры запроса
        );
        return getBuilder();
    }
}
