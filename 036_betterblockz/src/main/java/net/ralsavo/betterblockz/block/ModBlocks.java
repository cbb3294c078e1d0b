/*
 * Queues every block of the mod on a Forge deferred register, each with an item. The first static
 * block fills index tables saying which members of a numbered family are pillar, CTM, rotatable,
 * top-rotating or mural, then registers the families. Their suppliers call variantBlock only when
 * the registry builds the blocks, and by then the tables are complete. Four 16-long cyberlight
 * lists and a few single blocks follow. variantsOf maps any block back to the whole family it
 * belongs to.
 */
package net.ralsavo.betterblockz.block;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import net.ralsavo.betterblockz.block.custom.CTMBlock;
import net.ralsavo.betterblockz.block.custom.CyberLightRedstoneControlBlock;
import net.ralsavo.betterblockz.block.custom.FlatBarLightBlock;
import net.ralsavo.betterblockz.block.custom.FlatBarLightVerticalBlock;
import net.ralsavo.betterblockz.block.custom.GlowingBlock;
import net.ralsavo.betterblockz.block.custom.GlowingCTMBlock;
import net.ralsavo.betterblockz.block.custom.GlowingPillarBlock;
import net.ralsavo.betterblockz.block.custom.LightPanelBlock;
import net.ralsavo.betterblockz.block.custom.MuralCTMBlock;
import net.ralsavo.betterblockz.block.custom.NumberFlatBlock;
import net.ralsavo.betterblockz.block.custom.RotatableBlock;
import net.ralsavo.betterblockz.block.custom.TintedGlassBlock;
import net.ralsavo.betterblockz.block.custom.TopRotateBlock;
import net.ralsavo.betterblockz.block.custom.VariantShufflerBlock;
import net.ralsavo.betterblockz.block.custom.WallOrFloorLightBlock;
import net.ralsavo.betterblockz.item.ModItems;
import net.ralsavo.betterblockz.item.custom.TooltipBlockItem;
import net.ralsavo.betterblockz.util.ModColorSets;

public class ModBlocks {

    /**
     * The namespace string matches BetterBlockZ.MOD_ID.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "betterblockz");

    /**
     * Index lists of a variant family. Indices are positions in that family's VARIANTS array.
     */
    public record BaseConfig(int[] rotatables, int[] topRotates, int[] mural) {}

    // Families keyed by base name without "_blockz": "korp" holds korp_blockz_0, korp_blockz_1, ...
    public static final Map<String, int[]> VARIANTS_CTM = new HashMap<>();
    /**
     * Base name to the indices that become pillars. variantBlock checks this table before any
     * other.
     */
    public static final Map<String, int[]> VARIANTS_PILLARS = new HashMap<>();
    /**
     * Most families have no entry here, so variantBlock null-checks each lookup.
     */
    public static final Map<String, BaseConfig> BASE_CONFIGS = new HashMap<>();

    // Insertion order is the order of the creative tab and of the data files.
    public static final Map<String, RegistryObject<Block>[]> VARIANTS = new LinkedHashMap<>();

    /**
     * Default family size, and the number of blocks in each cyberlight list.
     */
    private static final int VARIANT_COUNT = 16;

    static {
        VARIANTS_CTM.put("korp", new int[]{4});
        VARIANTS_CTM.put("ironslate", new int[]{1});
        VARIANTS_PILLARS.put("korp", new int[]{4});
        VARIANTS_PILLARS.put("ztyl", new int[]{2});
        // All ten indices are rotatable, matching the ten hazard blocks registered by the call
        // after the first loop below.
        BASE_CONFIGS.put("hazard", new BaseConfig(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, new int[0], new int[0]));
        // tank_blockz_1 becomes a TopRotateBlock, since that check comes before the tank case. The
        // other tank blocks take the plain tank branch.
        BASE_CONFIGS.put("tank", new BaseConfig(new int[0], new int[]{1}, new int[0]));
        // Only reactor_blockz_3 is a mural. reactor_1 and reactor_7 are separate families with no
        // config, so none of their blocks are murals.
        BASE_CONFIGS.put("reactor", new BaseConfig(new int[0], new int[0], new int[]{3}));
        // With four zeon variants per color, index 1 becomes a GlowingCTMBlock, index 2 a
        // GlowingPillarBlock, and 0 and 3 become GlowingBlocks.
        for (ModColorSets.SetColor color : ModColorSets.SetColor.values()) {
            VARIANTS_CTM.put("zeon_" + color.id(), new int[]{1});
            VARIANTS_PILLARS.put("zeon_" + color.id(), new int[]{2});
        }

        for (String base : List.of("ambercore", "bitt", "korp", "vena", "vect", "copper", "iron", "gold", "diamond",
                "forgecopper", "ironslate")) {
            // Each base gives 16 blocks, for example korp_blockz_0 to korp_blockz_15.
            registerVariants(base, VARIANT_COUNT);
        }
        // Ten hazard signs, 0 to 9, each named in the lang file.
        registerVariants("hazard", 10);
        for (String base : List.of("lave", "azur", "jelt", "eclipse", "synthalloy", "crimson", "ironslateredstone",
                "lablink", "stone", "mint", "cyberlight_secret", "cray", "reed", "ztyl", "iszm", "fort", "zane",
                "lairblood", "lairflesh", "lairhusk", "lairdecay", "lairstain", "zoea", "zoea_0", "zoea_1", "zoea_2",
                "zoea_3", "armz", "tank", "metalzone_iron", "metalzone_rustyiron", "metalzone_copper",
                "metalzone_rustycopper", "gold_frame_platform", "diamond_frame_platform", "reactor", "reactor_1",
                "reactor_7", "kryp", "cyberlight", "cyberlight_alt", "myst", "agon", "tintedglass", "number",
                "zenohex")) {
            // Registration order is the VARIANTS order: first list, hazard, this list, then zeon
            // and zeno.
            registerVariants(base, VARIANT_COUNT);
        }
        for (ModColorSets.SetColor color : ModColorSets.SetColor.values()) {
            // Matches the zeon indices 1 and 2 set above.
            registerVariants("zeon_" + color.id(), 4);
        }
        for (ModColorSets.SetColor color : ModColorSets.SetColor.values()) {
            // A "zeno_" base does not start with "zeon" and has no table entries, so all four of
            // its blocks come out as plain Blocks.
            registerVariants("zeno_" + color.id(), 4);
        }
    }

