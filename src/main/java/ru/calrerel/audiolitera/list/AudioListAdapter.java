/*
 * Backs a FlexibleAdapter list of audio, book and related rows and passes download and playback
 * events on to the rows that are currently bound. onBindViewHolder and onViewRecycled keep a
 * record of bound holders sorted by position. They also set each BaseAudioItem's selected flag on
 * bind and clear it on recycle. notifyItems walks every adapter position from the lowest to the
 * highest recorded one and hands the event to items that implement the matching listener
 * interface. Sections are registered with addSection and keyed by position, and restoreState
 * restores the swipe-reveal helper's state from a Bundle.
 */
package ru.calrerel.audiolitera.list;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.chauthai.swipereveallayout.ViewBinderHelper;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.flexibleadapter.utils.Log;
import ru.calrerel.audiolitera.audio.AudioDownloadManager;
import ru.calrerel.audiolitera.audio.PlaybackManager;
import ru.calrerel.audiolitera.audio.QueueItem;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.items.BaseAudioItem;

/**
 * The adapter itself is the audio, book and playback listener, so one registration reaches every
 * bound row; speed and scheduler changes are not forwarded to any item.
 */
public class AudioListAdapter extends FlexibleAdapter implements AudioDownloadManager.AudioListener, AudioDownloadManager.BookListener, PlaybackManager.PlaybackListener {

    private ru.calrerel.audiolitera.ui.book.AudioBaseFragment callbacks;
    private LinearLayoutManager layoutManager;
    /**
     * Sections added through addSection. SectionKey equality ignores type and mapper, and
     * addSection always passes expanded false, so the list holds at most one entry per position.
     */
    private List<SectionKey> unselected;
    private List<SectionKey> selected;
    /**
     * Bound holders, each with the position it was last bound at, sorted ascending after every
     * bind; a holder's entry is removed when that holder is recycled.
     */
    private List<HolderPosition> holders = new ArrayList<>();
    private boolean sticky;
    private final ViewBinderHelper swipeHelper = new ViewBinderHelper();

    public AudioListAdapter(ru.calrerel.audiolitera.ui.book.AudioBaseFragment callbacks, LinearLayoutManager layoutManager, List items) {
        super(items);
        this.callbacks = callbacks;
        this.unselected = new ArrayList<>();
        this.selected = new ArrayList<>();
        this.layoutManager = layoutManager;
        this.sticky = true;
        // Log.setLevel is static on the library's Log class, so suppressing output here applies to
        // every FlexibleAdapter in the process, not only this one.
        Log.setLevel(Log.Level.SUPPRESS);

    }

    // Passes the event to the items of the currently bound positions that implement the given type
    private void notifyItems(Class<?> cls, ItemAction action) {
        // With no holder bound there is no range, so the event reaches no item.
        if (holders.size() > 0) {
            int first = holders.get(0).position;
            int last = holders.get(holders.size() - 1).position;
            // A negative lowest position gives no usable range, so nothing is notified.
            if (first < 0) return;
            // Every position between the lowest and highest bound one is visited, including
            // positions whose holder is not in the list; e.g. holders at 3, 4 and 7 mean items 3
            // through 7 are checked.
            for (int i = first; i <= last; i++) {
                IFlexible item = getItem(i);
                // Filtering with cls.isInstance lets each action below cast to the same interface
                // it passed in without a ClassCastException.
                if (cls.isInstance(item))
                    action.apply(item);

            }
        }
    }

    public ViewBinderHelper getSwipeHelper() {
        return swipeHelper;
    }

    public ru.calrerel.audiolitera.ui.book.AudioBaseFragment getCallbacks() {
        return callbacks;
    }

