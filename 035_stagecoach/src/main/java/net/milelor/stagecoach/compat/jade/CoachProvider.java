/*
 * Builds the Jade tooltip for a coach block in two halves. On the server, appendServerData finds
 * the coach record for the block entity's coach id in the saved state and writes Name, Owner, Mine
 * and Known into a tag. On the client, appendTooltip reads that tag back, so the keys written and
 * read must match. Name also marks that a record was found.
 */
package net.milelor.stagecoach.compat.jade;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.block.StagecoachBlockEntity;
import net.milelor.stagecoach.travel.CoachRecord;
import net.milelor.stagecoach.travel.StagecoachState;
import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.config.IPluginConfig;

/**
 * Server-side coach info pushed to the client tooltip: name, owner, and whether the viewer
 * owns or has discovered the coach.
 */
enum CoachProvider implements IBlockComponentProvider, IServerDataProvider<BlockAccessor> {

    INSTANCE;

    private static final ResourceLocation UID = Stagecoach.id("coach");

    @Override
    public void appendServerData(CompoundTag data, BlockAccessor accessor) {
        // Any early return here leaves the tag without Name, so the client adds no lines at all.
        if (!(accessor.getBlockEntity() instanceof StagecoachBlockEntity be)) return;
        if (!(accessor.getLevel() instanceof ServerLevel world)) return;
        StagecoachState state = StagecoachState.get(world.m_7654_());
        CoachRecord coach = state.coach(be.getCoachId());
        if (coach == null) return;
        Player viewer = accessor.getPlayer();
        data.m_128359_("Name", coach.name);
        // Owner and Mine are written only for owned coaches, so the ownership line appears only
        // then.
        if (coach.owner != null) {
            data.m_128359_("Owner", ownerName(world.m_7654_(), coach.owner));
            data.m_128379_("Mine", coach.isOwner(viewer.m_20148_()));
        }
        // An owner counts as knowing the coach even with no discovery entry for it.
        data.m_128379_("Known", coach.isOwner(viewer.m_20148_())
                || state.hasDiscovered(viewer.m_20148_(), coach.id));
    }

    @Override
    public void appendTooltip(ITooltip tooltip, BlockAccessor accessor, IPluginConfig config) {
        CompoundTag data = accessor.getServerData();
        // A missing Name means the server found no block entity, server level or coach record.
        if (!data.m_128441_("Name")) return; // no coach record
        tooltip.add(Component.m_237113_(data.m_128461_("Name")).m_130940_(ChatFormatting.GOLD));
        if (data.m_128441_("Owner")) {
            tooltip.add(data.m_128471_("Mine")
                    ? Component.m_237115_("stagecoach.jade.yours").m_130940_(ChatFormatting.GRAY)
                    : Component.m_237110_("stagecoach.jade.owner",
                                    new Object[]{data.m_128461_("Owner")})
                            .m_130940_(ChatFormatting.GRAY));
        }
        if (!data.m_128471_("Known")) {
            tooltip.add(Component.m_237115_("stagecoach.jade.undiscovered")
                    .m_130940_(ChatFormatting.YELLOW));
        }
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    private static String ownerName(MinecraftServer server, UUID owner) {
        // Falls back to "?" both when the server has no profile cache and when the cache has no
        // profile for the owner's id.
        if (server.m_129927_() == null) return "?";
        return server.m_129927_().m_11002_(owner)
                .map(GameProfile::getName).orElse("?");
    }
}
