package com.mirelix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.mirelix.merchant.MireLixMenu;
import host.ClientInput;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The trader through the client start. */
class MireLixClientTest {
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

    /** P008-J2: the use key on a tagged trader the player looks at opens its merchant menu with the offers kept in the
     * entity's data. */
    @Test
    void theUseKeyOnATraderOpensItsOffers() throws Exception {
        ServerPlayer me = mc.serverPlayer();
        ServerLevel level = me.m_284548_();
        Cow cow = new Cow(EntityType.f_20557_, level);
        cow.m_7678_(me.m_20185_(), me.m_20186_(), me.m_20189_() + 2, 0, 0);
        cow.m_20049_("trader");
        CompoundTag root = new CompoundTag();
        root.m_128365_("Offers", TagParser.m_129359_("{Recipes:[{buy:{id:\"minecraft:emerald\",Count:1b},buyB:{id:\"minecraft:air\","
                + "Count:0b},sell:{id:\"minecraft:diamond\",Count:1b},uses:0,maxUses:9,rewardExp:0b,xp:0}]}"));
        cow.getPersistentData().m_128365_("MireLix", root);
        level.m_7967_(cow);
        mc.tick();
        ClientInput.lookAt(mc, cow.m_20191_().m_82399_());
        ClientInput.input(mc, "key key.mouse.right");

        MireLixMenu menu = assertInstanceOf(MireLixMenu.class, me.f_36096_);
        assertEquals(1, menu.m_40075_().size());
        assertEquals(Items.f_42415_, menu.m_40075_().get(0).m_45370_().m_41720_());
        me.m_6915_();
        cow.m_146870_();
    }
}
