/*
 * Drives a full game client, started in a temporary directory for each test, by feeding it console
 * input lines and ticking it, then checks what the mod does on both the client and its integrated
 * server. Covered are the key bindings, the show-real and strip-NBT modes, middle-click picking
 * from a block or an inventory slot, the bounty cash-in message, and the cell tooltip cache. Every
 * line the client prints lands in one shared list. Tests record its size before an action and read
 * only what follows through since(). Ae2Rig builds the ME network and gives the backpack.
 */
package org.galrator.ae2_additions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.storage.MEStorage;
import appeng.client.gui.me.common.StackSizeRenderer;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import host.ClientInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import org.galrator.ae2_additions.cell.IInfiniteCell;
import org.galrator.ae2_additions.cell.InfiniteCellInventory;
import org.galrator.ae2_additions.cell.InfiniteCellSavedData;
import org.galrator.ae2_additions.client.InfiniteCellTooltipCache;
import org.galrator.ae2_additions.client.KeyMappings;
import org.galrator.ae2_additions.compat.backpack.BountifulBackpackCompat;
import org.galrator.ae2_additions.compat.backpack.SophisticatedBackpacksCompat;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.joml.Matrix4f;
import org.junit.jupiter.api.Test;

class AE2AdditionsClientTest {
    /**
     * Controller position for every network built here; the drive sits one block above it, and
     * backpackWithBound looks at its centre to bind the upgrade.
     */
    private static final BlockPos AT = new BlockPos(2, 64, 2);
    /**
     * Filled by the client through console::add; a copy-on-write list lets since() copy a range
     * while the client may still be adding lines.
     */
    private final List<String> console = new CopyOnWriteArrayList<>();
    private Path dir;
    private Minecraft mc;

    @BeforeEach
    void start() throws Exception {
        // The restart test starts a second client in this same directory, so its world and player
        // come back.
        dir = Files.createTempDirectory("client");
        mc = Main.start(dir, "Picker", console::add);
    }

    @AfterEach
    void stop() {
        // Stops whichever client mc holds now, which in the tooltip test is the one started again
        // after logging out.
        mc.stop();
    }

    /**
     * One console line, such as "key <name or code> down", "mouse x y" or a server command like
     * give.
     */
    private void input(String line) {
        Main.handleInputLine(mc, line);
    }

    /**
     * Tests tick twice after pressing or releasing a mode key before checking either side, and two
     * or three times after a pick before checking its result.
     */
    private void tick(int n) {
        for (int i = 0; i < n; i++) mc.tick();
    }

    private List<String> since(int from) {
        // Copied rather than a view, so lines printed later don't change what an assertion sees;
        // from must not exceed the current size.
        return new ArrayList<>(console.subList(from, console.size()));
    }

    private ServerPlayer me() {
        return mc.serverPlayer();
    }

    private ServerLevel serverLevel() {
        // The server player's level cast to ServerLevel, so networks and blocks are placed on the
        // server side.
        return (ServerLevel) me().m_9236_();
    }

    /** P037-J8: the sneak and use keys on the controller with the upgrade in hand bind it to the network; then it goes
     * into a backpack. */
    private void backpackWithBound(ItemStack select) {
        me().m_21008_(InteractionHand.MAIN_HAND, select);
        ClientInput.lookAt(mc, Vec3.m_82512_(AT));
        ClientInput.input(mc, "key key.keyboard.left.shift down", "key key.mouse.right", "key key.keyboard.left.shift up");
        // The hand is emptied before the upgrade goes into upgrade slot 0 of a backpack in the
        // last free inventory slot, so later picks start from an empty hand.
        me().m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        Ae2Rig.giveBackpack(me(), select);
    }

