/*
 * Callback that receives a decoded payload together with its context.
 */
package dev.weltedor.skyfront.port;

@FunctionalInterface
public interface IPayloadHandler<T extends CustomPacketPayload> {
    void handle(T payload, IPayloadContext context);
}
