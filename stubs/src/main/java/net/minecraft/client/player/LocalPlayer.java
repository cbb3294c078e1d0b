// Stand-in for Minecraft's LocalPlayer: the client's own player. Each client tick it mirrors its server player
// (position, rotation, health, hurt time, abilities, inventory and the open menu's slots) and reads its movement input
// from the keys; the sneak key held makes it and its server player crouch, and a turn of its own (the mouse) turns
// its server player. The entity's own tick logic does not run on this side.
// Closing a container closes it on the server player too; client messages are printed to the console.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ForgeEventFactory;

public class LocalPlayer extends AbstractClientPlayer {
    /** connection */
    public final ClientPacketListener f_108617_;
    /** minecraft */
    protected final Minecraft f_108619_;
    /** input */
    public Input f_108618_;
    /** the rotation the server player was last known to have (yRotLast, xRotLast) */
    private float sentYRot;
    private float sentXRot;
    /** yBob, xBob, yBobO, xBobO: hand sway, not advanced */
    public float f_108585_;
    public float f_108586_;
    public float f_108587_;
    public float f_108588_;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
        this.f_108617_ = connection;
        this.f_108618_ = new KeyboardInput(minecraft.f_91066_);
    }

    /** One client tick (with Forge's PlayerTickEvent around it): mirror the server player, then read the movement
     * input. */
    public void clientTick() {
        ForgeEventFactory.onPlayerPreTick(this);
        ServerPlayer sp = f_108619_.serverPlayer();
        if (sp != null) {
            float yRot = m_146908_(), xRot = m_146909_();
            if (yRot != sentYRot || xRot != sentXRot) f_108619_.m_91092_().executeBlocking(() -> {
                sp.m_146922_(yRot);
                sp.m_146926_(xRot);
                return null;
            });
            m_20234_(sp.m_19879_());
            m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
            m_21153_(sp.m_21223_());
            f_20916_ = sp.f_20916_;
            Abilities abilities = m_150110_(), serverAbilities = sp.m_150110_();
            abilities.f_35934_ = serverAbilities.f_35934_;
            abilities.f_35935_ = serverAbilities.f_35935_;
            abilities.f_35936_ = serverAbilities.f_35936_;
            abilities.f_35937_ = serverAbilities.f_35937_;
            abilities.f_35938_ = serverAbilities.f_35938_;
            Inventory mine = m_150109_(), theirs = sp.m_150109_();
            for (int i = 0; i < mine.m_6643_(); i++) mine.m_6836_(i, theirs.m_8020_(i).m_41777_());
            mine.f_35977_ = theirs.f_35977_;
            mirrorMenu();
            sentYRot = sp.m_146908_();
            sentXRot = sp.m_146909_();
        }
        f_19797_++;
        f_108618_.m_214106_(m_6144_(), 0.3F);
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        boolean sneaking = f_108618_.f_108573_;
        if (sneaking != m_6144_()) {
            m_20260_(sneaking);
            if (sp != null) f_108619_.m_91092_().executeBlocking(() -> {
                sp.m_20260_(sneaking);
                return null;
            });
        }
        ForgeEventFactory.onPlayerPostTick(this);
    }

    /** Copies the server player's open menu (slots and carried stack) into this player's menu of the same id. */
    public void mirrorMenu() {
        ServerPlayer sp = f_108619_.serverPlayer();
        if (sp == null) return;
        AbstractContainerMenu server = sp.f_36096_, client = f_36096_;
        if (server.f_38840_ != client.f_38840_) return;
        int n = Math.min(server.f_38839_.size(), client.f_38839_.size());
        for (int i = 0; i < n; i++) client.m_38853_(i).m_5852_(server.m_38853_(i).m_7993_().m_41777_());
        client.m_142503_(server.m_142621_().m_41777_());
    }

    /** closeContainer(): on the server player too (its inventory menu as well, which gives back the carried item),
     * then on this side (which closes the screen). */
    @Override
    public void m_6915_() {
        ServerPlayer sp = f_108619_.serverPlayer();
        if (sp != null && sp.f_36096_.f_38840_ == f_36096_.f_38840_) {
            f_108619_.m_91092_().executeBlocking(() -> {
                sp.m_6915_();
                return null;
            });
        }
        super.m_6915_();
        f_108619_.m_91152_(null);
    }

    /** respawn(): asks the server to respawn this dead player (the client command PERFORM_RESPAWN) */
    public void m_7583_() {
        ServerPlayer sp = f_108619_.serverPlayer();
        if (sp != null) f_108619_.m_91092_().executeBlocking(() -> {
            sp.f_8906_.respawn();
            return null;
        });
    }

    /** isSpectator(): as the game mode says */
    @Override
    public boolean m_5833_() {
        return f_108619_.f_91072_ != null && f_108619_.f_91072_.m_105295_() == GameType.SPECTATOR;
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        f_108619_.printToConsole((actionBar ? "[actionbar] " : "[chat] ") + message.getString());
    }

    @Override
    public void m_213846_(Component message) {
        m_5661_(message, false);
    }
}
