/*
 * Queues a WatchHistory query with true as its condition flag, sorted by T._ID descending so rows
 * with higher ids come first. It returns the shared LoadBatch for chaining.
 */
package ru.calrerel.audiolitera.database.query;

import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.WatchHistory;

public class WatchHistoryQuery extends BaseQuery {
    public WatchHistoryQuery(LoadBatch builder) {
        super(builder);
    }

    public LoadBatch loadWatchHistory() {
        getBuilder().addQuery(
            true, // условие отбора
            WatchHistory.class, //класс сущности
            "ORDER BY T._ID DESC" // сортировка
        );
        return getBuilder();
    }
}
