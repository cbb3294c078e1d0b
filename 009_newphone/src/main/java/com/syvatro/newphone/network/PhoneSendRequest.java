/*
 * Mutable fields of one outgoing message: id, peer, type (TEXT by default), body, reply target and
 * caption.
 */
package com.syvatro.newphone.network;

public final class PhoneSendRequest {
    public String id = "";
    public String peer = "";
    public String type = "TEXT";
    public String body = "";
    public String replyTo = "";
    public String caption = "";
}
