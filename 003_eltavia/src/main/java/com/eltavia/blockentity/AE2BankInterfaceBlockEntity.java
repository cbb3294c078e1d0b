/*
 * Exposes a Lightman's Currency bank account to an AE2 network as virtual storage of one chosen
 * currency, and holds the GUI state for it. AE2 calls reach insert and extract through the
 * AE2BankStorage held in storage; deposits and withdrawals are converted to core units through
 * LightmansBankAdapter. The server tick refreshes the ten-int data block that the menu mirrors to
 * the client. A change to the account, binding or currency makes notifyStorage prompt neighbouring
 * storage buses to re-read; every twentieth tick a hash of those values also catches changes made
 * outside this block. Binding, currency and flags are written to and read from NBT.
 */
package com.eltavia.blockentity;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.stacks.AEKey;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.capabilities.Capabilities;
import appeng.parts.storagebus.StorageBusPart;

import com.eltavia.ae2bank.AE2BankStorage;
import com.eltavia.ae2bank.BankAccountBinding;
import com.eltavia.ae2bank.BankCurrency;
import com.eltavia.ae2bank.BankCurrencyRegistry;
import com.eltavia.ae2bank.LightmansBankAdapter;
import com.eltavia.gui.AE2BankInterfaceMenu;
import com.eltavia.registry.EltaViaBlockEntities;

