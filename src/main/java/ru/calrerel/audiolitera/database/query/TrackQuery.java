/*
 * Queues on the shared LoadBatch a Track query with true as its condition flag and no extra SQL,
 * then returns the batch for chaining.
 */
package ru.calrerel.audiolitera.database.query;

import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Track;

public class TrackQuery extends BaseQuery {
    public TrackQuery(LoadBatch builder) {
        super(builder);
    }

    public LoadBatch loadTracks() {
        getBuilder().addQuery(
            true, //условие отбора
            Track.class, //класс сущности
            ""
        );
        return getBuilder();
    }
}
