/*
 * Queues audio downloads grouped by book, saves their state to the database and reports progress,
 * completion, errors and removals to registered listeners. queueBook and queueAudio check free
 * space, then GroupRegistry finds or creates the BookDownloadGroup for the audio's book. That
 * group builds a DownloadRequest with a TaskListener and hands it to a downloader that runs two
 * downloads at once. Each TaskListener feeds byte counts into its group. A group drops a task once
 * it completes or fails, and leaves the registry once empty. The constructor publishes itself for
 * getInstance, which returns null until one is built.
 */
package ru.calrerel.audiolitera.audio;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.thin.downloadmanager.DownloadRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.calrerel.audiolitera.database.Database;
import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.AudioExtraData;
import ru.calrerel.audiolitera.database.entities.Book;
import ru.calrerel.audiolitera.database.entities.Genre;
import ru.calrerel.audiolitera.internet.ApiClient;

public class AudioDownloadManager implements DownloadRequest.ByteTransformer {

    private static final String TAG = "AudioDownloadManager";
    /**
     * Set by the constructor; the most recently constructed manager is the one returned.
     */
    private static AudioDownloadManager instance;
    private Context context;
    private com.thin.downloadmanager.DownloadManager downloader;
    private List<BookListener> bookListeners;
    private List<AudioListener> audioListeners;
    private GroupRegistry groups;

    /**
     * errorData carries the free byte count for the space shortfall and null for failed downloads
     * and failed file deletes.
     */
    public static interface AudioListener {
        public void onAudioQueued(Audio audio);
        public void onAudioProgress(Audio audio, int progress);
        public void onAudioError(Audio audio, int errorCode, Object errorData);
        public void onAudioFinished(Audio audio);
        public void onAudioRemoved(Audio audio);
    }

    /**
     * onBookQueued fires when a book's group is created, onBookFinished when its last task is
     * removed after either completion or failure, and onBookError only for a space shortfall in
     * queueBook.
     */
    public static interface BookListener {
        public void onBookQueued(Book book);
        public void onBookProgress(Book book, int progress);
        public void onBookError(Book book, int errorCode, Object errorData);
        public void onBookFinished(Book book);
    }

    public AudioDownloadManager(Context context) {
        instance = this;
        this.context = context;
        bookListeners = new ArrayList<>();
        audioListeners = new ArrayList<>();
        groups = new GroupRegistry();
        downloader = new com.thin.downloadmanager.ThinDownloadManager(2);
    }

    public static AudioDownloadManager getInstance() {
        return instance;
    }

    /**
     * Refreshes first so the cleared flag and the -1 local version are written onto the current
     * extra data.
     */
    private void markNotDownloaded(Audio audio) {
        audio.refresh();

        AudioExtraData audioExtraData = audio.getExtendData();
        audioExtraData.setIsDownloaded(false);
        audioExtraData.setLocalAudioVersion(-1);
        Database.save(AudioExtraData.class, audioExtraData);
    }

    /**
     * Reads the last percentage the download library reported for the task; tasks leave their
     * group on completion or failure, so finished audios also give -1.
     */
    public int getProgress(Audio audio) {
        int index = groups.indexOfGroup(audio.getBook());
        if(index > -1) {
            int taskIndex = groups.groups.get(index).indexOfTask(audio);
            if(taskIndex > -1) {
                return groups.groups.get(index).tasks.get(taskIndex).getProgress();
            }
        }
        return -1; //if audio is not in the download queue
    }

    /**
     * Returns the group's byte-weighted percentage, or -1 when no group exists for the book.
     */
    public int getProgress(Book book) {
        int index = groups.indexOfGroup(book);
        if(index > -1) {
            return groups.groups.get(index).getProgress();
        }
        return -1;
    }

    public void addAudioListener(AudioListener listener) {
        audioListeners.add(listener);
    }

    public void addBookListener(BookListener listener) {
        bookListeners.add(listener);
    }

    public void queueAudio(Audio audio, int storageType) {
        forceQueueAudio(audio, storageType, false);
    }

