/*
 * Records which Lightman bank account a block acts on, either a player's personal account or a
 * team account, plus the UUID of the player who bound it. The bind methods set this state, and
 * reference() and account() turn it into a live account. authorized() asks that reference whether
 * the principal may use it. save and load carry the state through NBT.
 */
package com.eltavia.ae2bank;

import io.github.lightman314.lightmanscurrency.api.misc.player.PlayerReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.TeamBankReference;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** Server-authoritative account binding resolved through Lightman's public bank references. */
public final class BankAccountBinding {
    public static final int PERSONAL = 0;
    public static final int TEAM = 1;

    /**
     * -1 marks unbound. The bind methods set 0 or 1, and clear() restores -1.
     */
    private int mode = -1;
    private UUID principal;
    private long teamId;

    public boolean isBound() {
        // Both modes need a principal, so a team binding without one counts as unbound.
        return mode == PERSONAL && principal != null || mode == TEAM && principal != null;
    }

    public int mode() { return mode; }
    public UUID principal() { return principal; }
    public long teamId() { return teamId; }

    public void clear() {
        mode = -1;
        principal = null;
        teamId = 0L;
    }

    public void bindPersonal(ServerPlayer player) {
        mode = PERSONAL;
        principal = player.m_20148_();
        teamId = 0L;
    }

    /**
     * The team id is taken as given. The player is stored only as the principal checked by
     * authorized().
     */
    public void bindTeam(ServerPlayer player, long id) {
        mode = TEAM;
        principal = player.m_20148_();
        teamId = id;
    }

    public BankReference reference() {
        if (!isBound()) return null;
        return mode == PERSONAL
                ? PlayerBankReference.of(principal)
                : TeamBankReference.of(teamId);
    }

    public IBankAccount account() {
        BankReference ref = reference();
        return ref == null ? null : ref.get();
    }

    public boolean authorized() {
        BankReference ref = reference();
        return ref != null && principal != null
                && ref.allowedAccess(PlayerReference.of(principal, ""));
    }

    public void save(CompoundTag tag) {
        tag.m_128405_("BindingMode", mode);
        if (principal != null) tag.m_128362_("BindingPrincipal", principal);
        // The team id is written only for TEAM and the principal only when set, so an unbound save
        // holds just mode -1.
        if (mode == TEAM) tag.m_128356_("BindingTeamId", teamId);
    }

    public void load(CompoundTag tag) {
        mode = tag.m_128451_("BindingMode");
        principal = tag.m_128403_("BindingPrincipal") ? tag.m_128342_("BindingPrincipal") : null;
        teamId = tag.m_128454_("BindingTeamId");
        // Any mode other than 0 or 1 resets every field, so a saved -1 loads back as a clean
        // unbound binding.
        if (mode != PERSONAL && mode != TEAM) {
            clear();
        }
    }
}
