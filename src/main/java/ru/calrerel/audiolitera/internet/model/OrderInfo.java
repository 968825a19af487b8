/*
 * Holds one order record; annotations map the server's snake_case keys, and "book", which holds a
 * book id, onto these fields.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

public class OrderInfo {
    @SerializedName("nid")
    public Long nId;
    public String status;
    @SerializedName("order_date")
    public String orderDate;
    @SerializedName("payment_date")
    public String paymentDate;
    @SerializedName("book")
    public Long bookId;
    public String price;
}
