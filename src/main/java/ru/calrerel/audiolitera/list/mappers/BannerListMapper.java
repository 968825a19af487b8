/*
 * Wraps the whole banner list in one CollectionsAdapter, returned as the only element of a
 * fixed-size list even when no banners are given.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.collections.CollectionsAdapter;

public class BannerListMapper implements AudioListAdapter.DataMapper<List<Banner>> {

    @Override
    public List map(List<Banner> data) {
        return Arrays.asList(new CollectionsAdapter(data));
    }
}
