/*
 * Keeps each player's chosen phone model in saved data, restyles their phone items to match, and
 * pushes model messages to clients. select validates the request, stores the model, rewrites every
 * matching stack in the inventory, and then either broadcasts the change or resends the stored
 * value to the requester. The event handlers resend stored models when a player logs in, starts
 * being tracked, respawns or changes dimension, and announce a logout with an empty model string.
 */
package com.syvatro.newphone.server;

import com.syvatro.newphone.NewPhone;
import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.message.PhoneModelMessage;
import com.syvatro.newphone.phone.model.PhoneModelRegistry;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "newphone")
public final class PhoneModelSelectionService {
    private PhoneModelSelectionService() {
    }

    /**
     * When the player holds no phone or the id is unknown, nothing is stored, but the requester is
     * still sent its current stored model rather than getting no reply.
     */
    public static void select(ServerPlayer player, String modelId) {
        if (!PhoneInventoryUtil.hasPhone(player) || PhoneModelRegistry.find(modelId).isEmpty()) {
            send(player, player);
            return;
        }
        PhoneNumberSavedData data = PhoneNumberSavedData.get(player.f_8924_);
        // The returned flag decides below whether all players or only the requester are told.
        boolean changed = data.setPhoneModel(player.m_20148_(), modelId);
        // Every stack matching the Z_PHONE item is restyled even when the stored model did not
        // change, so the stacks stay in line with the saved choice.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(NewPhone.Z_PHONE.get())) {
                PhoneModelRegistry.applyToStack(stack, modelId);
            }
        }
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        // Either way the message is built from saved data, so clients receive the stored model
        // rather than the raw request.
        if (changed) broadcast(player);
        else send(player, player);
    }

    private static PhoneModelMessage message(ServerPlayer player) {
        return new PhoneModelMessage(player.m_20148_(),
                PhoneNumberSavedData.get(player.f_8924_).getPhoneModel(player.m_20148_()));
    }

    private static void send(ServerPlayer recipient, ServerPlayer subject) {
        PhoneNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> recipient), message(subject));
    }

    private static void broadcast(ServerPlayer subject) {
        PhoneNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), message(subject));
    }

    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The new player is first sent the model of each player in that list, then its own
            // model goes to all clients.
            for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) send(player, other);
            broadcast(player);
        }
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        // Only player-to-player tracking counts, and only the viewer is sent the subject's model.
        if (event.getEntity() instanceof ServerPlayer viewer && event.getTarget() instanceof ServerPlayer subject) {
            send(viewer, subject);
        }
    }

    @SubscribeEvent
    public static void respawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) broadcast(player);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) broadcast(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logout sends an empty model string to all clients instead of the stored one; the
            // saved data is not touched here.
            PhoneNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), new PhoneModelMessage(player.m_20148_(), ""));
        }
    }
}
