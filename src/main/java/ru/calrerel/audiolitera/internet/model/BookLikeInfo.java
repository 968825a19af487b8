/*
 * Gson model of one liked book: author, title, book id and date string.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

public class BookLikeInfo {
    public String author;

    @SerializedName(value = "bookname")
    public String bookTitle;

    @SerializedName(value = "bookid")
    public Long bookId;

    public String date;
}
