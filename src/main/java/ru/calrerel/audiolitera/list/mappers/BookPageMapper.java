/*
 * Builds one page of a paged book list. Only the first page (offset 0) starts with a header taken
 * from a string resource. Each book becomes a BookItem. A MoreItem is appended while the books
 * covered so far fall short of the total count.
 */
package ru.calrerel.audiolitera.list.mappers;

import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.items.BookItem;
import ru.calrerel.audiolitera.items.CollectionHeaderItem;
import ru.calrerel.audiolitera.items.MoreItem;

public class BookPageMapper implements AudioListAdapter.DataMapper<List<Book>> {

    private int offset;
    private Context context;
    private Long count;
    private View.OnClickListener moreListener;

    public BookPageMapper(Context context, int offset, Long count, View.OnClickListener moreListener) {
        this.context = context;
        this.count = count;
        this.offset = offset;
        this.moreListener = moreListener;
    }

    @Override
    public List map(List<Book> data) {
        List result = new ArrayList<>();
        if (offset == 0)
            result.add(new CollectionHeaderItem(context.getString(R.string.audio_more_books)));
        for (int i = 0; i < data.size(); i++) {
            result.add(new BookItem(data.get(i)));
        }
        Log.d("END", "DATA: " + data.size() + " OFFSET:" + offset + " Count: " + count);
        // Offset plus page size is compared with the total; e.g. offset 20, 10 books and count 45
        // give 30 < 45, so a MoreItem is added. count is unboxed here, so it must not be null.
        if (offset + data.size() < count) {
            result.add(new MoreItem(R.string.book_more, true, moreListener));
        } else {
            Log.d("END", "ENMD");
        }

        return result;
    }
}