    /**
     * The force flag is only logged; queueAudio always passes false.
     */
    public void forceQueueAudio(Audio audio, int storageType, boolean force) {
        //It's group of audios? Error.
        if(Boolean.TRUE.equals(audio.getIsGroup())) {
            Log.e(TAG, "Can't add audio "+audio.getTitle()+". This audio are group");
            return;
        }

        Log.i(TAG, "Add audio "+audio.getTitle()+" to download queue. Force Load: "+String.valueOf(force));

        // Refreshes before the deleted check so a deletion saved since the object was loaded is
        // seen.
        audio.refresh();
        if(Boolean.TRUE.equals(audio.getIsDeleted())) {
            return;
        }

        // On a shortfall, audio listeners get the free byte count as error data and nothing is
        // queued.
        long available = AudioFileManager.getAvailableBytes(context, storageType);
        if(available < audio.getAudioSize()) {
            for (int i = 0; i < audioListeners.size(); i++) {
                audioListeners.get(i).onAudioError(audio, 1000002, available);
            }
        } else {
            groups.addAudio(audio, storageType);
        }
    }

    /**
     * Compares the summed size of all the book's audios with free space once: with audios of 300
     * MB and 250 MB and 500 MB free, book listeners get an error carrying 500 MB and nothing is
     * queued; otherwise each audio goes through queueAudio and its own check.
     */
    public void queueBook(Book book, int storageType) {
        book.refresh();
        List<Audio> audioList = book.getAudioList();

        //Check space.
        long available = AudioFileManager.getAvailableBytes(context, storageType);
        long required = 0;
        for(int i=0; i < audioList.size(); i++) {
            required += audioList.get(i).getAudioSize();
        }

        if(available < required) {
            for(int i = 0; i < bookListeners.size(); i++) {
                bookListeners.get(i).onBookError(book, 1000002, available);
            }
        } else {
            for (int i = 0; i < audioList.size(); i++) {
                queueAudio(audioList.get(i), storageType);
            }
        }
    }

