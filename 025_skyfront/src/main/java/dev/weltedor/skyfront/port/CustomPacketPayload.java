/*
 * Payloads report a Type, a record holding only a ResourceLocation id.
 */
package dev.weltedor.skyfront.port;

import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }
}
