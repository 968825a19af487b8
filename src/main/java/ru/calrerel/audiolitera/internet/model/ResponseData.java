/*
 * Common response envelope for Gson: status, code, checkpoint, item lists of type T, and error
 * details given either as one Error object or as string messages.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class ResponseData<T> {

    public class Error {
        public String message;
        @SerializedName("detail_url")
        public String detailUrl;
        @SerializedName("error_code")
        public Integer errorCode;
    }

    public Long checkpoint;
    public Integer code;
    public String status;
    public List<T> items;
    public List<T> data;
    public ResponseData<T>.Error error;
    public List<String> errors;
}
