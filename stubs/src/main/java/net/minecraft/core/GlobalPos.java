// Stand-in for Minecraft's GlobalPos: a block position in a given dimension; its codec writes {dimension, pos}.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class GlobalPos {
    /** CODEC */
    public static final Codec<GlobalPos> f_122633_ = RecordCodecBuilder.create(inst -> inst.group(
            ResourceKey.m_195966_(Registries.f_256858_).fieldOf("dimension").forGetter(GlobalPos::m_122640_),
            BlockPos.f_121852_.fieldOf("pos").forGetter(GlobalPos::m_122646_)
    ).apply(inst, GlobalPos::m_122643_));

    private final ResourceKey<Level> dimension;
    private final BlockPos pos;

    private GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {
        this.dimension = dimension;
        this.pos = pos;
    }

    /** of(ResourceKey, BlockPos) */
    public static GlobalPos m_122643_(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }

    /** dimension() */
    public ResourceKey<Level> m_122640_() {
        return dimension;
    }

    /** pos() */
    public BlockPos m_122646_() {
        return pos;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GlobalPos g && dimension.equals(g.dimension) && pos.equals(g.pos);
    }

    @Override
    public int hashCode() {
        return 31 * dimension.hashCode() + pos.hashCode();
    }

    @Override
    public String toString() {
        return dimension + " " + pos;
    }
}
