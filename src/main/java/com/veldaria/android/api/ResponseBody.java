package com.veldaria.android.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every reply: {"data": {...}}.
 */
public class ResponseBody<T> {
    @SerializedName("data")
    @Expose
    private T data;

    public T getData() {
        return data;
    }
}
