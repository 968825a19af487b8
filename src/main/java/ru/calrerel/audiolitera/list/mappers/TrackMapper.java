/*
 * Turns tracks into TrackItem rows under one fixed-title CollectionHeaderItem; with no tracks it
 * returns an empty list, so neither header nor rows appear.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.CollectionHeaderItem;
import ru.calrerel.audiolitera.items.TrackItem;
import ru.calrerel.audiolitera.database.entities.Track;

public class TrackMapper implements AudioListAdapter.DataMapper<List<Track>> {
    @Override
    public List map(List<Track> data) {
        List result = new ArrayList<>();
        if (data.size() > 0) {
            result.add(new CollectionHeaderItem("Места"));
            for (int i = 0; i < data.size(); i++) {
                result.add(new TrackItem(data.get(i)));
            }
        }
        return result;
    }
}
