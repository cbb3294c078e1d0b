// Stand-in for Minecraft's MultiPlayerGameMode: the client's game actions, run on the client side as the game does and
// handed in-process to the server player (on the same thread): using an item (on a block or not; Forge's RightClickItem
// and RightClickBlock are posted on both sides) and interacting with
// or attacking an entity run there through its game mode and on the server's entity of the same id; breaking a block
// adds up the block's destroy progress each tick the attack key is held (at once in creative; not at all where the
// game mode forbids it) and then breaks it on the server; the chosen hotbar slot goes to the server player; menu
// button and slot clicks run on the server player's open menu.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    /** destroyBlockPos: the block being broken */
    private BlockPos destroyBlockPos;
    /** destroyProgress */
    private float destroyProgress;
    /** destroyDelay: ticks to wait after a block broke */
    private int destroyDelay;
    /** isDestroying */
    private boolean isDestroying;
    /** carriedIndex: the hotbar slot last sent to the server */
    private int carriedIndex;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerPlayer serverPlayer() {
        return minecraft.serverPlayer();
    }

    /** getPlayerMode(): the server player's game mode */
    public GameType m_105295_() {
        ServerPlayer sp = serverPlayer();
        return sp == null ? GameType.SURVIVAL : sp.f_8941_.m_9290_();
    }

    /** tick(): the chosen hotbar slot goes to the server */
    public void m_105287_() {
        m_105297_();
    }

    /** ensureHasSentCarriedItem(): the hotbar slot chosen on this side becomes the server player's */
    public void m_105297_() {
        ServerPlayer sp = serverPlayer();
        int selected = minecraft.f_91074_.m_150109_().f_35977_;
        if (sp == null || selected == carriedIndex) return;
        carriedIndex = selected;
        minecraft.m_91092_().executeBlocking(() -> sp.m_150109_().f_35977_ = selected);
    }

    /** useItem(Player, InteractionHand): Forge's RightClickItem, then the item's use, on this side; then the same on the
     * server. */
    public InteractionResult m_233721_(Player player, InteractionHand hand) {
        m_105297_();
        ItemStack stack = player.m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResult result = ForgeHooks.onItemRightClick(player, hand);
        if (result == null) {
            InteractionResultHolder<ItemStack> used = stack.m_41682_(player.m_9236_(), player, hand);
            if (used.m_19095_() != stack) player.m_21008_(hand, used.m_19095_());
            result = used.m_19089_();
        }
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> sp.f_8941_.m_6261_(sp, sp.m_9236_(), sp.m_21120_(hand), hand));
        return result;
    }

    /** useItemOn(LocalPlayer, InteractionHand, BlockHitResult): Forge's RightClickBlock, then the block's use (unless
     * sneaking with an item), else the item's useOn, on this side; then the same on the server. */
    public InteractionResult m_233732_(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        m_105297_();
        ItemStack stack = player.m_21120_(hand);
        PlayerInteractEvent.RightClickBlock event = ForgeHooks.onRightClickBlock(player, hand, hit.m_82425_(), hit);
        InteractionResult result = InteractionResult.PASS;
        if (event.isCanceled()) {
            result = event.getCancellationResult();
        } else {
            if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && (!player.m_6144_() || stack.m_41619_())) {
                result = player.m_9236_().m_8055_(hit.m_82425_()).m_60664_(player.m_9236_(), player, hand, hit);
            }
            if (!result.m_19077_() && !stack.m_41619_() && event.getUseItem() != Event.Result.DENY) result = stack.m_41661_(new UseOnContext(player, hand, hit));
        }
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> sp.f_8941_.m_7179_(sp, sp.m_9236_(), sp.m_21120_(hand), hand, hit));
        return result;
    }

    /** The server's entity with the id of the client's, in the server player's level. */
    private static Entity onServer(ServerPlayer sp, Entity target) {
        return sp.m_9236_().m_6815_(target.m_19879_());
    }

    /** interact(Player, Entity, InteractionHand): interactOn on this side (Forge's EntityInteract first), and on the
     * server with its entity; nothing for a spectator. */
    public InteractionResult m_105226_(Player player, Entity target, InteractionHand hand) {
        m_105297_();
        if (m_105295_() == GameType.SPECTATOR) return InteractionResult.PASS;
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> {
            Entity there = onServer(sp, target);
            return there == null ? InteractionResult.PASS : sp.m_36157_(there, hand);
        });
        return player.m_36157_(target, hand);
    }

    /** interactAt(Player, Entity, EntityHitResult, InteractionHand): Forge's EntityInteractSpecific at the hit point
     * relative to the entity, on this side and on the server (no entity here has an interactAt of its own); nothing for
     * a spectator. */
    public InteractionResult m_105230_(Player player, Entity target, EntityHitResult hit, InteractionHand hand) {
        m_105297_();
        if (m_105295_() == GameType.SPECTATOR) return InteractionResult.PASS;
        Vec3 at = hit.m_82450_().m_82492_(target.m_20185_(), target.m_20186_(), target.m_20189_());
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> {
            Entity there = onServer(sp, target);
            return there == null ? InteractionResult.PASS : interactAt(sp, there, at, hand);
        });
        return interactAt(player, target, at, hand);
    }

    private static InteractionResult interactAt(Player player, Entity target, Vec3 at, InteractionHand hand) {
        InteractionResult cancel = ForgeHooks.onInteractEntityAt(player, target, at, hand);
        return cancel != null ? cancel : InteractionResult.PASS;
    }

    /** attack(Player, Entity): the player attacks the entity on the server, and on this side; not as a spectator. */
    public void m_105223_(Player player, Entity target) {
        m_105297_();
        if (m_105295_() == GameType.SPECTATOR) return;
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> {
            Entity there = onServer(sp, target);
            if (there != null && there != sp) sp.m_5706_(there);
            return null;
        });
        player.m_5706_(target);
    }

    /** Whether the game mode keeps the player from breaking blocks (spectators, and adventure players who may not
     * build). */
    private boolean blockActionRestricted() {
        GameType mode = m_105295_();
        return mode == GameType.SPECTATOR || mode == GameType.ADVENTURE && !minecraft.f_91074_.m_150110_().f_35938_;
    }

    /** startDestroyBlock(BlockPos, Direction): Forge's LeftClickBlock on the server first (cancelled, nothing is broken);
     * in creative the block breaks at once; otherwise one whose destroy progress reaches a whole in one tick breaks at
     * once, another starts being broken. */
    public boolean m_105269_(BlockPos pos, Direction face) {
        if (blockActionRestricted()) return false;
        m_105297_();
        ServerPlayer sp = serverPlayer();
        if (sp != null && minecraft.m_91092_().executeBlocking(() -> ForgeHooks.onLeftClickBlock(sp, pos, face).isCanceled())) return true;
        if (m_105295_() == GameType.CREATIVE) {
            destroyBlock(pos);
            destroyDelay = 5;
        } else if (!isDestroying || !pos.equals(destroyBlockPos)) {
            BlockState state = minecraft.f_91073_.m_8055_(pos);
            if (!state.m_60795_() && state.m_60625_(minecraft.f_91074_, minecraft.f_91073_, pos) >= 1.0F) {
                destroyBlock(pos);
            } else {
                isDestroying = true;
                destroyBlockPos = pos;
                destroyProgress = 0.0F;
            }
        }
        return true;
    }

    /** continueDestroyBlock(BlockPos, Direction): one more tick of breaking the block (another block starts anew);
     * when the progress reaches a whole the block breaks. */
    public boolean m_105283_(BlockPos pos, Direction face) {
        m_105297_();
        if (destroyDelay > 0) {
            destroyDelay--;
            return true;
        }
        if (m_105295_() == GameType.CREATIVE) return m_105269_(pos, face);
        if (!isDestroying || !pos.equals(destroyBlockPos)) return m_105269_(pos, face);
        BlockState state = minecraft.f_91073_.m_8055_(pos);
        if (state.m_60795_()) {
            isDestroying = false;
            return false;
        }
        destroyProgress += state.m_60625_(minecraft.f_91074_, minecraft.f_91073_, pos);
        if (destroyProgress >= 1.0F) {
            isDestroying = false;
            destroyProgress = 0.0F;
            destroyDelay = 5;
            destroyBlock(pos);
        }
        return true;
    }

    /** stopDestroyBlock(): the block being broken is let go */
    public void m_105276_() {
        isDestroying = false;
        destroyProgress = 0.0F;
    }

    /** isDestroying() */
    public boolean m_105296_() {
        return isDestroying;
    }

    /** The server player breaks the block (Forge's BreakEvent, the block's hooks and drops, in its game mode). */
    private void destroyBlock(BlockPos pos) {
        ServerPlayer sp = serverPlayer();
        if (sp != null) minecraft.m_91092_().executeBlocking(() -> sp.f_8941_.m_9280_(pos));
    }

    /** handleInventoryButtonClick(int, int) */
    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer sp = serverPlayer();
        if (sp == null) return;
        minecraft.m_91092_().executeBlocking(() -> {
            AbstractContainerMenu menu = sp.f_36096_;
            if (menu.f_38840_ == containerId && menu.m_6875_(sp) && menu.m_6366_(sp, buttonId)) menu.m_38946_();
            return null;
        });
        minecraft.f_91074_.mirrorMenu();
    }

    /** handleInventoryMouseClick(int, int, int, ClickType, Player) */
    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        ServerPlayer sp = serverPlayer();
        if (sp == null) return;
        minecraft.m_91092_().executeBlocking(() -> {
            AbstractContainerMenu menu = sp.f_36096_;
            if (menu.f_38840_ == containerId && menu.m_6875_(sp)) {
                menu.m_150399_(slotId, button, type, sp);
                menu.m_38946_();
            }
            return null;
        });
        minecraft.f_91074_.mirrorMenu();
    }
}