    // Cyberlight shapes, one per color: cyberlight_thin_0 ... cyberlight_thin_15
    public static final List<RegistryObject<Block>> CYBERLIGHT_THIN = registerLights("cyberlight_thin", WallOrFloorLightBlock::new);
    /**
     * These static fields initialise after the static block above, in text order.
     */
    public static final List<RegistryObject<Block>> CYBERLIGHT_THIN_ALT = registerLights("cyberlight_thin_alt", LightPanelBlock::new);
    public static final List<RegistryObject<Block>> CYBERLIGHT_BAR = registerLights("cyberlight_bar", FlatBarLightBlock::new);
    public static final List<RegistryObject<Block>> CYBERLIGHT_BAR_VERTICAL = registerLights("cyberlight_bar_vertical", FlatBarLightVerticalBlock::new);
    /**
     * Must stay declared before the static block that fills it. The fill order is thin, thin alt,
     * bar, vertical bar: 64 entries.
     */
    public static final List<RegistryObject<Block>> CYBERLIGHT_ALL = new ArrayList<>();

    static {
        CYBERLIGHT_ALL.addAll(CYBERLIGHT_THIN);
        CYBERLIGHT_ALL.addAll(CYBERLIGHT_THIN_ALT);
        CYBERLIGHT_ALL.addAll(CYBERLIGHT_BAR);
        CYBERLIGHT_ALL.addAll(CYBERLIGHT_BAR_VERTICAL);
    }

    /**
     * Uses 0.5f where properties() uses 1.5f.
     */
    public static final RegistryObject<Block> DIRT_BLOCKZ = registerBlock("dirt_blockz",
            () -> new Block(BlockBehaviour.Properties.m_284310_().m_60978_(0.5f)));
    public static final RegistryObject<Block> STONE_BLOCKZ = registerBlock("stone_blockz",
            () -> new Block(properties()));
    public static final RegistryObject<Block> Z_MOVING = registerBlock("z_moving",
            () -> new VariantShufflerBlock(properties()));
    public static final RegistryObject<Block> AURORA_BLOCKZ = registerBlock("aurora_blockz",
            () -> new Block(properties()));
    public static final RegistryObject<Block> FLAT_LAMP = registerBlock("flat_lamp",
            () -> new GlowingBlock(properties().m_60955_()));
    public static final RegistryObject<Block> BLOCKZ_CORE = registerBlock("blockz_core",
            () -> new Block(properties()));

    /**
     * Builds a new Properties on every call, so a caller's further chained settings reach only its
     * own block.
     */
    private static BlockBehaviour.Properties properties() {
        return BlockBehaviour.Properties.m_284310_().m_60978_(1.5f);
    }

    /**
     * Calling toReturn.get() inside the item supplier defers it until the item is built, after
     * block registration has filled the RegistryObject.
     */
    private static <T extends Block> RegistryObject<T> registerBlock(String name, Supplier<T> block) {
        RegistryObject<T> toReturn = BLOCKS.register(name, block);
        ModItems.ITEMS.register(name, () -> new BlockItem(toReturn.get(), new Item.Properties()));
        return toReturn;
    }

