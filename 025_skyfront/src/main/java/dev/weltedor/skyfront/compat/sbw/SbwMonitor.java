package dev.weltedor.skyfront.compat.sbw;

import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Links/unlinks SBW's monitor item, recognised by item id so it never
 * touches SBW classes itself. All mutations work on a copy of the stack's tag
 * which is then written back via {@link ItemStack#m_41751_}.
 */
public final class SbwMonitor {

    /**
     * Matching by registry id keeps this class free of SBW types, so it loads even when SBW is
     * absent.
     */
    private static final ResourceLocation MONITOR_ID = new ResourceLocation("superbwarfare", "monitor");
    /** SBW's monitor NBT keys. */
    private static final String LINKED = "Linked";
    private static final String LINKED_DRONE = "LinkedDrone";
    /** Skyfront-private marker: set on links that Skyfront created. */
    private static final String SKYFRONT_FLAG = "SkyfrontDrone";

    private SbwMonitor() {}

    // ---- ItemStack NBT helpers (always copy, never reference) --------------------

    private static CompoundTag tagOf(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // The copy means edits reach the stack only through save; readers never alter the stack.
        return tag != null ? tag.m_6426_() : new CompoundTag();
    }

    private static void save(ItemStack stack, CompoundTag tag) {
        stack.m_41751_(tag);
    }

    // ---- queries -----------------------------------------------------------------

    /** A fresh, unlinked monitor, or {@link ItemStack#f_41583_} if SBW's item is absent. */
    public static ItemStack newMonitor() {
        // Without SBW the lookup is empty, so callers must check the result for emptiness before
        // use.
        return BuiltInRegistries.f_257033_.m_6612_(MONITOR_ID)
                .map(ItemStack::new)
                .orElse(ItemStack.f_41583_);
    }

    public static boolean isMonitor(ItemStack stack) {
        // The empty-stack check comes first, so empty slots are never treated as monitors.
        return !stack.m_41619_() && MONITOR_ID.equals(BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_()));
    }

    /** True when the stack is a monitor that currently thinks it's linked. */
    public static boolean isLinked(ItemStack stack) {
        return isMonitor(stack) && tagOf(stack).m_128471_(LINKED);
    }

    /** True when the monitor was linked BY SKYFRONT (flag set), not a manual SBW link. */
    public static boolean isFlaggedAta(ItemStack stack) {
        return isMonitor(stack) && tagOf(stack).m_128471_(SKYFRONT_FLAG);
    }

    public static boolean isLinkedTo(ItemStack stack, DroneEntity drone) {
        // Compares the drone's id string with the stored target; an unlinked "none" target never
        // matches.
        return isMonitor(stack) && drone.m_20149_().equals(tagOf(stack).m_128461_(LINKED_DRONE));
    }

    /** The drone UUID this monitor targets, or null if it has none. */
    @Nullable
    public static UUID linkedDrone(ItemStack stack) {
        if (!isMonitor(stack)) return null;
        String id = tagOf(stack).m_128461_(LINKED_DRONE);
        // Anything that is not a well-formed UUID string counts as no target, not as an error.
        try {
            return UUID.fromString(id);
        } catch (IllegalArgumentException notAUuid) {
            return null; // unlinked marker is the string "none", or absent
        }
    }

    // ---- mutations ---------------------------------------------------------------

    /** Sets the linked flag + target and marks the link as Skyfront's. */
    public static void link(ItemStack stack, DroneEntity drone) {
        CompoundTag tag = tagOf(stack);
        tag.m_128379_(LINKED, true);
        // Stored as a string, so linkedDrone and isLinkedTo can read it back and compare it.
        tag.m_128359_(LINKED_DRONE, drone.m_20149_());
        tag.m_128379_(SKYFRONT_FLAG, true);
        save(stack, tag);
    }

    /** Clears the link (target "none") and drops our flag too. */
    public static void unlink(ItemStack stack, Player player) {
        CompoundTag tag = tagOf(stack);
        tag.m_128379_(LINKED, false);
        tag.m_128359_(LINKED_DRONE, "none"); // SBW's "unlinked" target value
        tag.m_128473_(SKYFRONT_FLAG);        // no longer a Skyfront link
        save(stack, tag);
    }

    /** Keeps the monitor linked (SBW side) but forgets it was ours. */
    public static void clearSkyfrontFlag(ItemStack stack) {
        CompoundTag tag = tagOf(stack);
        tag.m_128473_(SKYFRONT_FLAG);
        save(stack, tag);
    }

    /** Unlinks every monitor in one player's inventory that targets {@code drone}. */
    public static void unlinkMatching(Player player, DroneEntity drone) {
        // Matching is by exact id string, and only monitors targeting this drone are touched.
        String id = drone.m_20149_();
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (isMonitor(stack) && id.equals(tagOf(stack).m_128461_(LINKED_DRONE))) {
                // This edits the stack held in the slot directly, so the slot needs no
                // reassignment.
                unlink(stack, player);
            }
        }
    }

    /** Unlinks every online player's monitor that still targets {@code drone}. */
    public static void unlinkEverywhere(DroneEntity drone) {
        MinecraftServer server = drone.m_9236_().m_7654_();
        // A level with no server has no player list to scan, so nothing happens.
        if (server == null) return;
        // Only online players are covered; offline inventories keep their link until reloaded.
        for (Player player : server.m_6846_().m_11314_()) {
            unlinkMatching(player, drone);
        }
    }
}