    //XORs the downloaded bytes with the key, starting at the given stream position.
    @Override
    public byte[] transform(byte[] data, int length, long position) {
        // Only the first length bytes are transformed, and the key index comes from the absolute
        // stream position: a chunk starting at position 13 with the 11-byte key begins at key
        // index 2, so the output is the same however the stream is split into chunks.
        byte[] decrypted = new byte[data.length];
        try {
            byte[] key = "audiolitera".getBytes("UTF-8");
            int keyLength = key.length;
            for(int i=0; i < length; i++) {
                long keyIndex = (position + i) % keyLength;
                decrypted[i] = (byte) (data[i] ^ key[(int) keyIndex]);
            }
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, e.getMessage());
        }
        return decrypted;
    }

    public void removeAudioListener(AudioListener listener) {
        audioListeners.remove(listener);
    }

    public void removeBookListener(BookListener listener) {
        bookListeners.remove(listener);
    }

    /**
     * Keeps one BookDownloadGroup per book, matched by Book.equals; a group is added with the
     * first audio queued for its book and removes itself when its task list empties.
     */
    private class GroupRegistry {

        private List<BookDownloadGroup> groups = new ArrayList<>();

        public GroupRegistry() {

        }

        public int indexOfGroup(Book book) {
            for(int i=0; i<groups.size(); i++) {
                if(groups.get(i).getBook().equals(book)) {
                    return i;
                }
            }
            return -1;
        }

        public void removeGroup(BookDownloadGroup group) {
            groups.remove(group);
        }

        public void addAudio(Audio audio, int storageType) {
            int idx = indexOfGroup(audio.getBook());
            if(idx > -1) {
                groups.get(idx).addAudio(audio, storageType);
            } else {
                // onBookQueued fires only here, so queuing more audios of a book that already has
                // a group raises no further book event.
                BookDownloadGroup group = new BookDownloadGroup(this, audio.getBook());
                group.addAudio(audio, storageType);
                groups.add(group);

                for(int i = 0; i < bookListeners.size(); i++) {
                    bookListeners.get(i).onBookQueued(audio.getBook());
                }
            }
        }
    }

    /**
     * Identifies a queued audio by an increasing id shared across all tasks; equals compares ids
     * only, so removeTask removes exactly this task.
     */
    public static class DownloadTask {
        private static Long nextId = 1L;

        private long id;
        private Audio audio;
        private int progress;

        public DownloadTask(Audio audio) {
            this.audio = audio;
            this.id = nextId;

            nextId++;
        }

        public int getProgress() {
            return this.progress;
        }

        public Audio getAudio() {
            return this.audio;
        }

        public Long getId() {
            return this.id;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof DownloadTask) {
                return ((DownloadTask) obj).getId().equals(getId());
            }
            return false;
        }
    }

    /**
     * Aggregates bytes across a book's tasks: totalBytes grows by each queued audio's expected
     * size, downloadedBytes by the deltas TaskListener reports, and a failed task subtracts its
     * share.
     */
    private class BookDownloadGroup {
        private long downloadedBytes;
        private long totalBytes;
        private Book book;
        private List<DownloadTask> tasks;
        private GroupRegistry registry;

        public BookDownloadGroup(GroupRegistry registry, Book book) {
            this.registry = registry;
            this.book = book;
            tasks = new ArrayList<>();
        }

        /**
         * Matches by audio id, so any Audio instance with the same id is found.
         */
        public int indexOfTask(Audio audio) {
            for(int i=0; i<tasks.size(); i++) {
                if(tasks.get(i).getAudio().getId().equals(audio.getId())) {
                    return i;
                }
            }
            return -1;
        }

        public Book getBook() {
            return this.book;
        }

        /**
         * When the last task leaves, the group unregisters itself and book listeners get
         * onBookFinished.
         */
        public void removeTask(DownloadTask task) {
            tasks.remove(task);
            if(tasks.size() == 0) {
                registry.removeGroup(this);
                for (int i = 0; i < bookListeners.size(); i++) {
                    bookListeners.get(i).onBookFinished(book);
                }
            }
        }

        public void addAudio(Audio audio, int storageType) {
            // The storage type is saved before downloading; removeFromStorage reads it back to
            // locate the file.
            audio.refresh();
            AudioExtraData audioExtraData = audio.getExtendData();
            audioExtraData.setStorageType(storageType);
            Database.save(AudioExtraData.class, audioExtraData);

            String filepath, url;
            DownloadTask task = new DownloadTask(audio);

            //Dynamic genres are downloaded as HTML, others as audio files.
            if( ! audio.getBook().getGenre().getType().equals(Genre.TYPE_DYNAMIC)) {
                filepath = AudioFileManager.getAudioFilePath(
                        context, audio, storageType);

                // Only audio-file downloads add to totalBytes, so a group holding only HTML
                // downloads keeps a total of 0 and reports 0 progress.
                totalBytes += audio.getAudioSize();
                url = ApiClient.getFileUrl(audio);
            } else {
                filepath = AudioFileManager.getHtmlFilePath(
                        context, audio, storageType);

                url = ApiClient.getTextUrl(audio.getId());
            }

            //Check, maybe, we don't have external storage now.
            if(filepath != null) {
                File file = new File(filepath);
                File dir = file.getParentFile();
                // Creates the target directory if missing so the destination file can be written.
                dir.mkdirs();

                DownloadRequest request = new DownloadRequest(Uri.parse(url))
                        .setRetryPolicy(new com.thin.downloadmanager.DefaultRetryPolicy())
                        .setDestinationURI(Uri.parse(filepath))
                        .setStatusListener(new TaskListener(this, task));

                //Deobfuscate audio
                if( ! audio.getBook().getGenre().getType().equals(Genre.TYPE_DYNAMIC)) {
                    request.setByteTransformer(AudioDownloadManager.this);
                }

                // The task is listed before the request is handed over, so removeTask can find it
                // when the listener fires.
                tasks.add(task);
                for (int i = 0; i < audioListeners.size(); i++) {
                    audioListeners.get(i).onAudioQueued(audio);
                }

                downloader.add(request);
            } else {
                Log.e(TAG, "Nullable filepath for "+audio.getTitle());
            }
        }

        /**
         * Example: 30,000,000 of 120,000,000 bytes gives 3,000,000,000 / 120,000,000 = 25.
         * Multiplying in long before dividing keeps both precision and range.
         */
        public int getProgress() {
            if(totalBytes == 0) {
                return 0;
            }

            return (int) ((downloadedBytes * 100) / totalBytes);
        }
    }

    /**
     * Remembers one request's latest byte counts so it can pass deltas to the shared group and
     * take back its share on failure.
     */
    private class TaskListener implements com.thin.downloadmanager.DownloadStatusListenerV1 {

        private BookDownloadGroup group;
        private DownloadTask task;
        private long lastUpdateTime;
        private long totalBytes;
        private long downloadedBytes;

        public TaskListener(BookDownloadGroup group, DownloadTask task) {
            this.group = group;
            this.task = task;
        }

        @Override
        public void onDownloadComplete(DownloadRequest downloadRequest) {
            // Records the server version as the local version plus the current time, then removes
            // the task, which may finish the book, before audio listeners get onAudioFinished.
            Audio audio = task.getAudio();
            AudioExtraData audioExtraData = audio.getExtendData();
            audioExtraData.setIsDownloaded(true);
            audioExtraData.setLocalAudioVersion(audio.getServerAudioVersion());
            audioExtraData.setDownloadDate(new Date(System.currentTimeMillis()));
            Database.save(AudioExtraData.class, audioExtraData);

            group.removeTask(task);
            for(int i=0; i < audioListeners.size(); i++) {
                audioListeners.get(i).onAudioFinished(task.getAudio());
            }
        }

        @Override
        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String message) {
            Log.e(TAG, message);
            // Takes back what this request added through onProgress, so the group percentage
            // reflects only the remaining tasks.
            group.downloadedBytes -= downloadedBytes;
            group.totalBytes -= totalBytes;

            group.removeTask(task);
            for(int i = 0; i < audioListeners.size(); i++) {
                audioListeners.get(i).onAudioError(task.getAudio(), errorCode, null);
            }
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long total, long downloaded, int progress) {
            // Adds only the growth since the last callback: going from 200,000 to 500,000 bytes
            // adds 300,000 to the group.
            group.downloadedBytes += downloaded - downloadedBytes;
            task.progress = progress;

            totalBytes = total;
            downloadedBytes = downloaded;

            // Counters update on every call, but listeners are notified only when more than 100 ms
            // have passed since the last notification.
            long now = System.currentTimeMillis();
            if(now - lastUpdateTime > 100) {
                lastUpdateTime = now;
            } else {
                return;
            }

            for(int i=0; i < bookListeners.size(); i++) {
                bookListeners.get(i).onBookProgress(group.getBook(), group.getProgress());
            }
            for(int i=0; i < audioListeners.size(); i++) {
                audioListeners.get(i).onAudioProgress(task.getAudio(), progress);
            }
        }
    }

    /**
     * Acts only on audios marked downloaded; queued ones are untouched. A missing directory or
     * file just clears the record, while a failed delete keeps it and reports an error.
     */
    public void removeFromStorage(Audio audio) {
        Log.i(TAG, "Try remove audio "+audio.getTitle()+" from storage");

        //The file can be downloaded already, or only on queue?
        if (Boolean.TRUE.equals(audio.getExtendData().getIsDownloaded())) {
            int storageType = audio.getExtendData().getStorageType();
            String filePath = AudioFileManager.getAudioFilePath(context, audio, storageType);

            if (filePath == null) {
                Log.d(TAG, "SD Card removed. Just erase record for audio "+audio.getTitle());

                markNotDownloaded(audio);
                return;
            }

            File audioFile = new File(filePath);
            if (audioFile.exists()) {
                if (!audioFile.delete()) {
                    for (int i = 0; i < audioListeners.size(); i++) {
                        audioListeners.get(i).onAudioError(audio, 1000001, null);
                    }
                } else {
                    markNotDownloaded(audio);
                    for (int i = 0; i < audioListeners.size(); i++) {
                        audioListeners.get(i).onAudioRemoved(audio);
                    }
                }
            } else {
                Log.d(TAG, "File "+audio.getTitle()+" not exists. Just erase record for this audio.");
                markNotDownloaded(audio);
            }
        }
    }

    /**
     * Refreshes the book so its current audio list is used, then deletes each audio's file through
     * removeFromStorage.
     */
    public void removeBook(Book book) {
        book.refresh();
        List<Audio> audioList = book.getAudioList();
        for(int i = 0; i < audioList.size(); i++) {
            removeFromStorage(audioList.get(i));
        }
    }
}
