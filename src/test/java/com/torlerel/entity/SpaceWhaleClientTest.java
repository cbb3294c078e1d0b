package com.torlerel.entity;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.torlerel.init.DSEntities;
import com.torlerel.init.DSItems;
import host.ClientInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The space whale through the client start. */
class SpaceWhaleClientTest {
    private static final List<String> lines = new ArrayList<>();
    private static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        mc = Main.start(Files.createTempDirectory("client"), lines::add);
    }

    @AfterAll
    static void stop() {
        mc.stop();
    }

    private static void useOn(SpaceWhaleEntity whale, ItemStack held) {
        mc.serverPlayer().m_21008_(InteractionHand.MAIN_HAND, held);
        ClientInput.lookAt(mc, whale.m_20191_().m_82399_());
        ClientInput.input(mc, "key key.mouse.right");
    }

    /** P011-J14: the use key on a wild whale with an eternal singularity tames it, with a saddle saddles it, and with an
     * empty hand mounts it: the client sees its player riding the whale's copy. */
    @Test
    void theUseKeyTamesSaddlesAndMountsAWhale() {
        ServerPlayer me = mc.serverPlayer();
        SpaceWhaleEntity whale = DSEntities.SPACE_WHALE.get().m_20615_(me.m_284548_());
        whale.m_7678_(me.m_20185_(), me.m_20186_(), me.m_20189_() + 8, 0, 0);
        me.m_284548_().m_7967_(whale);
        mc.tick();

        useOn(whale, new ItemStack(DeepSpaceEntitiesTest.item("avaritia:eternal_singularity")));
        assertTrue(whale.m_21830_(me));
        useOn(whale, new ItemStack(DSItems.SPACE_WHALE_SADDLE.get()));
        assertTrue(whale.hasSaddle());
        useOn(whale, ItemStack.f_41583_);
        assertSame(whale, me.m_20202_());
        assertSame(mc.f_91073_.m_6815_(whale.m_19879_()), mc.f_91074_.m_20202_());
        me.m_8127_();
        whale.m_146870_();
        mc.tick();
    }
}
