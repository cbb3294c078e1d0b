/*
 * Removes archived photos that no stored message references, but only when the message data
 * reports that cleanup is allowed; clean looks up both saved-data objects from the server and
 * prune does the filtering.
 */
package com.syvatro.newphone.server;

import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhonePhotoSavedData;

import net.minecraft.server.MinecraftServer;

public final class PhonePhotoCleanup {
    private PhonePhotoCleanup() {
    }

    public static void clean(MinecraftServer server) {
        prune(PhoneCommunicationSavedData.get(server), PhonePhotoSavedData.get(server));
    }

    public static void prune(PhoneCommunicationSavedData messages, PhonePhotoSavedData photos) {
        if (messages.canCleanPhotoArchive()) photos.retainOnly(messages.photoReferences());
    }
}
