package com.syvatro.newphone;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A cosmetic accessory for {@link ZPhoneItem}: installing one stores its style in
 * the phone stack's {@link PhoneCaseStyle#TAG_KEY NBT} and consumes the case; the
 * displaced case (if any) is returned to the player's inventory or dropped.
 *
 * <p>Installation is done by using the case while the phone is held in the other hand.
 */
public final class PhoneCaseItem extends Item {
    private final PhoneCaseStyle style;

    /**
     * NONE is rejected because phoneCaseStack has no item for it, and apply() treats NONE as
     * removing the case.
     */
    public PhoneCaseItem(PhoneCaseStyle style, Properties properties) {
        super(properties);
        if (style == null || style == PhoneCaseStyle.NONE) {
            throw new IllegalArgumentException("A phone case item requires a concrete style");
        }
        this.style = style;
    }

    public PhoneCaseStyle style() {
        return style;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack usedStack = player.m_21120_(usedHand);
        InteractionHand otherHand = usedHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherStack = player.m_21120_(otherHand);

        // Only the Z_PHONE item passes this check, so other phone items get the need_phone
        // message. A case can still be fitted from the phone's side through ZPhoneItem.
        if (otherStack.m_150930_(NewPhone.Z_PHONE.get())) {
            // The stacks change only on the server. The client just returns the sided result.
            if (!level.m_5776_()) {
                install(level, player, otherStack, usedStack, style);
            }
        } else if (!level.m_5776_()) {
            player.m_5661_(Component.m_237115_("message.newphone.phone_case.need_phone"), true);
        }
        return InteractionResultHolder.m_19092_(usedStack, level.m_5776_());
    }

    /**
     * Applies {@code newStyle} to the phone stack, consuming the new case stack and
     * returning (or dropping) whatever case was there before.
     */
    static void install(Level level, Player player, ItemStack phoneStack, ItemStack newCaseStack, PhoneCaseStyle newStyle) {
        // Using the style that is already fitted does nothing: no case is consumed and none is
        // returned.
        PhoneCaseStyle previous = PhoneCaseStyle.fromStack(phoneStack);
        if (previous == newStyle) {
            player.m_5661_(Component.m_237115_("message.newphone.phone_case.already_equipped"), true);
            return;
        }
        PhoneCaseStyle.apply(phoneStack, newStyle);
        // The case stack shrinks by one only when this ability flag is unset; otherwise the player
        // keeps the case.
        if (!player.m_150110_().f_35937_) {
            newCaseStack.m_41774_(1);
        }
        // A previous case goes back to the player only after the new one is on and paid for, and
        // never for NONE.
        if (previous != PhoneCaseStyle.NONE) {
            giveOrDrop(player, NewPhone.phoneCaseStack(previous));
        }
        syncInventory(player);
        // Fitting plays at pitch 1.05 and removing at 0.9, so the two actions sound different.
        playCaseSound(level, player, 1.05F);
        player.m_5661_(Component.m_237110_("message.newphone.phone_case.equipped",
            Component.m_237115_(newStyle.translationKey())), true);
    }

    /**
     * Takes the case off and hands it back. A phone with no case is left unchanged and gets no
     * message.
     */
    static void remove(Level level, Player player, ItemStack phoneStack) {
        PhoneCaseStyle previous = PhoneCaseStyle.fromStack(phoneStack);
        if (previous == PhoneCaseStyle.NONE) {
            return;
        }
        PhoneCaseStyle.apply(phoneStack, PhoneCaseStyle.NONE);
        giveOrDrop(player, NewPhone.phoneCaseStack(previous));
        syncInventory(player);
        playCaseSound(level, player, 0.9F);
        player.m_5661_(Component.m_237110_("message.newphone.phone_case.removed",
            Component.m_237115_(previous.translationKey())), true);
    }

    /**
     * If the inventory cannot take the case, it is dropped at the player rather than lost.
     */
    private static void giveOrDrop(Player player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    private static void syncInventory(Player player) {
        // Mutating an ItemStack's tag in place doesn't notify the inventory on its
        // own, so the server-to-client sync would otherwise miss this change.
        player.m_150109_().m_6596_();
        // Both menus are broadcast. The second is sent only when it is a different object, so the
        // same menu is never sent twice.
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
            if (serverPlayer.f_36096_ != serverPlayer.f_36095_) {
                serverPlayer.f_36096_.m_38946_();
            }
        }
    }

    /**
     * With no source player, the sound goes to every nearby player, the user included.
     */
    private static void playCaseSound(Level level, Player player, float pitch) {
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
            SoundEvents.f_11678_, SoundSource.PLAYERS, 0.7F, pitch);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.newphone.phone_case.tooltip_equip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.newphone.phone_case.tooltip_remove").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
