/*
 * Sets up a Deep Space conduit with the BROKEN data, a plain Deep Space conduit and a broken one
 * in the overworld, then restarts so those chunks load again. After one tick the broken Deep Space
 * conduit is gone, while the plain one and the overworld copy remain. A template holding a broken
 * conduit is then written, data is reloaded and the template is imported near Alice, after which
 * both conduits in Deep Space must expose an energy capability. The finally block unregisters
 * conduit structures, removes the template and closes the server whether or not an assertion
 * fails.
 */
package com.torlerel.compat.enderio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.enderio.conduits.common.blockentity.ConduitBlockEntity;
import com.torlerel.TestTemplates;
import com.torlerel.init.DSDimensions;
import com.torlerel.structures.DeepSpaceStructureRegistry;
import com.torlerel.structures.StructureRadiusMapImpl;
import host.TestServer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import org.junit.jupiter.api.Test;

/** P011-J27: Ender IO conduits whose data names a node they do not hold are removed from loaded Deep Space chunks and
 *  lose that data when a structure holding them is imported. */
class EnderIOConduitSanitizerTest {
    /**
     * A setblock argument: the conduit block with NBT naming the enderio:item node.
     */
    private static final String BROKEN = "enderio:conduit{nodes:[\"enderio:item\"]}";

    @Test
    void brokenConduitsGoWhenTheirDeepSpaceChunkLoadsAndImportedConduitsLoseTheirData() throws Exception {
        // Not in try-with-resources because host is replaced by the restarted server, which the
        // finally block closes.
        TestServer host = TestServer.start();
        host.run("execute in deepspace:deep_space run setblock 0 100 0 " + BROKEN);
        host.run("execute in deepspace:deep_space run setblock 20 100 0 enderio:conduit");
        // The same broken conduit in the overworld, which must be left in place.
        host.run("setblock 0 100 0 " + BROKEN);
        host.close();
        // The restart makes the Deep Space chunk load from disk, the case in which broken conduits
        // are removed.
        host = TestServer.restart(host.dir);
        // Resolved before the try so the finally block can remove the file whether or not it was
        // written.
        Path template = DeepSpaceStructureRegistry.getInstance().getConfigDir().resolve("conduit.nbt");
        try {
            host.tick(1);
            ServerLevel deepSpace = host.server.m_129880_(DSDimensions.DEEP_SPACE);
            // Air now stands where the broken conduit was.
            assertTrue(deepSpace.m_8055_(new BlockPos(0, 100, 0)).m_60795_());
            assertFalse(deepSpace.m_8055_(new BlockPos(20, 100, 0)).m_60795_());
            assertFalse(host.server.m_129783_().m_8055_(new BlockPos(0, 100, 0)).m_60795_());

            // a structure holding the broken conduit, as /exportship writes it
            Files.createDirectories(template.getParent());
            // The one-block structure carries the broken node list in its block entity data.
            NbtIo.m_128944_(TagParser.m_129359_("{size:[1,1,1],palette:[{Name:\"enderio:conduit\"}],entities:[],"
                    + "blocks:[{pos:[0,0,0],state:0,nbt:{id:\"enderio:conduit\",nodes:[\"enderio:item\"]}}]}"), template.toFile());
            // The file is written before the reload and the import so the import can find
            // conduit.nbt by name.
            host.server.reloadData();
            host.join("Alice");
            host.run("execute in deepspace:deep_space run tp Alice 0 100 0");
            host.run("importship conduit.nbt Alice");

            List<BlockEntity> conduits = deepSpace.blockEntities().stream().filter(ConduitBlockEntity.class::isInstance).toList();
            assertEquals(2, conduits.size());
            // Each remaining conduit, the plain one and the imported one, must expose an energy
            // capability after import.
            for (BlockEntity conduit : conduits) assertTrue(conduit.getCapability(ForgeCapabilities.ENERGY, null).isPresent());
        } finally {
            // Clears the imported conduit structures from the shared map so later tests start
            // without them.
            StructureRadiusMapImpl.INSTANCE.getStructuresByTemplate(new ResourceLocation("deepspace", "conduit"))
                    .forEach(StructureRadiusMapImpl.INSTANCE::unregisterStructure);
            TestTemplates.remove(host, template);
            host.close();
        }
    }
}
