/*
 * Builds a failed ResponseData from a code and message, putting the code into its Error and the
 * message into both error and errors.
 */
package ru.calrerel.audiolitera.internet.model;

import java.util.ArrayList;

public class ErrorResponseData<T> extends ResponseData<T> {
    public ErrorResponseData(int errorCode, String message) {
        this.code = errorCode;
        this.status = "fail";
        errors = new ArrayList<>();
        error = new Error();
        error.errorCode = errorCode;
        error.message = message;
        errors.add(message);
    }
}
