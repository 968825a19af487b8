/*
 * One node of a doubly linked queue of audios. Each node holds its audio, a playback state code
 * starting at 400, and an optional track. Equality compares audio ids against either another item
 * or an Audio, so queue lookups can pass an Audio directly.
 */
package ru.calrerel.audiolitera.audio;

import ru.calrerel.audiolitera.database.entities.Audio;
import ru.calrerel.audiolitera.database.entities.Track;

public class QueueItem {
    private QueueItem previous;
    private QueueItem next;
    private QueueManager queue;
    private Audio audio;
    private int state;
    private Track track;

    public QueueItem(QueueManager queue, Audio audio) {
        this.queue = queue;
        this.audio = audio;
        this.state = 400;
    }

    public Track getTrack() {
        return track;
    }

    public void setState(int state) {
        this.state = state;
    }

    protected void setNext(QueueItem next) {
        this.next = next;
    }

    public void setTrack(Track track) {
        this.track = track;
    }

    public int getState() {
        return this.state;
    }

    protected void setPrevious(QueueItem previous) {
        this.previous = previous;
    }

    public Audio getAudio() {
        return audio;
    }

    @Override
    public Object clone() {
        QueueItem item = new QueueItem(queue, audio);
        item.previous = previous;
        item.next = next;
        item.state = state;
        item.track = track;
        return item;
    }

    public QueueItem getPrevious() {
        return previous;
    }

    public QueueItem getNext() {
        return next;
    }

    @Override
    public boolean equals(Object o) {
        // Anything that is neither a QueueItem nor an Audio, null included, is unequal.
        Audio item = null;
        if (o instanceof QueueItem)
            item = ((QueueItem) o).audio;
        else if (o instanceof Audio)
            item = ((Audio) o);
        else
            return false;
        return item.getId().equals(this.audio.getId());
    }
}
