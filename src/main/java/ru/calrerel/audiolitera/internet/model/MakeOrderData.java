/*
 * Adds the redirect URL read from "redirect_url" to the common response fields.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class MakeOrderData extends ResponseData {
    @SerializedName("redirect_url")
    public String redirectUrl;
}