import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.TeamBankReference;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class AE2BankInterfaceBlockEntity extends BlockEntity implements MenuProvider {
    private final BankAccountBinding binding = new BankAccountBinding();
    private BankCurrency currency = BankCurrency.DOGE;
    private boolean depositsEnabled = true;
    private boolean withdrawalsEnabled = true;
    /**
     * Long.MIN_VALUE means no signature has been recorded yet, so the next check only stores one
     * and sends no notification.
     */
    private long lastExternalSignature = Long.MIN_VALUE;
    /**
     * Counts only server-side ticks and decides when the twentieth-tick external check runs.
     */
    private long tickCounter;
    private final AE2BankStorage storage = new AE2BankStorage(this);
    /**
     * Rebuilt in reviveCaps, because a LazyOptional stays unusable once it has been invalidated.
     */
    private LazyOptional<MEStorage> storageCap = LazyOptional.of(() -> storage);
    /**
     * Ten ints: 0–1 balance low/high, 2 currency ordinal, 3 binding (0 unbound, else mode+1), 4–5
     * team id low/high, 6–7 deposit/withdraw flags, 8–9 visible count low/high.
     */
    private final SimpleContainerData data = new SimpleContainerData(10);

    public AE2BankInterfaceBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.AE2_BANK_INTERFACE.get(), pos, state);
    }

    public BankCurrency getCurrency() { return currency; }
    public BankAccountBinding getBinding() { return binding; }
    public boolean depositsEnabled() { return depositsEnabled; }
    public boolean withdrawalsEnabled() { return withdrawalsEnabled; }
    /**
     * Refreshes first, so a menu opened between ticks starts from current values.
     */
    public ContainerData getData() { refreshData(); return data; }

    /**
     * Returns at once when the level flag f_46443_ is set; notifyStorage makes the same check.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, AE2BankInterfaceBlockEntity be) {
        if (level.f_46443_) return;
        be.tickCounter++;
        if (be.tickCounter % 20 == 0) be.refreshExternal();
        be.refreshData();
    }

    /**
     * Folds balance, currency, binding state and the principal's UUID halves into one long by
     * xor-then-multiply, so any change to these almost surely changes the result; the team id and
     * the two flags are not part of it.
     */
    private long signature() {
        long balance = currentBalance();
        long h = 1469598103934665603L;
        h = (h ^ balance) * 1099511628211L;
        h = (h ^ currency.ordinal()) * 1099511628211L;
        h = (h ^ (binding.isBound() ? binding.mode() + 1 : 0)) * 1099511628211L;
        if (binding.principal() != null) h = (h ^ binding.principal().getMostSignificantBits()) * 1099511628211L;
        if (binding.principal() != null) h = (h ^ binding.principal().getLeastSignificantBits()) * 1099511628211L;
        return h;
    }

    /**
     * Detects balance changes made outside this block, such as another player's deposit, and
     * prompts the buses only when the hash differs from the last one recorded.
     */
    private void refreshExternal() {
        long now = signature();
        if (lastExternalSignature != Long.MIN_VALUE && now != lastExternalSignature) notifyStorage();
        lastExternalSignature = now;
    }

    /**
     * Does nothing without a level. Besides the two level calls, it checks all six sides: a
     * storage bus of an adjacent part host, found on face direction.m_122424_(), gets a
     * requestUpdate so AE2 re-reads the contents.
     */
    private void notifyStorage() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 3);
        this.f_58857_.m_46672_(this.f_58858_, this.m_58900_().m_60734_());
        for (Direction direction : Direction.values()) {
            BlockEntity adjacent = this.f_58857_.m_7702_(this.f_58858_.m_121945_(direction));
            if (adjacent instanceof IPartHost host) {
                IPart part = host.getPart(direction.m_122424_());
                if (part instanceof StorageBusPart storageBus) {
                    IStorageProvider.requestUpdate(storageBus.getMainNode());
                }
            }
        }
    }

    /**
     * Balance in core units as AE2BankStorage sees it; it is 0 whenever the binding is not usable.
     */
    public long getBalanceCoreForStorage() { return currentBalance(); }

    /**
     * Returns 0 if the account is unbound, unauthorized or missing. Mode 0 uses the combined
     * personal total for the principal, and any other mode uses the plain account balance.
     */
    private long currentBalance() {
        if (!binding.isBound() || !binding.authorized()) return 0L;
        IBankAccount account = binding.account();
        if (account == null) return 0L;
        return binding.mode() == 0
                ? LightmansBankAdapter.combinedPersonalCore(account, binding.principal())
                : LightmansBankAdapter.balanceCore(account);
    }

    /**
     * Longs are split across two int slots. For example, a balance of 5,000,000,000 stores
     * 705,032,704 in slot 0 and 1 in slot 1, and the menu joins them back together.
     */
    private void refreshData() {
        long balance = currentBalance();
        data.m_8050_(0, (int) balance);
        data.m_8050_(1, (int) (balance >>> 32));
        data.m_8050_(2, currency.ordinal());
        data.m_8050_(3, binding.isBound() ? binding.mode() + 1 : 0);
        data.m_8050_(4, (int) binding.teamId());
        data.m_8050_(5, (int) (binding.teamId() >>> 32));
        data.m_8050_(6, depositsEnabled ? 1 : 0);
        data.m_8050_(7, withdrawalsEnabled ? 1 : 0);
        // The number of currency items AE2 shows for this balance, as computed by the adapter.
        long visible = LightmansBankAdapter.visibleCount(balance, currency);
        data.m_8050_(8, (int) visible);
        data.m_8050_(9, (int) (visible >>> 32));
    }

    /**
     * Accepts only the configured currency, with deposits on, a positive amount and an authorized
     * binding. It returns the whole amount or 0 and never a partial amount.
     */
    public long insert(AEKey key, long amount, Actionable action, IActionSource source) {
        if (!depositsEnabled || amount <= 0 || !binding.isBound() || !binding.authorized()) return 0;
        if (BankCurrencyRegistry.currencyFor(key) != currency) return 0;
        long cost = LightmansBankAdapter.checkedCost(amount, LightmansBankAdapter.denomination(currency));
        // A non-positive cost makes the deposit fail, for example when the denomination is 0.
        if (cost <= 0) return 0;
        // A simulation succeeds here before the account is looked up, so a real insert can still
        // fail where the simulated one succeeded.
        if (action == Actionable.SIMULATE) return amount;
        IBankAccount account = binding.account();
        // Authorization is checked again just before money moves.
        if (account == null || !binding.authorized()) return 0;
        boolean ok = LightmansBankAdapter.deposit(account, cost);
        if (ok) {
            notifyStorage();
            // Storing our own resulting signature keeps the next periodic check from sending a
            // second notification for this change.
            lastExternalSignature = signature();
            return amount;
        }
        return 0;
    }

    /**
     * Caps the request at the whole items the balance covers. For example, a balance of 250 core
     * at denomination 100 gives 2 available, so a request for 5 extracts 2.
     */
    public long extract(AEKey key, long amount, Actionable action, IActionSource source) {
        if (!withdrawalsEnabled || amount <= 0 || !binding.isBound() || !binding.authorized()) return 0;
        if (BankCurrencyRegistry.currencyFor(key) != currency) return 0;
        long denomination = LightmansBankAdapter.denomination(currency);
        if (denomination <= 0) return 0;
        long available = currentBalance() / denomination;
        long actualAmount = Math.min(amount, available);
        if (actualAmount <= 0) return 0;
        long cost = LightmansBankAdapter.checkedCost(actualAmount, denomination);
        if (cost <= 0) return 0;
        IBankAccount account = binding.account();
        if (account == null || !binding.authorized()) return 0;
        // Unlike insert, a simulation here runs after the account lookup and returns the capped
        // amount.
        if (action == Actionable.SIMULATE) return actualAmount;
        // A personal binding in DOGE withdraws whole coins from the combined balance; every other
        // case withdraws the exact core cost.
        boolean ok = binding.mode() == 0 && currency == BankCurrency.DOGE
                ? LightmansBankAdapter.withdrawCombinedWholeDoge(account, binding.principal(), actualAmount)
                : LightmansBankAdapter.withdrawExact(account, cost);
        return ok ? successfulExtraction(actualAmount) : 0;
    }

    private long successfulExtraction(long amount) {
        notifyStorage();
        lastExternalSignature = signature();
        return amount;
    }

    /**
     * Resetting to the sentinel makes the next periodic check record a fresh baseline rather than
     * notify again, since notifyStorage has just run.
     */
    public void bindPersonal(ServerPlayer player) {
        binding.bindPersonal(player);
        m_6596_();
        notifyStorage();
        lastExternalSignature = Long.MIN_VALUE;
    }

    public void bindTeam(ServerPlayer player, long teamId) {
        BankReference ref = TeamBankReference.of(teamId);
        // The team binding changes only if the team reference exists and the player may access it;
        // otherwise nothing changes.
        if (ref != null && ref.allowedAccess(player)) {
            binding.bindTeam(player, teamId);
            m_6596_();
            notifyStorage();
            lastExternalSignature = Long.MIN_VALUE;
        }
    }

    /**
     * The currency is part of the signature, so the baseline is reset the same way as on
     * rebinding.
     */
    public void setCurrency(int ordinal) {
        currency = BankCurrency.byOrdinal(ordinal);
        m_6596_();
        notifyStorage();
        lastExternalSignature = Long.MIN_VALUE;
    }

    /**
     * The flags are not part of the signature, so the baseline stays as it is.
     */
    public void setDepositEnabled(boolean v) { depositsEnabled = v; m_6596_(); notifyStorage(); }
    public void setWithdrawalEnabled(boolean v) { withdrawalsEnabled = v; m_6596_(); notifyStorage(); }

    @Override public Component m_5446_() { return Component.m_237115_("block.eltavia.ae2_bank_interface"); }
    @Nullable @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) { return new AE2BankInterfaceMenu(id, inv, this, data); }

    /**
     * Writes the fields that m_142466_ reads back, with the currency stored as its ordinal.
     */
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); binding.save(tag); tag.m_128405_("Currency", currency.ordinal()); tag.m_128379_("DepositsEnabled", depositsEnabled); tag.m_128379_("WithdrawalsEnabled", withdrawalsEnabled); }
    /**
     * A flag missing from the tag is read as enabled. The signature baseline is cleared so the
     * first check after loading sends no notification.
     */
    @Override public void m_142466_(CompoundTag tag) { super.m_142466_(tag); binding.load(tag); currency = BankCurrency.byOrdinal(tag.m_128451_("Currency")); depositsEnabled = !tag.m_128441_("DepositsEnabled") || tag.m_128471_("DepositsEnabled"); withdrawalsEnabled = !tag.m_128441_("WithdrawalsEnabled") || tag.m_128471_("WithdrawalsEnabled"); lastExternalSignature = Long.MIN_VALUE; }
    /**
     * Builds on the same writer that saving uses, so the client receives the binding, currency and
     * flags.
     */
    @Override public CompoundTag m_5995_() { CompoundTag t = super.m_5995_(); m_183515_(t); return t; }
    @Nullable @Override public Packet<ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Only AE2's storage capability is answered here, on every side, with the shared storage
        // adapter.
        if (cap == Capabilities.STORAGE) return storageCap.cast();
        return super.getCapability(cap, side);
    }

    @Override public void invalidateCaps() { super.invalidateCaps(); storageCap.invalidate(); }
    @Override public void reviveCaps() { super.reviveCaps(); storageCap = LazyOptional.of(() -> storage); }
}
