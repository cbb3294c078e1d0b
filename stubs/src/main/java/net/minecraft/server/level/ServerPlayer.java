// Stand-in for Minecraft's ServerPlayer: a logged-in player on the server; messages to it are printed as "[to NAME] text".
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.ForgeEventFactory;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public ServerGamePacketListenerImpl f_8906_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private boolean disconnected;
    private Entity camera;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, server.spawnPos(), 0, profile);
        this.f_8924_ = server;
    }

    /** die(DamageSource): a death that LivingDeathEvent lets happen is told to every player (the death message) */
    @Override
    public void m_6667_(DamageSource source) {
        boolean wasDead = dead;
        super.m_6667_(source);
        if (!wasDead && dead) f_8924_.m_6846_().m_240416_(source.m_6157_(this), false);
    }

    /** serverLevel() */
    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public boolean m_20310_(int level) {
        return f_8924_.m_129944_(m_36316_()) >= level;
    }

    @Override
    protected int m_8088_() {
        return f_8924_.m_129944_(m_36316_());
    }

    @Override
    public void m_213846_(Component message) {
        f_8924_.printToConsole("[to " + m_6302_() + "] " + message.getString());
    }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        m_213846_(message);
    }

    /** setGameMode(GameType): the abilities follow the mode */
    public boolean m_143403_(GameType gameType) {
        if (!f_8941_.m_143473_(gameType)) return false;
        net.minecraft.world.entity.player.Abilities a = m_150110_();
        a.f_35937_ = gameType == GameType.CREATIVE;
        a.f_35936_ = a.f_35934_ = gameType == GameType.CREATIVE || gameType == GameType.SPECTATOR;
        a.f_35935_ = gameType == GameType.SPECTATOR || (a.f_35935_ && a.f_35936_);
        a.f_35938_ = gameType != GameType.ADVENTURE && gameType != GameType.SPECTATOR;
        return true;
    }

    /** containerCounter (public through Forge's access transformer) */
    public int f_8940_;

    /** nextContainerCounter() (public through Forge's access transformer) */
    public void m_9217_() {
        f_8940_ = f_8940_ % 100 + 1;
    }

    /** openMenu(MenuProvider): the provider's menu becomes the open one; the player's client opens its screen */
    @Override
    public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        if (provider == null) return java.util.OptionalInt.empty();
        net.minecraftforge.network.NetworkHooks.openScreen(this, provider);
        return f_36096_ == f_36095_ ? java.util.OptionalInt.empty() : java.util.OptionalInt.of(f_8940_);
    }

    /** closeContainer(): the open menu is removed (it hands back what it holds), then the inventory menu is open again */
    @Override
    public void m_6915_() {
        f_36096_.m_6877_(this);
        super.m_6915_();
    }

    /** addAdditionalSaveData(CompoundTag): the player's fields (Player writes them) */
    @Override
    public void m_7380_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7380_(tag);
    }

    /** readAdditionalSaveData(CompoundTag) */
    @Override
    public void m_7378_(net.minecraft.nbt.CompoundTag tag) {
        super.m_7378_(tag);
    }

    /** restoreFrom(ServerPlayer, boolean): the respawned player keeps the old one's game mode (what keepEverything
     * also keeps, for a player leaving the End, is not needed here); then Forge's PlayerEvent.Clone */
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        m_143403_(that.f_8941_.m_9290_());
        ForgeEventFactory.onPlayerClone(this, that, !keepEverything);
    }

    /** getServer() */
    public MinecraftServer m_20194_() {
        return f_8924_;
    }

    /** getCamera(): the entity the player views the world from (itself by default) */
    public Entity m_8954_() {
        return camera == null ? this : camera;
    }

    /** setCamera(Entity) */
    public void m_9213_(Entity entity) {
        camera = entity == null ? this : entity;
    }

    /** sendMerchantOffers(int, MerchantOffers, int, int, boolean, boolean): the offers go to the player's client */
    public void m_7662_(int containerId, MerchantOffers offers, int villagerLevel, int villagerXp, boolean showProgress, boolean canRestock) {
        net.minecraftforge.network.NetworkHooks.merchantOffersOnClient(this, containerId, offers);
    }

    /** playNotifySound(SoundEvent, SoundSource, float, float): sounds are not played here */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    /** tick(): the player's tick, then the open menu sends its changes to its synchronizer (the client's side) */
    @Override
    public void m_8119_() {
        super.m_8119_();
        f_36096_.m_38946_();
    }

    /** setExperienceLevels(int) */
    public void m_9174_(int level) {
        f_36078_ = level;
    }

    /** isCreative() */
    public boolean m_7500_() {
        return f_8941_.m_9295_();
    }

    /** isSpectator() */
    public boolean m_5833_() {
        return f_8941_.m_9290_() == GameType.SPECTATOR;
    }

    /** getLastSectionPos() */
    public SectionPos m_8965_() {
        return SectionPos.m_123199_(m_20183_());
    }

    /** disconnect(): the player's connection has closed */
    public void m_9230_() {
        disconnected = true;
    }

    /** hasDisconnected() */
    public boolean m_9232_() {
        return disconnected;
    }

    /** teleportTo(ServerLevel, double, double, double, float, float) */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (level != from) {
            from.removeEntity(this);
            m_284127_(level);
            level.m_7967_(this);
        }
        m_7678_(x, y, z, yRot, xRot);
        if (level != from) ForgeEventFactory.firePlayerChangedDimensionEvent(this, from.m_46472_(), level.m_46472_());
    }

    /** changeDimension(ServerLevel, ITeleporter) (Forge): the teleporter places the player in the destination level */
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        ServerLevel from = m_284548_();
        return teleporter.placeEntity(this, from, destination, m_146908_(), reposition -> {
            m_8999_(destination, m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
            return this;
        });
    }
}