    @Test
    void theThreeKeysAreBoundUnderTheModsCategory() {
        // Every key mapping the options know; the mod's three must be among them.
        List<KeyMapping> all = Arrays.asList(mc.f_91066_.f_92059_);
        assertTrue(all.containsAll(List.of(KeyMappings.SHOW_REAL_STORAGE, KeyMappings.STRIP_NBT_MODE, KeyMappings.TERMINAL_PICK)));
        // The defaults are compared as raw codes: a keyboard code for each mode key and a mouse
        // button for the pick key.
        assertEquals(InputConstants.Type.KEYSYM.m_84895_(341), KeyMappings.SHOW_REAL_STORAGE.getKey());
        assertEquals(InputConstants.Type.KEYSYM.m_84895_(90), KeyMappings.STRIP_NBT_MODE.getKey());
        assertEquals(InputConstants.Type.MOUSE.m_84895_(2), KeyMappings.TERMINAL_PICK.getKey());
        assertEquals("key.category.ae2_additions", KeyMappings.TERMINAL_PICK.m_90858_());
    }

    @Test
    void holdingShowRealSwitchesTheModeOnBothSidesUntilReleased() {
        // The server keeps the show-real mode per viewer, keyed by this player's UUID.
        UUID id = mc.f_91074_.m_20148_();
        // The raw code pressed here is the one asserted above as the SHOW_REAL_STORAGE default.
        input("key 341 down");
        tick(2);
        assertTrue(InfiniteCellInventory.shouldShowRealAmountForViewer(id));
        assertTrue(InfiniteCellInventory.shouldShowRealAmount(), "the server's answer sets the client's switch");
        input("key 341 up");
        tick(2);
        assertFalse(InfiniteCellInventory.shouldShowRealAmountForViewer(id));
        assertFalse(InfiniteCellInventory.shouldShowRealAmount());
    }

    /** A font that keeps the labels it is given to draw. */
    private static final class LabelFont extends Font {
        /**
         * Labels in the order they were drawn, which the assertion below compares as a whole list.
         */
        final List<String> drawn = new ArrayList<>();

        @Override
        public int m_272078_(String text, float x, float y, int color, boolean shadow, Matrix4f pose, MultiBufferSource buffers,
                DisplayMode mode, int backgroundColor, int packedLight, boolean bidirectional) {
            drawn.add(text);
            // Still draws normally, so only the label text is observed.
            return super.m_272078_(text, x, y, color, shadow, pose, buffers, mode, backgroundColor, packedLight, bidirectional);
        }
    }

    @Test
    void bigAmountsOnMeSlotsAreLabelledInfiniteUnlessTheRealAmountIsShown() {
        LabelFont font = new LabelFont();
        // Drawn with the key up: of these four labels, "1T" and "1.2E" come out as the infinity
        // sign, while "64" and "3M" stay as they are.
        for (String label : List.of("64", "3M", "1T", "1.2E")) StackSizeRenderer.renderSizeLabel(new Matrix4f(), font, 16, 16, label, false);
        input("key 341 down");
        tick(2);
        // Drawn with the key held, so the same "1T" label is shown unchanged.
        StackSizeRenderer.renderSizeLabel(new Matrix4f(), font, 16, 16, "1T", false);
        input("key 341 up");
        tick(2);

        // Four labels with the key up, then one held: 64, 3M, ∞, ∞, then 1T.
        assertEquals(List.of("64", "3M", "\u221e", "\u221e", "1T"), font.drawn);
    }

    @Test
    void holdingStripNbtStoresThatPlayersItemsBare() {
        MEStorage inv = Ae2Rig.networkWithCell(serverLevel(), AT);
        CompoundTag note = new CompoundTag();
        note.m_128359_("note", "kept");
        // A diamond key carrying a tag, so bare and tagged copies count as separate keys.
        AEItemKey named = AEItemKey.of(Items.f_42415_, note);
        input("key 90 down");
        tick(2);
        // With strip mode held, this player's 3 are stored under the bare diamond key.
        inv.insert(named, 3, Actionable.MODULATE, IActionSource.ofPlayer(me()));
        input("key 90 up");
        tick(2);
        // After release, the 1 keeps its tag, giving two separate entries below.
        inv.insert(named, 1, Actionable.MODULATE, IActionSource.ofPlayer(me()));
        // Read by the id of the cell as the drive now holds it; the insert gave it that id.
        var stored = InfiniteCellSavedData.get(mc.m_91092_()).peekCellStorage(IInfiniteCell.getCellId(Ae2Rig.cell(serverLevel(), AT, 0)));
        assertEquals(3L, stored.getLong(AEItemKey.of(Items.f_42415_, null)));
        assertEquals(1L, stored.getLong(named));
    }

