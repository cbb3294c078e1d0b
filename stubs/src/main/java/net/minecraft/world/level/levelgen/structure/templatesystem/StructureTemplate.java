// Stand-in for Minecraft's StructureTemplate: a saved piece of the world (size, block palette, blocks with their
// block entity NBT, entities), read from the structure NBT format and placed into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's template, this one keeps a single palette and places blocks without rotation,
 * mirroring or processors, and the pivot and random arguments go unused.
 */
public class StructureTemplate {
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<StructureEntityInfo> entities = new ArrayList<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    /** getSize() */
    public Vec3i m_163801_() {
        return size;
    }

    /** load(HolderGetter, CompoundTag) */
    public void m_246595_(HolderLookup<Block> lookup, CompoundTag tag) {
        blocks.clear();
        entities.clear();
        ListTag s = tag.m_128437_("size", 3);
        size = s.size() == 3 ? new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2)) : new Vec3i(0, 0, 0);
        // Only the first of several palettes is kept, while Minecraft keeps them all and picks one
        // at placement from the settings and random.
        ListTag paletteTag = tag.m_128441_("palettes") ? tag.m_128437_("palettes", 9).m_128744_(0) : tag.m_128437_("palette", 10);
        List<BlockState> palette = new ArrayList<>();
        for (int i = 0; i < paletteTag.size(); i++) {
            palette.add(BlockState.fromTag(id -> lookup.m_254902_(ResourceKey.m_135785_(Registries.f_256747_, id)).map(Holder::m_203334_).orElse(null), paletteTag.m_128728_(i)));
        }
        ListTag blockList = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blockList.size(); i++) {
            CompoundTag b = blockList.m_128728_(i);
            ListTag p = b.m_128437_("pos", 3);
            int index = b.m_128451_("state");
            // A state index outside the palette drops the block here, where Minecraft's palette
            // reads it as air.
            if (index < 0 || index >= palette.size()) continue;
            blocks.add(new StructureBlockInfo(new BlockPos(p.m_128763_(0), p.m_128763_(1), p.m_128763_(2)), palette.get(index),
                    b.m_128441_("nbt") ? b.m_128469_("nbt") : null));
        }
        ListTag entityList = tag.m_128437_("entities", 10);
        for (int i = 0; i < entityList.size(); i++) {
            CompoundTag e = entityList.m_128728_(i);
            ListTag p = e.m_128437_("pos", 6);
            ListTag bp = e.m_128437_("blockPos", 3);
            if (p.size() != 3 || bp.size() != 3 || !e.m_128441_("nbt")) continue;
            entities.add(new StructureEntityInfo(new Vec3(p.m_128772_(0), p.m_128772_(1), p.m_128772_(2)),
                    new BlockPos(bp.m_128763_(0), bp.m_128763_(1), bp.m_128763_(2)), e.m_128469_("nbt")));
        }
    }

    /** placeInWorld(ServerLevelAccessor, BlockPos, BlockPos, StructurePlaceSettings, RandomSource, int): sets the
     * blocks (loading their block entities from the saved NBT) and, unless ignored, adds the entities */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos offset, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        List<StructureBlockInfo> placed = new ArrayList<>();
        for (StructureBlockInfo info : blocks) {
            BlockPos pos = offset.m_121955_(info.f_74675_());
            if (level.m_6933_(pos, info.f_74676_(), flags, 512) || level.m_8055_(pos) == info.f_74676_()) {
                placed.add(info);
                if (info.f_74677_() != null) {
                    BlockEntity be = level.m_7702_(pos);
                    if (be != null) {
                        CompoundTag nbt = info.f_74677_().m_6426_();
                        nbt.m_128405_("x", pos.m_123341_());
                        nbt.m_128405_("y", pos.m_123342_());
                        nbt.m_128405_("z", pos.m_123343_());
                        be.m_142466_(nbt);
                        be.m_6596_();
                    }
                }
            }
        }
        if ((flags & 1) != 0) {
            for (StructureBlockInfo info : placed) level.m_6289_(offset.m_121955_(info.f_74675_()), info.f_74676_().m_60734_());
        }
        if (!settings.m_74408_()) {
            for (StructureEntityInfo e : entities) {
                CompoundTag nbt = e.f_74685_().m_6426_();
                nbt.m_128473_("UUID");
                ListTag worldPos = new ListTag();
                worldPos.add(DoubleTag.m_128500_(e.f_74683_().f_82479_ + offset.m_123341_()));
                worldPos.add(DoubleTag.m_128500_(e.f_74683_().f_82480_ + offset.m_123342_()));
                worldPos.add(DoubleTag.m_128500_(e.f_74683_().f_82481_ + offset.m_123343_()));
                nbt.m_128365_("Pos", worldPos);
                EntityType.m_20642_(nbt, level.m_6018_()).ifPresent(level::m_7967_);
            }
        }
        return true;
    }

    /** getBoundingBox(StructurePlaceSettings, BlockPos) */
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos pos) {
        // The box is never rotated here, while Minecraft rotates and mirrors it about the pivot by
        // the settings.
        return new BoundingBox(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(),
                pos.m_123341_() + size.m_123341_() - 1, pos.m_123342_() + size.m_123342_() - 1, pos.m_123343_() + size.m_123343_() - 1);
    }

    /** pos = f_74675_, state = f_74676_, nbt = f_74677_ */
    public record StructureBlockInfo(BlockPos f_74675_, BlockState f_74676_, @Nullable CompoundTag f_74677_) {
    }

    /** pos = f_74683_, blockPos = f_74684_, nbt = f_74685_ */
    public record StructureEntityInfo(Vec3 f_74683_, BlockPos f_74684_, CompoundTag f_74685_) {
    }
}
