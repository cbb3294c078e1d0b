/*
 * Spawns debris pieces on the client. It checks for a level, a non-empty list and a loaded chunk
 * at the first piece. It then lets DebrisEntity.spawnLocally build the entities and adds each one
 * to the client level.
 */
package dev.weltedor.skyfront.client;

import dev.weltedor.skyfront.entity.DebrisEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.SectionPos;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** Локальний спавн уламків на клієнті. */
@OnlyIn(Dist.CLIENT)
public final class DebrisClient {

    public static void spawn(List<DebrisEntity.Spawn> pieces) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null || pieces.isEmpty()) return;

        // Якщо чанк першого шматка не завантажено на клієнті, шматки не спавнимо.
        Vec3 first = pieces.get(0).position();
        if (!level.m_7232_(SectionPos.m_235865_(first.f_82479_), SectionPos.m_235865_(first.f_82481_))) {
            return;
        }

        // The callback receives each built piece from spawnLocally and inserts it via m_104627_
        // under the id from m_19879_.
        DebrisEntity.spawnLocally(level, pieces, debris ->
                level.m_104627_(debris.m_19879_(), debris));
    }

    private DebrisClient() {}
}
