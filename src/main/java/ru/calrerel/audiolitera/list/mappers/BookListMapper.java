/*
 * Builds a search-result section of books. It holds a header when at least one book is present,
 * then one BookItem per book. A SearchMoreItem is added when the list is partial and more results
 * remain.
 */
package ru.calrerel.audiolitera.list.mappers;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookItem;
import ru.calrerel.audiolitera.items.CollectionHeaderItem;
import ru.calrerel.audiolitera.items.SearchMoreItem;
import ru.calrerel.audiolitera.database.entities.Book;

public class BookListMapper implements AudioListAdapter.DataMapper<List<Book>> {
    private View.OnClickListener moreListener;
    private boolean fullList;
    private int moreCount;


    public BookListMapper(boolean fullList, int moreCount, View.OnClickListener moreListener) {
        this.fullList = fullList;
        this.moreCount = moreCount;
        this.moreListener = moreListener;
    }

    @Override
    public List map(List<Book> data) {
        List result = new ArrayList<>();
        if (data.size() > 0) {
            result.add(new CollectionHeaderItem("Книги"));
        }
        for (int i = 0; i < data.size(); i++) {
            Book book = data.get(i);
            result.add(new BookItem(book));
        }
        // Both conditions are needed: fullList false with moreCount 5 adds the row, while
        // moreCount 0 or fullList true does not. The row is added even when no books, and so no
        // header, were given.
        if (!fullList && moreCount > 0) {
            result.add(new SearchMoreItem(moreListener, R.string.search_more_books1, R.string.search_more_books2, R.string.search_more_books3, moreCount));
        }
        return result;
    }
}
