/*
 * Login response: ResponseData plus the user id read from the USERID key.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

public class LoginInfo extends ResponseData {
    @SerializedName(value = "USERID")
    public String userId;
}
