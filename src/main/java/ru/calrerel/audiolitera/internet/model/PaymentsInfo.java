package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Описывает данные о покупках пользоваля, полученные от сервера
 */
public class PaymentsInfo extends ResponseData {
    /**
     * Starts as an empty list, so a response without a "payments" key can leave it empty rather
     * than null.
     */
    public List<Payment> payments = new ArrayList<>();

    /**
     * Fields are boxed types, so a key missing from the response stays null instead of becoming
     * zero.
     */
    public class Payment {
        /**
         * Идентификатор книги
         */
        @SerializedName("bookid")
        public Long bookId;

        /**
         * Дата покупки
         */
        @SerializedName("checkpoint")
        public String date;

        /**
         * Платформа покупки
         */
        public Integer platform;
    }
}
