package net.milelor.stagecoach.mixin;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the player list's method that writes a player's data to disk. */
@Mixin(PlayerList.class)
public interface PlayerManagerAccessor {

    /**
     * Exposes the player list's private save method; the prefix keeps the name from clashing with
     * other members.
     */
    @Invoker("save")
    void stagecoach$savePlayerData(ServerPlayer player);
}