    @Test
    void middleClickOnABlockPullsItFromTheNetworkAndTellsThePlayer() {
        // 64 of the item are stored, and the source is empty, so no player mode applies.
        Ae2Rig.networkWithCell(serverLevel(), AT).insert(AEItemKey.of(Items.f_41905_, null), 64, Actionable.MODULATE, IActionSource.empty());
        backpackWithBound(new ItemStack(SophisticatedBackpacksCompat.AE2_SELECT_UPGRADE.get()));
        BlockPos below = me().m_20183_().m_7495_();
        // A block is placed under the player, who is then turned toward it with hotbar slot 5
        // selected; the picked stack is expected in that slot.
        serverLevel().m_46597_(below, Blocks.f_50069_.m_49966_());
        me().m_7678_(me().m_20185_(), me().m_20186_(), me().m_20189_(), 0, 90);
        me().m_150109_().f_35977_ = 5;
        // Lets the block, rotation and selected slot reach the client before the click.
        tick(2);
        int from = console.size();
        input("key key.mouse.middle");
        tick(3);
        assertEquals(64, me().m_150109_().m_8020_(5).m_41613_());
        assertEquals(Items.f_41905_, me().m_150109_().m_8020_(5).m_41720_());
        // Expected text is built from the item's display name, so it matches whatever the language
        // resolves.
        assertTrue(since(from).contains("[actionbar] Took " + new ItemStack(Items.f_41905_).m_41786_().getString() + " from the ME network"), since(from)::toString);
    }

    /** P037-J9: a bounty cashed in at the board with iron from the network is named to the player. */
    @Test
    void aBountyCashedInAtTheBoardIsNamed() {
        // 10 of the item, exactly the objective amount of the bounty given below.
        Ae2Rig.networkWithCell(serverLevel(), AT).insert(AEItemKey.of(Items.f_42416_, null), 10, Actionable.MODULATE, IActionSource.empty());
        backpackWithBound(new ItemStack(BountifulBackpackCompat.AE2_BOUNTY_UPGRADE.get()));
        BlockPos board = me().m_20183_().m_7495_();
        serverLevel().m_46597_(board, Ae2Rig.block("bountiful:bountyboard").m_49966_());
        // One bounty whose objective is 10 iron ingots and whose reward is 2 diamonds.
        input("give Picker bountiful:bounty{bounty_data:{objectives:[{type:\"item\",content:\"minecraft:iron_ingot\",amount:10}],"
                + "rewards:[{type:\"item\",content:\"minecraft:diamond\",amount:2}]}}");
        ClientInput.lookAt(mc, Vec3.m_82512_(board));
        int from = console.size();
        ClientInput.input(mc, "key key.keyboard.1", "key key.mouse.right"); // the bounty went into the free first slot
        tick(2);
        // The message names the bounty item itself, not the objective or the reward.
        assertTrue(since(from).contains("[actionbar] Bounty cashed in: " + new ItemStack(Ae2Rig.item("bountiful:bounty")).m_41786_().getString()),
                since(from)::toString);
    }

