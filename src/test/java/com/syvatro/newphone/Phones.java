package com.syvatro.newphone;

import host.TestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;

/** Test helper: players with phones whose game client sends phone packets. */
final class Phones {
    private Phones() {
    }

    /** A player joins and gets an MPhone. */
    static ServerPlayer withPhone(TestServer host, String name) {
        ServerPlayer p = host.join(name);
        p.m_150109_().m_36054_(new ItemStack(NewPhone.Z_PHONE.get()));
        return p;
    }

    /** The player's client sends something on the phone channel; the server handles it on its next tick. */
    static void send(TestServer host, ServerPlayer player, Runnable clientSide) {
        SimpleChannel.runAsClientOf(player, clientSide);
        host.tick(1);
    }

    /** The player's phone sends one action. */
    static void act(TestServer host, ServerPlayer player, String action, String target, String body) {
        send(host, player, () -> com.syvatro.newphone.network.PhoneNetwork.sendAction(action, target, body));
    }
}
