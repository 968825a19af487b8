/*
 * Holds the linked queue of audio items for one book, together with the current item. Queues are
 * loaded through database batches. QueueLoadCallback links the loaded items and passes them to
 * updateItems. updateItems keeps the current item when its audio is still in a new list for the
 * same book; otherwise it stops the player and falls back to the first item. On construction the
 * last played audio is restored from preferences, or the first book by order outside dynamic
 * genres is loaded. selectItem saves each selection to preferences and notifies QueueListeners.
 */
package ru.calrerel.audiolitera.audio;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.calrerel.audiolitera.database.DaoFacade;
import ru.calrerel.audiolitera.database.DatabaseCallback;
import ru.calrerel.audiolitera.database.DatabaseManager;
import ru.calrerel.audiolitera.database.DatabaseUpdater;
import ru.calrerel.audiolitera.database.LoadBatch;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.pay.PayManager;
import ru.calrerel.audiolitera.webcontent.AppPreferences;

public class QueueManager implements DatabaseUpdater.UpdateListener {
    private AudioService service;
    private QueueItem currentItem;
    private List<QueueListener> listeners;
    private List<QueueItem> items = new ArrayList<>();

    public QueueManager(AudioService service) {
        this.service = service;
        listeners = new ArrayList<>();
        loadQueue();
    }

    /**
     * Same-book detection compares the current item with the first new item only. When the current
     * audio is found, its state moves onto the new node and the player keeps running. An empty
     * list replaces the items but leaves the current item as it was.
     */
    private void updateItems(List<QueueItem> newItems) {
        items = newItems;
        if (items.size() > 0) {
            boolean useCurrentItem = currentItem != null
                    && currentItem.getAudio().getBookId().equals(newItems.get(0).getAudio().getBookId());
            boolean stopPlayer = true;
            if (useCurrentItem) {
                for (int i = 0; i < newItems.size(); i++) {
                    if (currentItem.equals(newItems.get(i))) {
                        newItems.get(i).setState(currentItem.getState());
                        currentItem = newItems.get(i);
                        stopPlayer = false;
                        break;
                    }
                }
            }
            if (stopPlayer) {
                // The player is stopped only if the service already has one.
                if(service.getPlayer() != null)
                    service.getPlayer().getPlayer().stop();
                currentItem = items.get(0);
            }
        }

    }

    public QueueItem selectItem(Audio audio) {
        // Saved even when the audio is not found afterwards.
        AppPreferences.setLastPlayingAudio(audio);
        // Loads the book's queue and retries. The load runs at once; a book with no audio to queue
        // loads an empty list, and then nothing is selected.
        if (items.size() == 0 || !audio.getBookId().equals(items.get(0).getAudio().getBookId())) {
            loadBookQueue(audio.getBook());
            return items.size() == 0 ? null : selectItem(audio);
        } else {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).equals(audio)) {
                    QueueItem oldItem = currentItem;
                    currentItem = items.get(i);
                    for (int j = 0; j < listeners.size(); j++) {
                        listeners.get(j).onCurrentItemChanged(oldItem, currentItem);
                    }
                    return items.get(i);
                }
            }
        }
        // Reached when the book matches but the audio is not in the queue. The first item is
        // returned without becoming current and without notifying listeners.
        return items.get(0);
    }

    public void loadQueue() {
        final Audio lastAudio = AppPreferences.getLastPlayingAudio();
        // With no remembered audio, or one whose book has no audio to queue, the first book by
        // order number outside dynamic genres is loaded. An empty result gives an empty queue.
        if (lastAudio == null || selectItem(lastAudio) == null) {
            DatabaseManager.getInstance().createLoadBatch()
                    .addCustom(new LoadBatch.BatchFunction() {
                        @Override
                        public List apply(LoadBatch batch) {
                            // Inside the custom function a second batch runs the audio query, and
                            // its first result list is returned as this batch's result.
                            List<Book> list = DaoFacade.queryRaw(Book.class, " INNER JOIN GENRE G ON G._ID = T.GENRE_ID WHERE G.TYPE <> ? ORDER BY T.ORDER_NUMBER LIMIT 1", String.valueOf(Genre.TYPE_DYNAMIC));
                            if (list.size() > 0) {
                                Book book = list.get(0);
                                return (List) DatabaseManager.getInstance().createLoadBatch().createAudioQuery().queryAudiosByGenreType(book, PayManager.getInstance().canAccess(book)).getResults()[0];
                            }
                            // An empty list reaches the callback, which then leaves the queue
                            // empty and the current item null.
                            return new ArrayList();
                        }
                    })
                    .setListener(new QueueLoadCallback());
        }
    }

    /**
     * Unlike selectItem, this neither notifies listeners nor saves the choice to preferences.
     */
    public void setCurrentItem(QueueItem item) {
        currentItem = item;
    }

    public QueueItem getNext() {
        if (currentItem != null)
            return currentItem.getNext();
        return null;
    }

    public void removeListener(QueueListener listener) {
        listeners.remove(listener);
    }

    public QueueItem getPrevious() {
        if (currentItem != null)
            return currentItem.getPrevious();
        return null;
    }

    public QueueItem getCurrentItem() {
        return currentItem;
    }

    public void addListener(QueueListener listener) {
        listeners.add(listener);
    }

    public void loadBookQueue(Book book) {
        Log.d("QueueManager", "Change queue to booklist " + book.getTitle());
        // Whether the book can be accessed is passed to the audio query, so access affects which
        // audios are queued.
        DatabaseManager.getInstance().createLoadBatch().createAudioQuery().queryAudiosByGenreType(book, PayManager.getInstance().canAccess(book)).setListener(new QueueLoadCallback());
    }

    /**
     * A new callback is created for each load, so loadedItems always starts empty.
     */
    public class QueueLoadCallback extends DatabaseCallback {

        private final List<QueueItem> loadedItems = new ArrayList<>();

        public QueueLoadCallback() {
            super();
        }

        @Override
        public void onLoaded(List[] results) {
            List<Audio> audios = (List<Audio>) results[0];
            QueueItem item;
            for (int i = 0; i < audios.size(); i++) {
                item = new QueueItem(QueueManager.this, audios.get(i));
                loadedItems.add(item);
                // Each item after the first is linked both ways to the one before it. The first
                // item has no previous and the last has no next.
                if (i > 0) {
                    loadedItems.get(i).setPrevious(loadedItems.get(i - 1));
                    loadedItems.get(i - 1).setNext(item);
                }
            }
            for (int i = 0; i < audios.size(); i++) {
                item = loadedItems.get(i);
                if (i < audios.size() - 1)
                    loadedItems.get(i + 1).setPrevious(item);
            }
            updateItems(loadedItems);
            // The service is told it is ready only when there is a current item. A first load that
            // comes back empty makes no such call.
            if (currentItem != null)
                service.onComponentReady();
        }
    }

    public interface QueueListener {
        void onCurrentItemChanged(QueueItem oldItem, QueueItem newItem);
    }

    @Override
    public void onUpdateFinished(boolean flag, List<Book> items) {
        if (currentItem == null)
            loadQueue();
    }

}
