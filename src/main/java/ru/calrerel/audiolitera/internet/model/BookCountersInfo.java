/*
 * Gson model of a book's comment, like and share counts with its id.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

public class BookCountersInfo {
    public Integer comments;

    @SerializedName(value = "like")
    public Integer likes;

    public Integer shares;

    public Long id;
}
