/*
 * Lets a GTCEu dye or solvent spray can recolour ship hull blocks. A main-hand right click passes
 * only when GTCEu is loaded, the item resolves to a spray can, and the block is one of the hull
 * classes with a ShipHullColorBlockEntity. On the client the colour is set and a render refresh is
 * queued. On the server the colour is set, a sound and a chat message follow, and one use of the
 * can is spent. In both cases the event is cancelled.
 */
package com.eltavia.integration.gtceu;

import com.eltavia.EltaViaMod;
import com.eltavia.block.BlockShipComputationReceiver;
import com.eltavia.block.ShipHullBarsBlock;
import com.eltavia.block.ShipHullBlock;
import com.eltavia.block.ShipHullFenceBlock;
import com.eltavia.block.ShipHullSlabBlock;
import com.eltavia.block.ShipHullStairsBlock;
import com.eltavia.blockentity.ShipHullColorBlockEntity;
import com.eltavia.client.ShipHullRenderHelper;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Forge event handler for GTCEu spray can interactions with ship hull blocks.
 * <p>
 * Intercepts right-click interactions, detects spray can types via their
 * ResourceLocation, and applies the colour change to the hull block directly.
 */
@Mod.EventBusSubscriber(modid = "eltavia", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ShipHullSprayHandler {

    /**
     * NBT key on the held stack that counts the remaining sprays.
     */
    private static final String NBT_USES_LEFT = "usesLeft";
    /**
     * Count assumed for a can that has no usesLeft tag yet.
     */
    private static final int DEFAULT_USES = 512;

    /**
     * Runs on both client and server, and each side sets the colour itself. Off-hand clicks, empty
     * hands, non-spray items, non-hull blocks and hulls without a ShipHullColorBlockEntity all
     * return early and leave the event untouched.
     */
    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!EltaViaMod.GTCEU_LOADED) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        ItemStack held = event.getItemStack();
        if (held.m_41619_()) return;

        SprayCanResult spray = resolveSprayCan(held);
        if (spray == null) return;

        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        Block targetBlock = level.m_8055_(pos).m_60734_();

        if (!isColourableHull(targetBlock)) return;

        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ShipHullColorBlockEntity colorBE)) return;

        // Solvent gives -1, which is 0xFFFFFFFF with all bits set. A dye ORs 0xFF000000 onto the
        // dye's m_41070_() value, so for example 0x3C44AA becomes 0xFF3C44AA.
        int newColor = spray.isSolvent() ? -1 : (0xFF000000 | spray.dyeColor().m_41070_());

        // Only the server branch plays the sound, sends the message and spends a use, so each
        // click costs one use rather than two.
        if (level.m_5776_()) {
            // Client: update render colour immediately.
            colorBE.setColor(newColor);
            BlockState state = level.m_8055_(pos);
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ShipHullRenderHelper.markBlockDirty(level, pos, state));
            event.setCanceled(true);
        } else {
            // Server: update colour, play sound, consume a use.
            colorBE.setColor(newColor);
            level.m_5594_(null, pos, SoundEvents.f_144133_, SoundSource.BLOCKS, 1.0f, 1.0f);

            String msg = spray.isSolvent()
                ? "\u00A77[EltaVia] \u00A7fHull colour reset."
                : "\u00A7e[EltaVia] \u00A7fHull painted \u00A7"
                  + chatColorCode(spray.dyeColor()) + friendlyName(spray.dyeColor()) + "\u00A7f.";
            event.getEntity().m_213846_(Component.m_237113_(msg));

            consumeUse(held, event.getEntity());
            event.setCanceled(true);
        }
    }

    /**
     * Accepts only items in the gtceu namespace. For example, the path light_blue_dye_spray_can
     * loses its 14-character suffix to leave light_blue, which is then compared with each
     * DyeColor's m_41065_(); no match, or any other path, returns null.
     */
    private static SprayCanResult resolveSprayCan(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !id.m_135827_().equals("gtceu")) return null;
        String path = id.m_135815_();

        if (path.equals("solvent_spray_can")) return SprayCanResult.solvent();

        if (!path.endsWith("_dye_spray_can")) return null;
        String colorName = path.substring(0, path.length() - "_dye_spray_can".length());
        for (DyeColor dye : DyeColor.values()) {
            if (dye.m_41065_().equals(colorName)) return SprayCanResult.dye(dye);
        }
        return null;
    }

    private static boolean isColourableHull(Block block) {
        return block instanceof ShipHullBlock
            || block instanceof ShipHullSlabBlock
            || block instanceof ShipHullStairsBlock
            || block instanceof BlockShipComputationReceiver
            || block instanceof ShipHullFenceBlock
            || block instanceof ShipHullBarsBlock;
    }

    /**
     * A fresh can without the tag counts as 512 and stores 511. When the count would reach 0, one
     * item is taken from player.m_21205_() instead, and an empty_spray_can is handed back if that
     * item is registered, through m_36176_ when m_36054_ refuses it.
     */
    private static void consumeUse(ItemStack stack, net.minecraft.world.entity.player.Player player) {
        CompoundTag tag = stack.m_41784_();
        int remaining = tag.m_128441_(NBT_USES_LEFT) ? tag.m_128451_(NBT_USES_LEFT) : DEFAULT_USES;
        remaining = Math.max(0, remaining - 1);

        if (remaining <= 0) {
            Item emptyItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("gtceu", "empty_spray_can"));
            ItemStack empty = emptyItem != null ? new ItemStack(emptyItem) : ItemStack.f_41583_;
            player.m_21205_().m_41774_(1);
            if (!empty.m_41619_() && !player.m_150109_().m_36054_(empty)) {
                player.m_36176_(empty, false);
            }
            player.m_213846_(Component.m_237113_("\u00A78[EltaVia] \u00A77Spray can empty."));
        } else {
            tag.m_128405_(NBT_USES_LEFT, remaining);
        }
    }

    /**
     * Maps each dye colour to a formatting code placed after the section sign. The switch covers
     * every constant, and some colours share a code; for example, MAGENTA and PINK both give d.
     */
    private static String chatColorCode(DyeColor dye) {
        return switch (dye) {
            case WHITE      -> "f";
            case ORANGE     -> "6";
            case MAGENTA    -> "d";
            case LIGHT_BLUE -> "b";
            case YELLOW     -> "e";
            case LIME       -> "a";
            case PINK       -> "d";
            case GRAY       -> "8";
            case LIGHT_GRAY -> "7";
            case CYAN       -> "3";
            case PURPLE     -> "5";
            case BLUE       -> "9";
            case BROWN      -> "6";
            case GREEN      -> "2";
            case RED        -> "c";
            case BLACK      -> "0";
        };
    }

    /**
     * Replaces underscores with spaces and capitalises only the first letter, so light_blue
     * becomes Light blue.
     */
    private static String friendlyName(DyeColor dye) {
        String raw = dye.m_41065_().replace('_', ' ');
        return Character.toUpperCase(raw.charAt(0)) + raw.substring(1);
    }

    /**
     * solvent() leaves dyeColor null, so callers must check isSolvent before reading the colour.
     */
    private record SprayCanResult(DyeColor dyeColor, boolean isSolvent) {
        static SprayCanResult dye(DyeColor color)  { return new SprayCanResult(color, false); }
        static SprayCanResult solvent()             { return new SprayCanResult(null, true); }
    }
}
