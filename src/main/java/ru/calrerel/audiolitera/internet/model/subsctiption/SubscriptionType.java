/*
 * One subscription option: its length in days and its description under name.
 */
package ru.calrerel.audiolitera.internet.model.subsctiption;

import com.google.gson.annotations.SerializedName;

public class SubscriptionType {
    public int days;

    @SerializedName(value = "name")
    public SubscriptionDescription description;
}
