package com.syvatro.newphone.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A Lumi post shared into a chat. The message body is this record as JSON, so the chat can show
 * the post without the social state.
 */
public record PhoneSharedPostData(String postId, String authorName, String caption, String imageRef) {
    private static final Gson GSON = new Gson();

    public String encode() {
        return GSON.toJson(this);
    }

    /**
     * Blank, malformed or id-less bodies give null. Missing text fields read as "".
     */
    public static PhoneSharedPostData decode(String body) {
        if (body == null || body.isBlank()) return null;
        try {
            PhoneSharedPostData value = GSON.fromJson(body, PhoneSharedPostData.class);
            if (value == null || value.postId == null || value.postId.isBlank()) return null;
            return new PhoneSharedPostData(value.postId, safe(value.authorName), safe(value.caption), safe(value.imageRef));
        } catch (JsonParseException | IllegalStateException exception) {
            return null;
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
