/*
 * Shared caps for the length of message text and of action bodies.
 */
package com.syvatro.newphone.network;

public final class PhoneMessageLimits {
    public static final int TEXT_LENGTH = 4096;
    public static final int ACTION_BODY_LENGTH = 28_000;

    private PhoneMessageLimits() {
    }
}
