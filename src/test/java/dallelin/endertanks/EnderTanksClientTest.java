/*
 * Starts one client for the whole class and checks the ender bucket's client side. The tests cover
 * name keys by ownership, tooltip lines, tint layers taken from the tank code, and the model's
 * type property. They also check that mode changes made by key or by shift-scroll reach the
 * server's copy of the held stack. The client and its collected output lines are static and shared
 * by every test, so a test reads only the lines added after the size it recorded.
 */
package dallelin.endertanks;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import dallelin.endertanks.common.misc.StackHelper;
import dallelin.endertanks.common.misc.TankInfoHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.color.item.ItemColors;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.fml.ModLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EnderTanksClientTest {
    /**
     * Grows across all tests, so tests compare only the slice from their own starting size.
     */
    private static final List<String> lines = new ArrayList<>();
    /**
     * Set once in start and stopped in stop; every test uses the same client and world.
     */
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static Item bucket() {
        return Roster.Items.ENDER_BUCKET.get();
    }

    @Test
    void theBucketShowsItsLinkInNameTooltipColoursAndModelType() {
        // The local player's own id serves as owner, so the personal bucket belongs to this player
        // and its tooltip shows the name Player.
        String playerId = mc.f_91074_.m_20148_().toString();
        // The owner string picks the kind: a player id makes it private, a leading # makes it a
        // team bucket, and null makes it public.
        ItemStack personal = StackHelper.create(bucket(), "1A3", playerId);
        ItemStack team = StackHelper.create(bucket(), "222", "#red");
        ItemStack open = StackHelper.create(bucket(), "FFF", null);

        assertEquals("item.endertanks.bucket.private", bucket().m_5671_(personal));
        assertEquals("item.endertanks.bucket.team", bucket().m_5671_(team));
        assertEquals("item.endertanks.bucket.public", bucket().m_5671_(open));

        List<Component> tooltip = new ArrayList<>();
        bucket().m_7373_(personal, mc.f_91073_, tooltip, TooltipFlag.f_256752_);
        // The code line starts with a space, and the last line is the hint for changing mode.
        assertEquals(List.of(" Tank code 1A3", "Owner: Player", "Mode: normal (sneak to place)", "Change mode"), tooltip.stream().map(Component::getString).toList());
        // The owner line is a translatable component with the name as argument, not plain text.
        assertEquals(Component.m_237110_("info.endertanks.tank.owner", "Player"), tooltip.get(1));
        List<Component> openTooltip = new ArrayList<>();
        bucket().m_7373_(open, mc.f_91073_, openTooltip, TooltipFlag.f_256752_);
        // A public bucket has no owner, so its tooltip lacks the owner line: 3 lines instead of 4.
        assertEquals(3, openTooltip.size());

        // the colour registration event the client start posts, posted again to read what the mod registers
        ItemColors colors = new ItemColors();
        ModLoader.postEvent(new RegisterColorHandlersEvent.Item(colors, new BlockColors()));
        // Layers 1 to 3 take the three code digits as indexes into colorValues. For "1A3" that
        // gives 1, 10 (A) and 3; layers 0 and 4 stay white.
        assertEquals(Values.colorValues[1], colors.m_92676_(personal, 1));
        assertEquals(Values.colorValues[10], colors.m_92676_(personal, 2));
        assertEquals(Values.colorValues[3], colors.m_92676_(personal, 3));
        assertEquals(0xFFFFFF, colors.m_92676_(personal, 0));
        assertEquals(0xFFFFFF, colors.m_92676_(personal, 4));

        // The model property encodes ownership: 0 for public, 1 for personal, 2 for team.
        ItemPropertyFunction type = ItemProperties.m_117829_(bucket(), new ResourceLocation("endertanks", "type"));
        assertEquals(0F, type.m_141951_(open, mc.f_91073_, null, 0));
        assertEquals(1F, type.m_141951_(personal, mc.f_91073_, null, 0));
        assertEquals(2F, type.m_141951_(team, mc.f_91073_, null, 0));
    }

    /**
     * Each line is followed by two ticks so that the server-side stack read by heldMode already
     * reflects the input.
     */
    private static void input(String line) {
        Main.handleInputLine(mc, line);
        mc.tick();
        mc.tick();
    }

    private static String heldMode() {
        // Reads the mode from the server player's stack, so a change seen here has reached the
        // server.
        return mc.serverPlayer().m_21205_().m_41784_().m_128461_("mode");
    }

    @Test
    void theModeKeyAndShiftScrollChangeTheHeldBucketsModeOnTheServer() {
        // A public bucket with no tag mode starts in normal.
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, StackHelper.create(bucket(), "000", null));
        mc.tick();
        // Only messages from here on are compared below.
        int from = lines.size();

        // The mode key alone steps forward from normal to invert.
        input("key key.keyboard.m");
        assertEquals("invert", heldMode());
        // Scrolling without sneak changes nothing and sends no message.
        input("scroll 1");
        assertEquals("invert", heldMode());
        input("key key.keyboard.left.shift down");
        // With shift held, scroll 1 steps backward: invert goes back to normal, and scroll -1
        // below goes forward again.
        input("scroll 1");
        assertEquals("normal", heldMode());
        input("scroll -1");
        input("key key.keyboard.left.shift up");
        assertEquals("invert", heldMode());
        // One message per real change: three changes, while the plain scroll added none.
        assertEquals(List.of("[to Player] Mode: inverted (sneak to pick up)", "[to Player] Mode: normal (sneak to place)",
                "[to Player] Mode: inverted (sneak to pick up)"), lines.subList(from, lines.size()));

        // With a non-bucket item in hand, the mode key must do nothing.
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42446_));
        mc.tick();
        input("key key.keyboard.m");
        // Still three messages, so no message was sent for the other item.
        assertEquals(3, lines.size() - from);
    }

    @Test
    void ownersAreShownAsTeamOrPlayerAndPublicTanksHaveNone() {
        // A leading # marks a team, shown without the #; any other non-empty owner is a player
        // name.
        assertEquals(Component.m_237110_("info.endertanks.tank.team", "red"), TankInfoHelper.formatTankOwner("#red"));
        assertEquals(Component.m_237110_("info.endertanks.tank.owner", "Alex"), TankInfoHelper.formatTankOwner("Alex"));
        // An empty owner means a public tank, which has no owner line at all.
        assertEquals(null, TankInfoHelper.formatTankOwner(""));
        // An id that matches no known player comes back unchanged as the name.
        assertEquals("0a1b2c3d-0000-0000-0000-000000000000", StackHelper.getOwnerName(StackHelper.create(bucket(), "000", "0a1b2c3d-0000-0000-0000-000000000000")));
    }
}
