/*
 * Holds an order's book, product, payment, delivery and comment fields as public values.
 */
package ru.calrerel.audiolitera.internet.auth;

public class MakeOrderRequest {
    public Long bookId;
    public String productId;
    public String paymentType;
    public String deliveryAddress;
    public String comment;
}