    /**
     * Calls release on every BaseAudioItem in the adapter, not just bound ones, and then calls
     * notifyDataSetChanged().
     */
    public void releaseAllItems() {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            IFlexible item = this.getItem(i);
            if (item instanceof BaseAudioItem) {
                ((BaseAudioItem) item).release();
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onSpeedChanged(float speed) {

    }


    /**
     * Turns one source value into the flexible items of a section; some mappers in this package
     * return null instead of an empty list when the input is empty, so a result can be either.
     */
    public interface DataMapper<T> {
        List map(T data);
    }

    /**
     * Delegates to ViewBinderHelper, which restores the open or closed state of swipe-reveal rows
     * that was saved in the Bundle.
     */
    public void restoreState(Bundle savedInstanceState) {
        swipeHelper.restoreStates(savedInstanceState);
    }

    /**
     * Pairs a view holder with the adapter position it was bound at, so the position can be read
     * back after the holder is recycled.
     */
    public class HolderPosition {
        private RecyclerView.ViewHolder holder;
        private int position;

        public HolderPosition(RecyclerView.ViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }


        /**
         * Only holder identity is compared, so indexOf and remove find a holder's entry whatever
         * position it was stored with.
         */
        @Override
        public boolean equals(Object o) {
            return (o instanceof HolderPosition) && ((HolderPosition) o).holder == holder;
        }
    }

    /**
     * Describes a registered section: the item type, the mapper that builds its rows, its position
     * and whether it is expanded.
     */
    private class SectionKey {
        private Class<?> type;
        private DataMapper mapper;
        private int position;
        private boolean expanded;


        public SectionKey(Class<?> type, DataMapper mapper, int position, boolean expanded) {
            this.type = type;
            this.mapper = mapper;
            this.position = position;
            this.expanded = expanded;
        }

        /**
         * Keys match on position and expanded flag alone; e.g. addSection(m1, 2, A) then
         * addSection(m2, 2, B) leaves a single key at position 2 that holds m2 and B.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof SectionKey && ((SectionKey) o).position == position && ((SectionKey) o).expanded == expanded;
        }
    }


    /**
     * Per-item callback that notifyItems applies to each matching item in the bound range.
     */
    private interface ItemAction {
        void apply(IFlexible item);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // The position 0 in the lookup key has no effect, because HolderPosition equality compares
        // only the holder.
        int index = holders.indexOf(new HolderPosition(holder, 0));

        // The item is read at the position the holder was bound at; a holder never recorded has
        // nothing to release.
        if (index < 0) return;
        IFlexible item = getItem(holders.get(index).position);
        if (item instanceof BaseAudioItem) {
            ((BaseAudioItem) item).setSelected(false);
        }
        // index is an int, so this removes by index rather than by object.
        holders.remove(index);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List payloads) {
        IFlexible item = getItem(position);
        // The selected flag is set before super.onBindViewHolder, so the item already carries it
        // when the library binds the row.
        if (item instanceof BaseAudioItem) {
            ((BaseAudioItem) item).setSelected(true);
        }
        // A holder rebound without being recycled keeps one entry, at its new position.
        holders.remove(new HolderPosition(holder, position));
        holders.add(new HolderPosition(holder, position));
        // Re-sorting after each bind keeps the first and last entries at the lowest and highest
        // positions, which notifyItems uses as its range.
        Collections.sort(holders, new Comparator<HolderPosition>() {
            @Override
            public int compare(HolderPosition o1, HolderPosition o2) {
                return o1.position - o2.position;
            }
        });
        super.onBindViewHolder(holder, position, payloads);
    }

    /**
     * Each playback callback forwards its arguments, captured as finals, to bound-range items that
     * implement PlaybackListener.
     */
    @Override
    public void onTrackSelected(final QueueItem queueItem) {
        notifyItems(PlaybackManager.PlaybackListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((PlaybackManager.PlaybackListener) listItem).onTrackSelected(queueItem);
            }
        });
    }


    @Override
    public void onTrackError(final QueueItem queueItem, final String audioName, final int errorCode) {
        notifyItems(PlaybackManager.PlaybackListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((PlaybackManager.PlaybackListener) listItem).onTrackError(queueItem, audioName, errorCode);
            }
        });
    }

    /**
     * Removing before adding replaces any section at the same position and moves it to the end, so
     * list order follows registration order, not position.
     */
    public void addSection(DataMapper mapper, int position, Class<?> cls) {
        unselected.remove(new SectionKey(cls, mapper, position, false));
        unselected.add(new SectionKey(cls, mapper, position, false));
    }

    /**
     * Audio download events go only to items that implement AudioListener; book events, below, go
     * to BookListener items.
     */
    @Override
    public void onAudioQueued(final Audio audio) {
        notifyItems(AudioDownloadManager.AudioListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.AudioListener) listItem).onAudioQueued(audio);
            }
        });
    }

    @Override
    public void onAudioProgress(final Audio audio, final int progress) {
        notifyItems(AudioDownloadManager.AudioListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.AudioListener) listItem).onAudioProgress(audio, progress);
            }
        });
    }

    @Override
    public void onAudioError(final Audio audio, final int progress, final Object error) {
        notifyItems(AudioDownloadManager.AudioListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.AudioListener) listItem).onAudioError(audio, progress, error);
            }
        });
    }

    @Override
    public void onBookQueued(final Book book) {
        notifyItems(AudioDownloadManager.BookListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.BookListener) listItem).onBookQueued(book);
            }
        });
    }

    @Override
    public void onBookProgress(final Book book, final int progress) {
        notifyItems(AudioDownloadManager.BookListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.BookListener) listItem).onBookProgress(book, progress);
            }
        });
    }

    @Override
    public void onBookError(final Book book, final int progress, final Object error) {
        notifyItems(AudioDownloadManager.BookListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.BookListener) listItem).onBookError(book, progress, error);
            }
        });
    }

    @Override
    public void onTrackStarted(final QueueItem queueItem) {
        notifyItems(PlaybackManager.PlaybackListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((PlaybackManager.PlaybackListener) listItem).onTrackStarted(queueItem);
            }
        });
    }

    @Override
    public void onSchedulerChanged(boolean enabled) {

    }

    @Override
    public void onPositionChanged(final QueueItem queueItem) {
        notifyItems(PlaybackManager.PlaybackListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((PlaybackManager.PlaybackListener) listItem).onPositionChanged(queueItem);
            }
        });
    }

    @Override
    public void onAudioFinished(final Audio audio) {
        notifyItems(AudioDownloadManager.AudioListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.AudioListener) listItem).onAudioFinished(audio);
            }
        });
    }

    @Override
    public void onBookFinished(final Book book) {
        notifyItems(AudioDownloadManager.BookListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.BookListener) listItem).onBookFinished(book);
            }
        });
    }

    @Override
    public void onAudioRemoved(final Audio audio) {
        notifyItems(AudioDownloadManager.AudioListener.class, new ItemAction() {
            @Override
            public void apply(IFlexible listItem) {
                ((AudioDownloadManager.AudioListener) listItem).onAudioRemoved(audio);
            }
        });
    }

}
