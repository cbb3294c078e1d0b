// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a codec of a record from its fields (each a map codec with a
// getter) and a constructor; encoding writes every field into one map, decoding reads them back and calls the
// constructor.
package com.mojang.serialization.codecs;

import java.util.List;
import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return unbox(builder.apply(new Instance<>())).codec.codec();
    }

    /** The record made of the given fields; the constructor gets the decoded field values in order. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <O, R> RecordCodecBuilder<O, R> build(List<? extends App<?, ?>> fields, Function<Object[], R> constructor) {
        return new RecordCodecBuilder<>(null, new MapCodec<R>() {
            @Override
            public <T> DataResult<T> encode(R input, DynamicOps<T> ops, T map) {
                DataResult<T> result = DataResult.success(map);
                for (App<?, ?> f : fields) {
                    RecordCodecBuilder field = (RecordCodecBuilder) f;
                    Object value = field.getter.apply(input);
                    // A failing field ends encoding with only its error, while DataFixerUpper goes
                    // on and joins the errors of all fields.
                    result = result.flatMap(m -> field.codec.encode(value, ops, m));
                }
                return result;
            }

            @Override
            public <T> DataResult<R> decode(DynamicOps<T> ops, T map) {
                Object[] values = new Object[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    DataResult<?> r = ((RecordCodecBuilder) fields.get(i)).codec.decode(ops, map);
                    // Decoding likewise stops at the first failing field and reports only its
                    // message, where DataFixerUpper collects the errors of every field.
                    if (r.result().isEmpty()) return DataResult.error(() -> r.error().orElse("Missing field"));
                    values[i] = r.result().get();
                }
                return DataResult.success(constructor.apply(values));
            }
        });
    }

    public static final class Mu<O> {
        private Mu() {
        }
    }

    public static final class Instance<O> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        public <T1, T2> Products.P2<Mu<O>, T1, T2> group(App<Mu<O>, T1> t1, App<Mu<O>, T2> t2) {
            return new Products.P2<>(t1, t2);
        }
    }
}
