/*
 * Lists the books of a banner collection by passing its callbacks, layout manager and raw item
 * list straight to AudioListAdapter, adding no behaviour of its own.
 */
package ru.calrerel.audiolitera.collections.banner;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.List;

import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.ui.book.AudioBaseFragment;

/**
 * Адаптер списка книг в коллекции (баннере)
 */
public class BannerBooksAdapter extends AudioListAdapter {
  public BannerBooksAdapter (AudioBaseFragment callbacks, LinearLayoutManager mLayoutManager, List items) {
    super (callbacks, mLayoutManager, items);
  }
}
