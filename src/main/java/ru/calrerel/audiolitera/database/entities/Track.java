package ru.calrerel.audiolitera.database.entities;

import ru.calrerel.audiolitera.database.DaoFacade;

/**
 * A saved place (position in ms) in an audio, kept in the user database.
 */
public class Track {

    private Long id;
    private Long audioId;
    /**
     * A primitive int cannot be null and defaults to 0, matching POSITION NOT NULL. As
     * milliseconds it reaches at most 2,147,483,647, about 24.8 days.
     */
    private int position;
    /**
     * Not a column; getAudio fills it on demand.
     */
    private Audio audio;

    public Track() {
    }

    public Track(Long id, Long audioId, int position) {
        this.id = id;
        this.audioId = audioId;
        this.position = position;
    }

    /**
     * The audio is in the catalogue database, so it is looked up there and kept once found.
     */
    public Audio getAudio() {
        // While audio is null, the lookup runs again on every call. Changing audioId after a
        // successful load does not reload.
        if (audio == null && audioId != null) {
            audio = DaoFacade.loadById(Audio.class, audioId);
        }
        return audio;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAudioId() {
        return audioId;
    }

    public void setAudioId(Long audioId) {
        this.audioId = audioId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
