/*
 * Holds a Shahed drone as a single item whose NBT carries the drone's UUID, health and bound
 * terminal, so the drone can become an item and back without losing state. writeData stores entity
 * state into a stack, applyStackData copies it into a new entity before spawning, and the tooltip
 * reads the same keys. getData hands out a copy, so changes reach a stack only through m_41751_ in
 * writeData. Using the item on a block places nothing.
 */
package dev.weltedor.skyfront.item;

import dev.weltedor.skyfront.client.ItemRenderers;
import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.entity.ShahedEntity;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Предмет дрона «Шахед». Ставится только на пусковую установку.
 */
public class ShahedItem extends Item implements GeoItem {

    // NBT-поля стека.
    public static final String TAG_UUID = "ShahedUuid";
    public static final String TAG_HEALTH = "ShahedHealth";
    public static final String TAG_TERMINAL = "ShahedTerminal";
    /**
     * Keys shared by writeData, applyStackData and the tooltip; renaming one orphans the data
     * already on existing stacks.
     */
    public static final String TAG_TERMINAL_DIM = "ShahedTerminalDim";

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public ShahedItem(Properties properties) {
        // Forces a stack size of one whatever the caller passed, so each stack carries one drone's
        // data.
        super(properties.m_41487_(1));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ItemRenderers.forItem(ShahedItem.this);
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Контроллеров анимации нет.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /** Дрон ставится только на пусковую установку — ПКМ по блоку лишь выводит сообщение. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();

        // The message goes out only on the server and only when a player used the item. The result
        // is FAIL in every case.
        if (!context.m_43725_().f_46443_ && player != null) {
            player.m_5661_(Component.m_237115_("msg.sfw.place.launcher_only")
                    .m_130940_(ChatFormatting.RED), true);
        }

        return InteractionResult.FAIL;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        CompoundTag tag = getData(stack);

        // Clamped to at least 1, so a zero or negative config value still gives a positive
        // maximum.
        float max = (float) Math.max(1.0, SkyfrontConfig.SHAHED_HEALTH.get());
        // Missing or negative health shows as full, matching writeData, where a negative health
        // removes the entry.
        float hp = tag.m_128441_(TAG_HEALTH) && tag.m_128457_(TAG_HEALTH) >= 0
                ? tag.m_128457_(TAG_HEALTH) : max;

        // With max 100, hp 100 is green, 30 is yellow, and 25 is red because the yellow test needs
        // strictly more than a quarter.
        ChatFormatting color = hp >= max ? ChatFormatting.GREEN
                : hp > max * 0.25F ? ChatFormatting.YELLOW : ChatFormatting.RED;

        tooltip.add(Component.m_237110_("tooltip.sfw.shahed.health",
                String.format("%.0f", hp), String.format("%.0f", max)).m_130940_(color));

        if (tag.m_128441_(TAG_TERMINAL)) {
            int[] p = tag.m_128465_(TAG_TERMINAL);

            // Only a three-element array is shown as coordinates.
            if (p.length == 3) {
                tooltip.add(Component.m_237110_("tooltip.sfw.shahed.bound",
                        p[0], p[1], p[2]).m_130940_(ChatFormatting.AQUA));
            }
        }

        super.m_7373_(stack, level, tooltip, flag);
    }

    // -------------------------------------------------------------------------
    // UUID ↔ стек ↔ сущность
    // -------------------------------------------------------------------------

    /** Переносит данные стека в только что созданного дрона. Вызывать ДО спавна. */
    public static void applyStackData(ShahedEntity drone, Level level, ItemStack stack) {
        CompoundTag tag = getData(stack);

        // A stack without a UUID gets a random one.
        UUID uuid = tag.m_128403_(TAG_UUID) ? tag.m_128342_(TAG_UUID) : UUID.randomUUID();

        // UUID уже занят другой сущностью — выдаём новый.
        if (level instanceof ServerLevel serverLevel && serverLevel.m_8791_(uuid) != null) {
            uuid = UUID.randomUUID();
        }

        drone.m_20084_(uuid);
        // -1 tells the entity that no health is stored, the same negative convention writeData
        // uses.
        drone.setDroneHealthDirect(tag.m_128441_(TAG_HEALTH) ? tag.m_128457_(TAG_HEALTH) : -1);

        if (tag.m_128441_(TAG_TERMINAL)) {
            int[] p = tag.m_128465_(TAG_TERMINAL);

            // An array of any other length leaves the drone unbound.
            if (p.length == 3) {
                drone.setBoundTerminal(new BlockPos(p[0], p[1], p[2]));
            }
        }
    }

    /** Копия NBT стека или пустой тег. */
    public static CompoundTag getData(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack without NBT yields a new empty tag.
        return tag != null ? tag.m_6426_() : new CompoundTag();
    }

    /** Пишет в стек всё состояние дрона разом. {@code health < 0} убирает запись о здоровье. */
    public static void writeData(ItemStack stack, UUID uuid, float health,
                                 @Nullable BlockPos terminal, @Nullable String terminalDim) {
        CompoundTag tag = getData(stack);
        // Starts from the stack's existing NBT, so unrelated keys survive; the UUID is always
        // overwritten.
        tag.m_128362_(TAG_UUID, uuid);

        if (health >= 0) {
            tag.m_128350_(TAG_HEALTH, health);
        } else {
            tag.m_128473_(TAG_HEALTH);
        }

        if (terminal != null) {
            tag.m_128385_(TAG_TERMINAL, new int[]{terminal.m_123341_(), terminal.m_123342_(), terminal.m_123343_()});

            if (terminalDim != null) {
                tag.m_128359_(TAG_TERMINAL_DIM, terminalDim);
            }
        } else {
            // A null terminal clears both the position and the dimension.
            tag.m_128473_(TAG_TERMINAL);
            tag.m_128473_(TAG_TERMINAL_DIM);
        }

        // Nothing reaches the stack until the edited copy is set back here.
        stack.m_41751_(tag);
    }
}
