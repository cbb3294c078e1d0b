package dev.weltedor.skyfront.port;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Writes a value to a buffer and reads it back; the writer and the reader must mirror each other.
 */
public interface StreamCodec<B, V> {
    void encode(B buf, V value);

    V decode(B buf);

    /**
     * Built from a writer taking the buffer first.
     */
    static <B, V> StreamCodec<B, V> of(BiConsumer<B, V> encoder, Function<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public void encode(B buf, V value) {
                encoder.accept(buf, value);
            }

            @Override
            public V decode(B buf) {
                return decoder.apply(buf);
            }
        };
    }

    /**
     * Built from a member writer of the value (value.toBytes(buf)).
     */
    static <B, V> StreamCodec<B, V> ofMember(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return of((buf, value) -> encoder.accept(value, buf), decoder);
    }
}