    @Test
    void middleClickOnAnInventorySlotPicksThatItemAndReportsAMiss() {
        MEStorage net = Ae2Rig.networkWithCell(serverLevel(), AT);
        backpackWithBound(new ItemStack(SophisticatedBackpacksCompat.AE2_SELECT_UPGRADE.get()));
        // One iron in slot 9 while the network holds none, so the first pick misses.
        me().m_150109_().m_6836_(9, new ItemStack(Items.f_42416_, 1));
        tick(1);
        input("key key.keyboard.e");
        tick(1);
        // A non-null screen shows the inventory opened.
        assertNotNull(mc.f_91080_);
        var menu = mc.f_91074_.f_36095_;
        Slot ironSlot = menu.f_38839_.stream().filter(s -> s.m_7993_().m_41720_() == Items.f_42416_).findFirst().orElseThrow();
        // Top-left corner of a 176 by 166 screen centred in the window; slot coordinates are
        // relative to it.
        int left = (mc.m_91268_().m_85445_() - 176) / 2, top = (mc.m_91268_().m_85446_() - 166) / 2;
        // Adds 8 to each coordinate to aim at the middle of the 16-pixel slot.
        input("mouse " + (left + ironSlot.f_40220_ + 8) + " " + (top + ironSlot.f_40221_ + 8));
        int from = console.size();
        input("key key.mouse.middle");
        tick(3);
        // With no iron stored, the pick reports a miss by the item's display name.
        assertTrue(since(from).contains("[actionbar] The ME network holds no " + new ItemStack(Items.f_42416_).m_41786_().getString()), since(from)::toString);

        // Only 10 are stored, yet the pick below fills a whole stack of 64, because a player not
        // in real mode gets the full request from the infinite cell.
        net.insert(AEItemKey.of(Items.f_42416_, null), 10, Actionable.MODULATE, IActionSource.empty());
        input("key key.mouse.middle");
        tick(3);
        assertEquals(64, me().m_150109_().m_8020_(10).m_41613_(), "in a screen a stack goes to the first free main slot");
    }

    @Test
    void cellTooltipsFollowTheServersSnapshotsAndSurviveALoginAgain() {
        MEStorage inv = Ae2Rig.networkWithCell(serverLevel(), AT);
        // 9 diamonds and 9 iron: 2 types and 18 items in all.
        inv.insert(AEItemKey.of(Items.f_42415_, null), 9, Actionable.MODULATE, IActionSource.ofPlayer(me()));
        inv.insert(AEItemKey.of(Items.f_42416_, null), 9, Actionable.MODULATE, IActionSource.ofPlayer(me()));
        ItemStack cell = Ae2Rig.cell(serverLevel(), AT, 0);
        UUID id = IInfiniteCell.getCellId(cell);
        // One tick is enough for the change to reach the client's cache.
        tick(1);
        assertNotNull(InfiniteCellTooltipCache.get(id), "the change is broadcast to the client");
        // A fresh stack carrying only the id, so the tooltip can get its numbers only from the
        // cache.
        ItemStack shown = new ItemStack(cell.m_41720_());
        IInfiniteCell.setCellId(shown, id);
        Language before = Language.m_128107_();
        // Swaps in a language that gives a fixed "%s bytes used" pattern so the line can be
        // matched exactly; every other key falls through to the previous language.
        Language.m_128114_(new Language() {
            @Override
            public String m_6834_(String key) {
                return key.equals("gui.ae2.BytesUsed") ? "%s bytes used" : before.m_6834_(key);
            }

            @Override
            public boolean m_6722_(String key) {
                return key.equals("gui.ae2.BytesUsed") || before.m_6722_(key);
            }
        });
        List<String> lines;
        try {
            lines = shown.m_41651_(mc.f_91074_, TooltipFlag.f_256752_).stream().map(Component::getString).toList();
        } finally {
            // Restored in finally, so a failing tooltip call still leaves the previous language in
            // place.
            Language.m_128114_(before);
        }
        assertTrue(lines.contains("UUID: " + id), lines::toString);
        // 2 types × 8 = 16, plus 18 items / 8 = 2.25 rounded up to 3, gives 19.
        assertTrue(lines.contains("19 / ∞ bytes used"), "2 types * 8 + 18 items / 8 rounded up: " + lines);
        assertEquals(Component.m_237115_("item.ae2_additions.infinite_storage_cell").m_6270_(Style.f_131099_.m_178520_(0xFF5555).m_131155_(false)),
                cell.m_41786_(), "the name is styled creative red");

        mc.stop();
        // Stopping the client counts as logging out and must clear the cache.
        assertNull(InfiniteCellTooltipCache.get(id), "logging out empties the cache");
        mc = Main.start(dir, "Picker", console::add);
        tick(1);
        // After login, one tick brings the snapshot back with its 18 items.
        assertEquals(18L, InfiniteCellTooltipCache.get(id).storedItemCount(), "logging in sends every cell again");
    }
}
