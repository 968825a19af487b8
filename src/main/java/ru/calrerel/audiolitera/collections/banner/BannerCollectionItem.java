/*
 * Binds one banner collection card: its title and up to three book covers. The banner is also
 * handed to the view holder, so a tap on the card can post it.
 */
package ru.calrerel.audiolitera.collections.banner;

import android.view.View;

import com.bumptech.glide.Glide;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.internet.ApiClient;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BaseAudioItem;
import ru.calrerel.audiolitera.utils.CoverSignature;

/**
 * Отображение коллекции книг по баннеру
 */
public class BannerCollectionItem extends BaseAudioItem<BannerCollectionViewHolder> {

  private Banner banner;

  public BannerCollectionItem (Banner banner) {
    this.banner = banner;
  }

  @Override
  public BannerCollectionViewHolder newViewHolder (View view, AudioListAdapter adapter) {
    return new BannerCollectionViewHolder (view, adapter);
  }

  @Override
  public void bindItem (AudioListAdapter adapter, BannerCollectionViewHolder holder, int position, List<Object> payloads, Object checkPoint) {
    // Must be set on each bind, since a recycled holder would otherwise post the banner it showed
    // before.
    holder.setBanner (banner);
    holder.getTitle ().setText (banner.getTitle ());

    List<Book> books = banner.getBooksWithThisBanner ();

    // All three cover slots are cleared and reset to black first. With fewer than three books, the
    // unused slots would otherwise keep images from a recycled view.
    for(int i=0;i<3;i++) {
      Glide.clear (holder.getCover(i));
      holder.getCover(i).setBackgroundResource (R.color.black);
    }

    // Only the first three books are shown, one per cover slot. Each load is keyed with a
    // CoverSignature built from the book's cover version.
    for(int i=0;i<books.size ()&&i<3;i++) {
      Glide.with (adapter.getCallbacks ()).load (ApiClient.getCoverUrl(books.get(i))).signature (new CoverSignature (books.get(i).getCoverVersion())).centerCrop ().into (holder.getCover(i));
    }
  }

  @Override
  public int getLayoutRes () {
    return R.layout.new_collections_item;
  }

  @Override
  public boolean equals (Object o) {

    // Any two BannerCollectionItem objects compare equal, whatever banners they hold.
    if(!(o instanceof BannerCollectionItem)) return false;

    return true;
  }
}
