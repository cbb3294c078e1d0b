/*
 * The base phone item. Its use action tries three paths in order: install a case held in the other
 * hand, remove the equipped case on sneak-use, or open the phone interface on the client. Both
 * case paths require deviceType().supportsCases() and change the stack only in the server branch,
 * through PhoneCaseItem.install and remove. For an MPHONE held by a server player, the m_6883_
 * callback copies that player's saved phone model id onto the stack through PhoneModelRegistry.
 * Subclasses override deviceType to switch these branches.
 */
package com.syvatro.newphone;

import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.zphone.PhoneYouTubeState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.ZPhoneClientItemExtensions;
import com.syvatro.newphone.client.zphone.ZPhoneHeldModelState;
import com.syvatro.newphone.phone.device.PhoneDevice;
import com.syvatro.newphone.phone.device.PhoneDeviceType;
import com.syvatro.newphone.phone.model.PhoneModelRegistry;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

/** Phone item: installs or removes cases and opens the phone UI. */
public class ZPhoneItem extends Item implements PhoneDevice {
    public ZPhoneItem(Item.Properties properties) { super(properties); }

    @Override
    public PhoneDeviceType deviceType() { return PhoneDeviceType.MPHONE; }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        // Case handling takes priority over opening the phone.
        InteractionHand otherHand = usedHand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack otherStack = player.m_21120_(otherHand);

        // The other hand's stack is passed as the case stack, so the case is consumed from that
        // hand while this stack receives the style. PhoneCaseItem.install itself refuses a case of
        // the same style without consuming it.
        if (deviceType().supportsCases() && otherStack.m_41720_() instanceof PhoneCaseItem caseItem) {
            if (!level.m_5776_()) {
                PhoneCaseItem.install(level, player, stack, otherStack, caseItem.style());
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        // Sneak-use removes an equipped case without opening the phone.
        if (deviceType().supportsCases() && player.m_6144_() && PhoneCaseStyle.fromStack(stack) != PhoneCaseStyle.NONE) {
            if (!level.m_5776_()) {
                PhoneCaseItem.remove(level, player, stack);
            }
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        // Otherwise open the phone UI on the client.
        if (level.m_5776_()) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                ZPhoneHeldModelState.lightUpHeldPhone();
                PhoneSoundManager.playPhoneOpen();
                PhoneDeviceSession.select(stack);
                if (PhoneYouTubeState.isModelMode()) {
                    PhoneYouTubeState.reopen(Minecraft.m_91087_());
                } else {
                    ZPhoneClient.openPhone(stack);
                }
            });
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Only MPHONE stacks held by a ServerPlayer are touched, so client copies and other device
        // types are left unchanged here.
        if (deviceType() == PhoneDeviceType.MPHONE && entity instanceof ServerPlayer player) {
            // Runs on every call while the stack is in the inventory, looking up the model by the
            // player's m_20148_() in the server's PhoneNumberSavedData. A phone handed to another
            // player therefore takes that player's model on their next call.
            String modelId = PhoneNumberSavedData.get(player.f_8924_).getPhoneModel(player.m_20148_());
            PhoneModelRegistry.applyToStack(stack, modelId);
        }
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.NONE; }

    @Override
    public int m_8105_(ItemStack stack) { return 72_000; }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(ZPhoneClientItemExtensions.INSTANCE);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // This branch returns early, so devices without case support never list a case, even if
        // their stack carries the tag.
        if (!deviceType().supportsCases()) {
            // Devices without case support show their own tooltip instead.
            tooltip.add(Component.m_237115_("item.newphone.iphone_duo.tooltip"));
            return;
        }
        tooltip.add(Component.m_237115_("item.newphone.z_phone.tooltip_1"));
        tooltip.add(Component.m_237115_("item.newphone.z_phone.tooltip_2"));
        // The case line and the removal hint appear only when fromStack finds a case; a tag
        // holding an unknown id parses to NONE and adds nothing.
        PhoneCaseStyle caseStyle = PhoneCaseStyle.fromStack(stack);
        if (caseStyle != PhoneCaseStyle.NONE) {
            tooltip.add(Component.m_237110_("item.newphone.z_phone.case",
                Component.m_237115_(caseStyle.translationKey())));
            tooltip.add(Component.m_237115_("item.newphone.phone_case.tooltip_remove").m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
