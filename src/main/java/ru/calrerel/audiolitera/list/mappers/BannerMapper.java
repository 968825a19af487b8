/*
 * Wraps all banners in a single BannerSliderItem, and returns null rather than an empty list when
 * there are no banners.
 */
package ru.calrerel.audiolitera.list.mappers;

import java.util.Arrays;
import java.util.List;

import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BannerSliderItem;

public class BannerMapper implements AudioListAdapter.DataMapper<List<Banner>> {
    @Override
    public List map(List<Banner> data) {
        if (data.size() == 0) return null;
        return Arrays.asList(new BannerSliderItem(data));
    }
}
