package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.holders.AuthorInfoHolder;
import ru.calrerel.audiolitera.list.AudioListAdapter;

/**
 * Элемент в списке "Мои книги", который содержит информацию о аутентификаци пользователя
 */
public class MyBooksAuthInfoItem extends BaseAudioItem {
    /**
     * Item in the "My books" list showing the user's authentication info; it binds no data.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.my_books_auth_info;
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    public AuthorInfoHolder createViewHolder(final View view, FlexibleAdapter adapter) {
        return new AuthorInfoHolder(view, adapter);
    }

    @Override
    public boolean equals(Object o) {
        // All instances of this class match each other.
        return o instanceof MyBooksAuthInfoItem;
    }
}
