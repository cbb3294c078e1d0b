// Stand-in for Minecraft's NbtOps: DataFixerUpper ops over NBT tags (strings, ints, int arrays, compounds).
package net.minecraft.nbt;

import java.util.stream.IntStream;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public class NbtOps implements DynamicOps<Tag> {
    /** INSTANCE */
    public static final NbtOps f_128958_ = new NbtOps();

    protected NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.f_128534_;
    }

    @Override
    public Tag createString(String value) {
        return StringTag.m_129297_(value);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag ? DataResult.success(input.m_7916_()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.num()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public Tag createIntList(IntStream values) {
        return new IntArrayTag(values.toArray());
    }

    @Override
    public DataResult<IntStream> getIntStream(Tag input) {
        if (input instanceof IntArrayTag a) return DataResult.success(IntStream.of(a.value));
        if (input instanceof ListTag l) {
            int[] out = new int[l.size()];
            for (int i = 0; i < out.length; i++) {
                if (!(l.get(i) instanceof NumericTag n)) return DataResult.error(() -> "Not an int list: " + input);
                out[i] = n.num().intValue();
            }
            return DataResult.success(IntStream.of(out));
        }
        return DataResult.error(() -> "Not an int array: " + input);
    }

    @Override
    public Tag emptyMap() {
        return new CompoundTag();
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, String key, Tag value) {
        if (!(map instanceof CompoundTag) && map != EndTag.f_128534_) return DataResult.error(() -> "Not a compound: " + map);
        CompoundTag out = map instanceof CompoundTag c ? c.m_6426_() : new CompoundTag();
        out.m_128365_(key, value);
        return DataResult.success(out);
    }

    @Override
    public DataResult<Tag> get(Tag input, String key) {
        if (input instanceof CompoundTag c && c.m_128441_(key)) return DataResult.success(c.m_128423_(key));
        return DataResult.error(() -> "No key " + key + " in " + input);
    }

    @Override
    public String toString() {
        return "NBT";
    }
}
