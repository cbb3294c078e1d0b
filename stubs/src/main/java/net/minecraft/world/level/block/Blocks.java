// Stand-in for Minecraft's Blocks: the vanilla blocks the project names, the oak fence (in #minecraft:fences), the
// redstone block and the lever, registered at class init.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

/**
 * Registers each block in declaration order when the class loads. Most are plain Block instances
 * with only strength, light and collision set, without the dedicated classes the game gives blocks
 * such as the beacon, spawner or brewing stand.
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    public static final Block AIR = f_50016_;
    /** STONE */
    public static final Block f_50069_ = register("stone", solid(1.5F, 6.0F));
    /** DIRT */
    public static final Block f_50493_ = register("dirt", solid(0.5F, 0.5F));
    /** WATER */
    public static final Block f_49990_ = register("water", liquid(Fluids.f_76193_, 0));
    /** LAVA */
    public static final Block f_49991_ = register("lava", liquid(Fluids.f_76195_, 15));
    /** GRAVEL */
    public static final Block f_49994_ = register("gravel", solid(0.6F, 0.6F));
    /** WITHER_ROSE */
    public static final Block f_50070_ = register("wither_rose", plant(0));
    /** FIRE */
    public static final Block f_50083_ = register("fire", new FireBlock(plant(15).m_280170_()));
    /** SOUL_FIRE */
    public static final Block f_50084_ = register("soul_fire", plant(10).m_280170_());
    /** SPAWNER */
    public static final Block f_50085_ = register("spawner", solid(5.0F, 5.0F));
    /** ICE */
    public static final Block f_50126_ = register("ice", solid(0.5F, 0.5F));
    /** CACTUS */
    public static final Block f_50128_ = register("cactus", solid(0.4F, 0.4F));
    /** CLAY */
    public static final Block f_50129_ = register("clay", solid(0.6F, 0.6F));
    /** JUKEBOX */
    public static final Block f_50131_ = register("jukebox", solid(2.0F, 6.0F));
    /** OAK_FENCE: in the vanilla #minecraft:fences tag */
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(Properties.m_284310_().m_60913_(2.0F, 3.0F)));

    static {
        // Binds the fences tag in code at class load, naming only the oak fence, whereas the game
        // fills tags from data packs when they load.
        net.minecraft.tags.BlockTags.f_13039_.bind(f_50132_);
    }
    /** NETHER_PORTAL */
    public static final Block f_50142_ = register("nether_portal", plant(11));
    /** LEVER */
    public static final Block f_50164_ = register("lever", new LeverBlock(Properties.m_284310_().m_60910_().m_60978_(0.5F)));
    /** ENCHANTING_TABLE */
    public static final Block f_50201_ = register("enchanting_table", new Block(Properties.m_284310_().m_60913_(5.0F, 1200.0F).m_60953_(s -> 7)));
    /** BREWING_STAND */
    public static final Block f_50255_ = register("brewing_stand", new Block(Properties.m_284310_().m_60978_(0.5F).m_60953_(s -> 1)));
    /** END_PORTAL_FRAME */
    public static final Block f_50258_ = register("end_portal_frame", new Block(Properties.m_284310_().m_60913_(-1.0F, 3600000.0F).m_60953_(s -> 1)));
    /** DRAGON_EGG */
    public static final Block f_50260_ = register("dragon_egg", new Block(Properties.m_284310_().m_60913_(3.0F, 9.0F).m_60953_(s -> 1)));
    /** BEACON */
    public static final Block f_50273_ = register("beacon", new Block(Properties.m_284310_().m_60978_(3.0F).m_60953_(s -> 15)));
    /** REDSTONE_BLOCK */
    public static final Block f_50330_ = register("redstone_block", new PoweredBlock(Properties.m_284310_().m_60913_(5.0F, 6.0F)));
    /** STONE_SLAB */
    public static final Block f_50404_ = register("stone_slab", new SlabBlock(Properties.m_284310_().m_60913_(2.0F, 6.0F)));
    /** END_GATEWAY */
    public static final Block f_50446_ = register("end_gateway", plant(15));
    /** FROSTED_ICE */
    public static final Block f_50449_ = register("frosted_ice", solid(0.5F, 0.5F));
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = register("magma_block", new Block(Properties.m_284310_().m_60978_(0.5F).m_60953_(s -> 3)));
    /** CONDUIT */
    public static final Block f_50569_ = register("conduit", new Block(Properties.m_284310_().m_60978_(3.0F).m_60953_(s -> 15)));
    /** LECTERN */
    public static final Block f_50624_ = register("lectern", solid(2.5F, 2.5F));
    /** VOID_AIR */
    public static final Block f_50626_ = register("void_air", new Block(Properties.m_284310_().air()));
    /** BELL */
    public static final Block f_50680_ = register("bell", solid(5.0F, 5.0F));
    /** SWEET_BERRY_BUSH */
    public static final Block f_50685_ = register("sweet_berry_bush", plant(0));
    /** SHROOMLIGHT */
    public static final Block f_50724_ = register("shroomlight", new Block(Properties.m_284310_().m_60978_(1.0F).m_60953_(s -> 15)));
    /** RESPAWN_ANCHOR */
    public static final Block f_50729_ = register("respawn_anchor", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F)));
    /** CRYING_OBSIDIAN */
    public static final Block f_50730_ = register("crying_obsidian", new Block(Properties.m_284310_().m_60913_(50.0F, 1200.0F).m_60953_(s -> 10)));
    /** AMETHYST_CLUSTER */
    public static final Block f_152471_ = register("amethyst_cluster", new Block(Properties.m_284310_().m_60978_(1.5F).m_60953_(s -> 5)));
    /** POWDER_SNOW */
    public static final Block f_152499_ = register("powder_snow", plant(0));
    /** GLOW_LICHEN */
    public static final Block f_152542_ = register("glow_lichen", plant(7).m_280170_());
    /** OCHRE_FROGLIGHT */
    public static final Block f_220857_ = register("ochre_froglight", new Block(Properties.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
    /** VERDANT_FROGLIGHT */
    public static final Block f_220858_ = register("verdant_froglight", new Block(Properties.m_284310_().m_60978_(0.3F).m_60953_(s -> 15)));
    /** TORCHFLOWER */
    public static final Block f_271115_ = register("torchflower", plant(0));

    private static Block solid(float destroyTime, float resistance) {
        return new Block(Properties.m_284310_().m_60913_(destroyTime, resistance));
    }

    private static Properties plant(int light) {
        return Properties.m_284310_().m_60910_().m_60966_().m_60953_(s -> light);
    }

    private static Block register(String id, Properties properties) {
        return register(id, new Block(properties));
    }

    private static Block liquid(Fluid fluid, int light) {
        return new LiquidBlock(fluid, Properties.m_284310_().m_60910_().m_60978_(100.0F).m_280170_().m_60953_(s -> light));
    }

    private static Block register(String id, Block block) {
        return Registry.m_122961_(BuiltInRegistries.f_256975_, id, block);
    }
}
