/*
 * A subscription option's name and integer price, read from the NAME and VAL keys.
 */
package ru.calrerel.audiolitera.internet.model.subsctiption;

import com.google.gson.annotations.SerializedName;

public class SubscriptionDescription {
    @SerializedName(value = "NAME")
    public String name;

    @SerializedName(value = "VAL")
    public int price;
}
