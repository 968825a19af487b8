/*
 * Subscription reply with a redirect URL, message and status, read from the redirect_url, message
 * and status keys.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

public class YandexSubscribeRedirectInfo {
    @SerializedName(value = "redirect_url")
    public String redirectUrl;

    @SerializedName(value = "message")
    public String message;

    @SerializedName(value = "status")
    public String status;
}
