// Stand-in for Ad Astra's mod class: registers the items, blocks and fluids of Ad Astra that the parts look up by id
// (space suit pieces holding oxygen, gas tanks, the zip gun, cheese, the oxygen distributor and gravity normalizer,
// oxygen and fuel); the suit pieces are bound to ad_astra:space_suits, oxygen to forge:oxygen. As Ad Astra does, each
// living entity on the server has its oxygen ticked once a second (its tick count a multiple of 20), unless an
// OxygenTickEvent listener says no.
package earth.terrarium.adastra;

import java.util.function.Supplier;

import earth.terrarium.adastra.api.events.AdAstraEvents;
import earth.terrarium.adastra.api.systems.OxygenApi;
import earth.terrarium.adastra.common.items.GasTankItem;
import earth.terrarium.adastra.common.items.armor.SpaceSuitItem;
import earth.terrarium.adastra.common.tags.ModItemTags;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("ad_astra")
public class AdAstra {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "ad_astra");
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "ad_astra");
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "ad_astra");

    static {
        ITEMS.register("space_helmet", () -> suitPiece(EquipmentSlot.HEAD, 0));
        ITEMS.register("space_suit", () -> suitPiece(EquipmentSlot.CHEST, 1000));
        ITEMS.register("space_pants", () -> suitPiece(EquipmentSlot.LEGS, 0));
        ITEMS.register("space_boots", () -> suitPiece(EquipmentSlot.FEET, 0));
        ITEMS.register("gas_tank", () -> new GasTankItem(new Item.Properties().m_41487_(1), 1000));
        ITEMS.register("large_gas_tank", () -> new GasTankItem(new Item.Properties().m_41487_(1), 3000));
        ITEMS.register("zip_gun", () -> new Item(new Item.Properties().m_41487_(1)));
        ITEMS.register("cheese", () -> new Item(new Item.Properties()));
        block("oxygen_distributor");
        block("gravity_normalizer");
        FLUIDS.register("oxygen", () -> {
            Fluid oxygen = new ForgeFlowingFluid.Source();
            TagKey.m_203882_(Registries.f_256808_, new ResourceLocation("forge", "oxygen")).bind(oxygen);
            return oxygen;
        });
        FLUIDS.register("fuel", ForgeFlowingFluid.Source::new);
    }

    public AdAstra(IEventBus modBus) {
        BLOCKS.register(modBus);
        FLUIDS.register(modBus);
        ITEMS.register(modBus);
        MinecraftForge.EVENT_BUS.addListener(AdAstra::onLevelTick);
    }

    /** After a server level's entities ticked: the oxygen tick of those living entities whose turn it is. */
    private static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof LivingEntity living && living.m_6084_() && living.f_19797_ % 20 == 0
                    && AdAstraEvents.OxygenTickEvent.fire(level, living)) OxygenApi.API.entityTick(level, living);
        }
    }

    /** A space suit piece worn in its slot, holding up to tankSize mB of oxygen, tagged ad_astra:space_suits. */
    private static Item suitPiece(EquipmentSlot slot, int tankSize) {
        Item piece = new SpaceSuitItem(slot, tankSize, new Item.Properties().m_41487_(1));
        ModItemTags.SPACE_SUITS.bind(piece);
        return piece;
    }

    private static void block(String name) {
        Supplier<Block> block = BLOCKS.register(name, () -> new Block(BlockBehaviour.Properties.m_284310_().m_60913_(3.0F, 3.0F)));
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
