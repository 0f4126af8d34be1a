/*
 * Lists the chat visibility values, each tied to the lowercase string used both in Gson JSON and
 * by getValue.
 */
package com.cytaza.chime.sdk.rest;

import com.google.gson.annotations.SerializedName;

public enum ChatVisibility {
    @SerializedName("public")
    PUBLIC("public"),

    @SerializedName("mine")
    MINE("mine");

    String value;

    ChatVisibility(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
