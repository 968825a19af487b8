/*
 * Converts a list of Audio records into list rows. In grouped mode, group records become
 * AudioHeaderItem headers; otherwise they are skipped. Ordinary records always become AudioItem
 * rows. In ungrouped mode a MoreItem is appended when the input size equals the limit.
 */
package ru.calrerel.audiolitera.list.mappers;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.AudioHeaderItem;
import ru.calrerel.audiolitera.items.AudioItem;
import ru.calrerel.audiolitera.items.BaseAudioItem;
import ru.calrerel.audiolitera.items.MoreItem;

public class AudioItemsMapper implements AudioListAdapter.DataMapper<List<Audio>> {


    private boolean grouped;
    private int limit;
    private View.OnClickListener moreListener;

    public AudioItemsMapper(boolean grouped, int limit, View.OnClickListener moreListener) {
        this.grouped = grouped;
        this.moreListener = moreListener;
        this.limit = limit;
    }

    @Override
    public List map(List<Audio> data) {
        List items = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Audio audio = data.get(i);
            BaseAudioItem item;
            if (grouped && audio.getIsGroup()) {
                item = new AudioHeaderItem(audio);
            } else if (!audio.getIsGroup()) {
                item = new AudioItem(audio);
            } else continue;
            items.add(item);
        }
        // Input records are counted, including skipped groups; e.g. with limit 20, twenty records
        // add a MoreItem and nineteen do not.
        if (!grouped && data.size() == limit) {
            items.add(new MoreItem(R.string.audio_more, moreListener));
        }
        return items;
    }

    /**
     * Any two instances are equal whatever their grouped, limit and listener values.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof AudioItemsMapper;
    }
}
