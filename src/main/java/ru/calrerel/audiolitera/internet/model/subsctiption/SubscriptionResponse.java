/*
 * Subscription price list: a status plus the options found under the price key.
 */
package ru.calrerel.audiolitera.internet.model.subsctiption;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionResponse {
    public String status;

    @SerializedName(value = "price")
    public List<SubscriptionType> types;
}
