package com.eltavia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.eltavia.blockentity.ShipCoreBlockEntity;
import com.eltavia.registry.EltaViaBlocks;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

/** Builds the smallest warp-ready ship for the tests and finds things on it. */
final class ShipKit {
    private ShipKit() {}

    /**
     * A sealed 3x3x3 tier-1 ship with min corner at min: the core in the middle, a T1 thruster on top,
     * two closed airlock trapdoors on the west and east faces, hull everywhere else. Returns the core's position.
     */
    static BlockPos ship(ServerLevel level, BlockPos min) {
        for (int x = 0; x < 3; x++) for (int y = 0; y < 3; y++) for (int z = 0; z < 3; z++) {
            Block b = EltaViaBlocks.SHIP_HULL_T1.get();
            if (x == 1 && y == 1 && z == 1) b = EltaViaBlocks.SHIP_CORE.get();
            else if (x == 1 && y == 2 && z == 1) b = EltaViaBlocks.SHIP_THRUSTER_T1.get();
            else if (y == 1 && z == 1) b = EltaViaBlocks.SHIP_AIRLOCK_TRAPDOOR_T1.get();
            level.m_7731_(min.m_7918_(x, y, z), b.m_49966_(), 3);
        }
        return min.m_7918_(1, 1, 1);
    }

    static ShipCoreBlockEntity core(ServerLevel level, BlockPos corePos) {
        return (ShipCoreBlockEntity) level.m_7702_(corePos);
    }

    /** Puts the player three blocks north of the core, within the commands' 8-block reach. */
    static void near(ServerPlayer p, BlockPos core) {
        p.m_6021_(core.m_123341_() + 0.5, core.m_123342_(), core.m_123343_() - 3 + 0.5);
    }

    /** An item of an outside mod (its stand-in registers it) or a tool of the test (registered here once for the run). */
    static Item item(String ns, String path) {
        ResourceLocation id = new ResourceLocation(ns, path);
        return BuiltInRegistries.f_257033_.m_7804_(id) ? BuiltInRegistries.f_257033_.m_7745_(id)
                : Registry.m_122965_(BuiltInRegistries.f_257033_, id, new Item(new Item.Properties()));
    }

    /** A fresh game folder whose Lightman's coin list has gtmutils:doge_coin (4 core units) on "main", and these side chains. */
    static Path coins(String sideChains) {
        try {
            Path dir = Files.createTempDirectory("game");
            Files.createDirectories(dir.resolve("config/lightmanscurrency"));
            Files.writeString(dir.resolve("config/lightmanscurrency/MasterCoinList.json"), "{\"Chains\":[{\"chain\":\"main\",\"CoreChain\":[{\"coin\":\"gtmutils:doge_coin\",\"exchangeRate\":4}],"
                    + "\"SideChains\":[" + sideChains + "]}]}");
            return dir;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static boolean has(List<String> lines, String text) {
        return lines.stream().anyMatch(l -> l.contains(text));
    }
}
