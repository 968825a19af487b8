/*
 * Wraps one Genre as a colored list row: newViewHolder makes a GenreHolder for the genre_item
 * layout, and bindItem casts the holder back and passes it the genre, its title and its background
 * and text colors. Equality follows the genre id.
 */
package ru.calrerel.audiolitera.items;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import java.util.List;

import ru.calrerel.audiolitera.R;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.list.AudioListAdapter;
import ru.calrerel.audiolitera.holders.GenreHolder;

public class GenreItem extends BaseAudioItem {

    private Genre genre;

    public GenreItem(Genre genre) {
        this.genre = genre;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.genre_item;
    }

    public GenreHolder createViewHolder(View view, AudioListAdapter adapter) {
        return new GenreHolder(view, adapter);
    }

    @Override
    public RecyclerView.ViewHolder newViewHolder(View view, AudioListAdapter adapter) {
        return createViewHolder(view, adapter);
    }

    @Override
    public void bindItem(AudioListAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads, Object userExtra) {
        // Throws ClassCastException if the holder is not a GenreHolder.
        bindGenre(adapter, (GenreHolder) holder, position, payloads, userExtra);
    }

    public void bindGenre(final AudioListAdapter adapter, GenreHolder holder, int position, List<Object> payloads, Object userExtra) {
        // Each bind writes all four values, not only the ones that changed.
        holder.setGenre(genre);
        holder.setTitle(genre.getTitle());
        holder.setBackgroundColor(genre.getColorBackground());
        holder.setTextColor(genre.getColorText());
    }

    @Override
    public boolean equals(Object object) {
        if(object instanceof GenreItem) {
            GenreItem item = (GenreItem) object;
            // Items built from different Genre objects with equal ids compare equal.
            return (item.genre.getId().equals(this.genre.getId()));
        }
        return false;
    }
}
