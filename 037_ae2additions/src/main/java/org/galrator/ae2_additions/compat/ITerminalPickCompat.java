/*
 * Lets a compat module handle a terminal pick for a server player, given the terminal stack and
 * the packet's pick context, and report the outcome as a TerminalPickResult.
 */
package org.galrator.ae2_additions.compat;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import org.galrator.ae2_additions.network.TerminalPickPacket;

/**
 * Terminal pick handling for compat modules.
 */
public interface ITerminalPickCompat {
    TerminalPickResult handleTerminalPick(ServerPlayer player, ItemStack terminal, TerminalPickPacket.PickContext context);

    /**
     * Each result pairs a translation key for the player message with a success flag, and only
     * SUCCESS has the flag set to true.
     */
    enum TerminalPickResult {
        SUCCESS("message.ae2_additions.select.success", true),
        NOT_BOUND("message.ae2_additions.select.not_bound", false),
        NO_MATCH("message.ae2_additions.select.no_match", false),
        NO_SPACE("message.ae2_additions.select.no_space", false),
        NO_UPGRADE("message.ae2_additions.select.no_upgrade", false),
        INVALID_TARGET("message.ae2_additions.select.invalid_target", false);

        private final String translationKey;
        private final boolean success;

        TerminalPickResult(String translationKey, boolean success) {
            this.translationKey = translationKey;
            this.success = success;
        }

        public String getTranslationKey() {
            return translationKey;
        }

        public boolean isSuccess() {
            return success;
        }
    }
}
