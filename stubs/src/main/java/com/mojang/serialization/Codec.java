// Stand-in for DataFixerUpper's Codec: encodes a value into a data format and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

public interface Codec<A> {
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
        return encode(input, ops, ops.empty());
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    default <T> DataResult<A> parse(Dynamic<T> input) {
        return parse(input.getOps(), input.getValue());
    }

    /** This codec as the value of one named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T map) {
                return self.encodeStart(ops, input).flatMap(v -> ops.mergeToMap(map, name, v));
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T map) {
                return ops.get(map, name).flatMap(v -> self.parse(ops, v));
            }
        };
    }
}