    /**
     * Same as registerBlock, except that variants get a TooltipBlockItem.
     */
    private static RegistryObject<Block> registerVariantBlock(String name, Supplier<Block> block) {
        RegistryObject<Block> toReturn = BLOCKS.register(name, block);
        ModItems.ITEMS.register(name, () -> new TooltipBlockItem(toReturn.get(), new Item.Properties()));
        return toReturn;
    }

    @SuppressWarnings("unchecked")
    private static void registerVariants(String base, int count) {
        RegistryObject<Block>[] blocks = new RegistryObject[count];
        for (int i = 0; i < count; i++) {
            // A per-iteration copy, so each lambda captures its own index.
            int index = i;
            // The name joins base, "_blockz_" and the index, for example hazard_blockz_7.
            blocks[i] = registerVariantBlock(base + "_blockz_" + i, () -> variantBlock(base, index));
        }
        // A second call with the same base would replace the array in the map.
        VARIANTS.put(base, blocks);
    }

    private static List<RegistryObject<Block>> registerLights(String base, Function<BlockBehaviour.Properties, Block> factory) {
        List<RegistryObject<Block>> lights = new ArrayList<>();
        for (int i = 0; i < VARIANT_COUNT; i++) {
            // Names have no "_blockz", for example cyberlight_bar_3. Every state gives light 15.
            lights.add(registerVariantBlock(base + "_" + i,
                    () -> factory.apply(properties().m_60953_(state -> 15).m_60955_())));
        }
        return lights;
    }

    /**
     * Picks the block class in the same order as ModBlockStateProvider picks the model: pillar, CTM,
     * rotatable, top rotate, cyberlight, zeon, tinted glass, number, mural, plain.
     */
    private static Block variantBlock(String base, int index) {
        // True for "zeon_" families only, not "zeno_".
        boolean zeon = base.startsWith("zeon");
        BaseConfig config = BASE_CONFIGS.get(base);
        // The first matching check wins, in the order of the Javadoc above.
        if (contains(VARIANTS_PILLARS.get(base), index)) {
            return zeon ? new GlowingPillarBlock(properties()) : new RotatedPillarBlock(properties());
        }
        if (contains(VARIANTS_CTM.get(base), index)) {
            return zeon ? new GlowingCTMBlock(properties()) : new CTMBlock(properties());
        }
        if (config != null && contains(config.rotatables(), index)) return new RotatableBlock(properties());
        if (config != null && contains(config.topRotates(), index)) return new TopRotateBlock(properties());
        // Covers cyberlight, cyberlight_alt and cyberlight_secret. Light is 15 while LIT and 0
        // otherwise.
        if (base.startsWith("cyberlight")) {
            return new CyberLightRedstoneControlBlock(properties().m_60953_(state ->
                    state.m_61143_(CyberLightRedstoneControlBlock.LIT) ? 15 : 0));
        }
        // Reached by zeon indices that are neither pillar nor CTM.
        if (zeon) return new GlowingBlock(properties());
        if (base.equals("tintedglass")) return new TintedGlassBlock(properties().m_60955_());
        if (base.equals("number")) return new NumberFlatBlock(properties().m_60955_());
        // Reached only by reactor_blockz_3.
        if (config != null && contains(config.mural(), index)) return new MuralCTMBlock(properties());
        // "tank" is the explosion resistant family.
        if (base.equals("tank")) return new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5f, 1200.0f));
        // Plain block with the shared 1.5f properties.
        return new Block(properties());
    }

    /**
     * A base missing from the map yields null, which counts as "not contained".
     */
    private static boolean contains(int[] indices, int index) {
        return indices != null && Arrays.stream(indices).anyMatch(i -> i == index);
    }

    /**
     * The variants of the family holding the block, in the order the selector screen shows them:
     * its VARIANTS array, or else the cyberlight list holding it. Empty when no family holds it.
     */
    public static List<Block> variantsOf(Block block) {
        // Rebuilt on every call. The numbered families are scanned in registration order, then the
        // four light lists.
        List<List<RegistryObject<Block>>> families = new ArrayList<>();
        VARIANTS.values().forEach(array -> families.add(Arrays.asList(array)));
        families.addAll(List.of(CYBERLIGHT_THIN, CYBERLIGHT_THIN_ALT, CYBERLIGHT_BAR, CYBERLIGHT_BAR_VERTICAL));
        for (List<RegistryObject<Block>> family : families) {
            // Calls get() on every entry, so it works only after registration. Matching is by
            // object identity.
            if (family.stream().anyMatch(def -> def.get() == block)) {
                // The result is an unmodifiable list.
                return family.stream().map(RegistryObject::get).toList();
            }
        }
        // Blocks outside any family, such as dirt_blockz, give an empty list.
        return List.of();
    }

    public static void register(IEventBus eventBus) {
        // Calling this static method has already run the class's static setup, so every entry is
        // queued before the register reaches the bus.
        BLOCKS.register(eventBus);
    }
}
