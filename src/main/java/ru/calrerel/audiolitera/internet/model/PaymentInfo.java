/*
 * Status reply with a code and the flags canPayByKassa and canPayByKassaAndroid.
 */
package ru.calrerel.audiolitera.internet.model;

public class PaymentInfo {
    public String status;
    public int code;
    public boolean canPayByKassa;
    public boolean canPayByKassaAndroid;
}
