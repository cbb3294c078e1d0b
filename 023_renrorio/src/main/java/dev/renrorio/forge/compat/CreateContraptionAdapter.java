/*
 * Mirrors the client level's contraption entities into the MovingContraptionRegistry. tick runs
 * scanLive, which registers each newly seen contraption under a key built from its entity id and
 * adds one source per block with a positive emission value. Every pass then pushes each
 * contraption's current position and yaw, and unregisters ids that are no longer present. The
 * known set carries state across ticks and decides whether a contraption is registered or only
 * updated. A LinkageError or RuntimeException turns the adapter off permanently.
 */
package dev.renrorio.forge.compat;

import com.simibubi.create.content.contraptions.AbstractContraptionEntity;
import com.simibubi.create.content.contraptions.Contraption;

import dev.renrorio.core.flywheel.MovingContraptionRegistry;
import dev.renrorio.core.flywheel.WorldTransform;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers Create contraption entities as moving light sources and keeps
 * their transforms up to date.
 */
public final class CreateContraptionAdapter {

    private static final Logger LOG = LoggerFactory.getLogger("RenroRio/CreateAdapter");

    private final MovingContraptionRegistry registry;
    /**
     * Set only by tick on the first failure; nothing in this class clears it, not even reset.
     */
    private boolean disabled = false;
    /**
     * Entity ids currently registered in the registry; an id stays here until a pass no longer
     * sees its entity.
     */
    private final Set<Integer> known = new HashSet<>();

    public CreateContraptionAdapter(MovingContraptionRegistry registry) {
        this.registry = registry;
    }

    public void tick(ClientLevel level) {
        if (disabled || level == null) return;
        try {
            scanLive(level);
        } catch (LinkageError | RuntimeException e) {
            disabled = true;
            LOG.warn("CreateContraptionAdapter disabled after error: {}", e.toString());
        }
    }

    public void reset() {
        // Forgets the ids without calling unregister, so the next scan registers every live
        // contraption again and re-adds its sources.
        known.clear();
    }

    private void scanLive(ClientLevel level) {
        // Ids found in this pass; they are compared with known afterwards to find contraptions
        // that have gone.
        Set<Integer> seen = new HashSet<>();
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof AbstractContraptionEntity ce)) continue;
            int id = ce.m_19879_();
            seen.add(id);

            String contraptionId = "create:contraption:" + id;
            // Sources are read only when an id is first seen; later passes update only the
            // transform.
            if (!known.contains(id)) {
                registry.register(contraptionId);
                extractSources(contraptionId, ce.getContraption());
                known.add(id);
            }

            WorldTransform transform = transformOf(ce);
            registry.updateTransform(contraptionId, transform);
        }

        // Removing through the iterator lets known be pruned while it is being walked without a
        // ConcurrentModificationException.
        Iterator<Integer> it = known.iterator();
        while (it.hasNext()) {
            int oldId = it.next();
            if (!seen.contains(oldId)) {
                registry.unregister("create:contraption:" + oldId);
                it.remove();
            }
        }
    }

    private void extractSources(String contraptionId, Contraption contraption) {
        if (contraption == null) return;
        Map<BlockPos, StructureTemplate.StructureBlockInfo> blocks = contraption.getBlocks();
        for (Map.Entry<BlockPos, StructureTemplate.StructureBlockInfo> entry : blocks.entrySet()) {
            BlockPos localPos = entry.getKey();
            BlockState state = entry.getValue().f_74676_();
            int emission = state.m_60791_();
            // A value of zero or less means no source; any other value becomes a source at the
            // block's contraption-local coordinates, with all three colour components at 1.0.
            if (emission <= 0) continue;
            registry.addSource(contraptionId,
                    localPos.m_123341_(), localPos.m_123342_(), localPos.m_123343_(),
                    emission, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * The angle from m_146908_ is converted to radians, so 90 arrives as about 1.5708.
     */
    private WorldTransform transformOf(AbstractContraptionEntity ce) {
        return WorldTransform.of(
                ce.m_20185_(), ce.m_20186_(), ce.m_20189_(),
                Math.toRadians(ce.m_146908_()));
    }
}
