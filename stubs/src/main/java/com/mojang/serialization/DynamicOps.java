// Stand-in for DataFixerUpper's DynamicOps: how a data format (NBT here) builds and reads strings, numbers, int lists
// and maps.
package com.mojang.serialization;

import java.util.stream.IntStream;

public interface DynamicOps<T> {
    T empty();

    T createString(String value);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    T createIntList(IntStream values);

    DataResult<IntStream> getIntStream(T input);

    T emptyMap();

    /** The map with one more entry (the input map is left as it was). */
    DataResult<T> mergeToMap(T map, String key, T value);

    /** The value under a key of a map. */
    DataResult<T> get(T input, String key);
}
