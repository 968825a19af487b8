package ru.calrerel.audiolitera.database.entities;

/**
 * The server checkpoint of the last catalogue update; the table holds at most one row.
 */
public class DatabaseTimestamp {

    /**
     * Boxed, so it stays null until set; the no-arg constructor never sets it.
     */
    private Long timestamp;

    public DatabaseTimestamp() {
    }

    public DatabaseTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
