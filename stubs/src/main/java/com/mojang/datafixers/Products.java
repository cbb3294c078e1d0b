// Stand-in for DataFixerUpper's Products: the fields grouped for a record codec, applied to the record's constructor.
package com.mojang.datafixers;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public interface Products {
    final class P1<F, T1> {
        private final App<F, T1> t1;

        public P1(App<F, T1> t1) {
            this.t1 = t1;
        }

        /**
         * The instance argument is ignored in both P1 and P2, unlike DataFixerUpper, which maps
         * the function through it.
         */
        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, Function<T1, R> function) {
            return (App<F, R>) RecordCodecBuilder.build(List.of(t1), v -> function.apply((T1) v[0]));
        }
    }

    final class P2<F, T1, T2> {
        private final App<F, T1> t1;
        private final App<F, T2> t2;

        public P2(App<F, T1> t1, App<F, T2> t2) {
            this.t1 = t1;
            this.t2 = t2;
        }

        @SuppressWarnings("unchecked")
        public <R> App<F, R> apply(RecordCodecBuilder.Instance<?> instance, BiFunction<T1, T2, R> function) {
            return (App<F, R>) RecordCodecBuilder.build(List.of(t1, t2), v -> function.apply((T1) v[0], (T2) v[1]));
        }
    }
}
