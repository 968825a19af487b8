/*
 * Shows all banners as one horizontally scrolling row inside a single cell of the outer audio
 * list. newViewHolder builds a CollectionsViewHolder. Each bindItem wraps the banners in
 * BannerCollectionItem objects and hands them to a fresh BannerBooksAdapter on the nested
 * RecyclerView. scrollPosition and scrollOffset carry the row's horizontal scroll from before that
 * adapter swap to after it.
 */
package ru.calrerel.audiolitera.collections;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Banner;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.collections.banner.BannerBooksAdapter;
import ru.calrerel.audiolitera.collections.banner.BannerCollectionItem;
import ru.calrerel.audiolitera.decoration.EdgeSpacingDecoration;
import ru.calrerel.audiolitera.items.BaseAudioItem;

/**
 * Адаптер элемента списка аудиокниг, отображающего список коллекций (баннеров)
 */
public class CollectionsAdapter extends BaseAudioItem<CollectionsViewHolder> {

  private Context context;
  private List<Banner> banners;
  /**
   * -1 means there is no saved scroll. Any other value is the index of the first visible banner,
   * and scrollOffset is then that banner's left edge relative to the left padding.
   */
  private Integer scrollPosition;
  private Integer scrollOffset;

  public CollectionsAdapter (List<Banner> banners) {
    this.banners = banners;
    scrollPosition = -1;
  }

  @Override
  public CollectionsViewHolder newViewHolder (View view, AudioListAdapter adapter) {
    context = view.getContext ();
    return new CollectionsViewHolder (view, adapter);
  }

  /*
   Переопределяем отображение в списке всех аудиокниг.
   В ячейках списка аудиокниг отображаем список баннеров.
   */
  @Override
  public void bindItem (AudioListAdapter adapter, CollectionsViewHolder holder, int position, List<Object> payloads, Object checkPoint) {

    // сохраняем позицию горизонтального скрола списка книг

    LinearLayoutManager layoutManager = null;
    // A non-null adapter means this row was bound before, so its layout manager holds a scroll
    // worth keeping. On the first bind the position stays -1 and layoutManager stays null, so
    // nothing is restored.
    if (holder.getCollectionsList ().getAdapter () != null) {
      layoutManager = (LinearLayoutManager) holder.getCollectionsList ().getLayoutManager ();
      if (layoutManager.findFirstVisibleItemPosition () > -1) {
        scrollPosition = layoutManager.findFirstVisibleItemPosition ();
        View child = layoutManager.getChildAt (0);
        // Example: a padding of 16 with the first child's left at -40 gives -56, meaning the
        // banner sits 56 px past the padded start.
        scrollOffset = (child == null) ? 0 : (child.getLeft () - layoutManager.getPaddingLeft ());
      }
      else {
        scrollPosition = -1;
      }
    }
    else {
      scrollPosition = -1;
    }

    // инициализируем адаптер списка баннеров

    List<BannerCollectionItem> bannerCollections = new ArrayList<> ();
    for (int i = 0; i < banners.size (); i++) {
      bannerCollections.add (new BannerCollectionItem (banners.get (i)));
    }

    // The new adapter shares the horizontal LinearLayoutManager that CollectionsViewHolder set up;
    // the cast depends on that.
    BannerBooksAdapter bannersAdapter = new BannerBooksAdapter (adapter.getCallbacks (), (LinearLayoutManager) holder.getCollectionsList ().getLayoutManager (), bannerCollections);
    // The decoration is added only while no adapter is set yet. RecyclerView sums the offsets of
    // all its decorations, so adding one on every rebind would stack the edge margins.
    if (holder.getCollectionsList ().getAdapter () == null) {
      holder.getCollectionsList ().addItemDecoration (new EdgeSpacingDecoration (adapter.getCallbacks ().getContext ()));
    }
    holder.getCollectionsList ().setAdapter (bannersAdapter);

    // устанавливаем сохранённую позицию скрола

    if (layoutManager != null && scrollPosition != -1) {
      layoutManager.scrollToPositionWithOffset (scrollPosition, scrollOffset);
    }
  }

  @Override
  public int getLayoutRes () {
    return R.layout.new_collections_items;
  }

  @Override
  public boolean equals (Object o) {

    // Two items are equal only when both hold the same number of banners and the cover ids match
    // pair by pair at each index. Order matters, so the same banners in another order compare
    // unequal.
    if(!(o instanceof CollectionsAdapter)) return false;

    CollectionsAdapter collectionsAdapter = (CollectionsAdapter) o;

    boolean result = false;

    if (collectionsAdapter.banners.size () == banners.size ()) {

      for (int i = 0; i < banners.size (); i++) {
        if (!banners.get (i).getCoverId ().equals (collectionsAdapter.banners.get (i).getCoverId ())) {
          // result turns true on the first mismatch, so the method returns its negation.
          result = true;
          break;
        }
      }

      return !result;
    }

    return false;
  }
}
