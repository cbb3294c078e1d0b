package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.client.ClientExplosionEffects;
import dev.weltedor.skyfront.client.ClientViewpoint;
import dev.weltedor.skyfront.client.ClientWorldMapData;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client side of the Shahed packets. Only the packets' queued work calls in here, so a dedicated
 * server never loads this class.
 */
@OnlyIn(Dist.CLIENT)
final class ClientPacketHandler {
    /**
     * Sound covers about 17 blocks a tick (343 m/s at 20 ticks a second), so a blast 340 blocks
     * away is heard a second late.
     */
    private static final double SOUND_BLOCKS_PER_TICK = 17.15;

    /** The siren playing at each siren block. */
    private static final Map<BlockPos, SoundInstance> SIRENS = new HashMap<>();

    private ClientPacketHandler() {}

    /** Pulls the client's copy of a Shahed toward where the server has it. */
    static void handleShahedSync(int entityId, Vec3 pos) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null && level.m_6815_(entityId) instanceof ShahedEntity shahed) {
            shahed.setServerPosition(pos);
        }
    }

    /** Drops the client's copy of a removed Shahed; its engine sound stops with it. */
    static void handleShahedRemove(int entityId) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level != null && level.m_6815_(entityId) != null) {
            level.m_171642_(entityId, Entity.RemovalReason.DISCARDED);
        }
    }

    /**
     * Particles as the server scaled them, and with custom sounds on, the blast heard after the
     * time sound takes to arrive.
     */
    static void handleExplosion(Vec3 pos, float particleMult, boolean customSounds) {
        ClientExplosionEffects.spawn(pos, particleMult);
        if (!customSounds || Minecraft.m_91087_().f_91073_ == null) return;
        int delay = (int) (ClientViewpoint.position().m_82554_(pos) / SOUND_BLOCKS_PER_TICK);
        SoundInstance sound = new SimpleSoundInstance(ModSounds.SHAHED_EXPLOSION.get().m_11660_(), SoundSource.HOSTILE,
                16.0F, 1.0F, SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.LINEAR,
                pos.f_82479_, pos.f_82480_, pos.f_82481_, false);
        Minecraft.m_91087_().m_91106_().m_120369_(sound, delay);
    }

    /**
     * Starts or restarts the siren at pos, loud enough to carry range blocks (a sound carries 16
     * blocks per unit of volume), or stops it.
     */
    static void handleSiren(BlockPos pos, boolean stop, int range) {
        SoundInstance old = SIRENS.remove(pos);
        if (old != null) Minecraft.m_91087_().m_91106_().m_120399_(old);
        if (stop) return;
        SoundInstance siren = new SimpleSoundInstance(ModSounds.SIREN.get().m_11660_(), SoundSource.BLOCKS,
                Math.max(1.0F, range / 16.0F), 1.0F, SoundInstance.m_235150_(), false, 0, SoundInstance.Attenuation.LINEAR,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, false);
        SIRENS.put(pos, siren);
        Minecraft.m_91087_().m_91106_().m_120367_(siren);
    }

    static void handleWorldMapPacket(WorldMapPacket p) {
        ClientWorldMapData.getInstance().update(p.getCenterChunkX(), p.getCenterChunkZ(), p.getRadiusChunks(),
                p.decodeGrid(), p.isScanComplete(), p.getScanProgress(), p.getTotalChunks());
    }
}
