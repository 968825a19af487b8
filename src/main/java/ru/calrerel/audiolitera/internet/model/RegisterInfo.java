/*
 * Registration reply holding the new user's id from the user_id key.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

public class RegisterInfo {
    @SerializedName(value = "user_id")
    public String userId;
}
