/*
 * Payment list response: ResponseData carrying Payment entries, each with a book id, the
 * checkpoint string kept as date, and a platform integer.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Payments extends ResponseData{
    public class Payment{
        @SerializedName(value = "bookid")
        public Long bookId;

        @SerializedName(value = "checkpoint")
        public String date;

        public Integer platform;
    }

    /**
     * Starts as an empty list rather than null.
     */
    public List<Payment> payments = new ArrayList<>();
}
