/*
 * Book id with its addDate string and a count value.
 */
package ru.calrerel.audiolitera.internet.model;

import com.google.gson.annotations.SerializedName;

public class SortedBook {
    @SerializedName(value = "id")
    public Long id;
    @SerializedName(value = "addDate")
    public String added;
    public Long count;
}
