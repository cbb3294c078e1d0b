// Stand-in for Minecraft's Player: a living entity that belongs to a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;

    protected Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.uuid = profile.getId();
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
    }

    /** getGameProfile() */
    public GameProfile m_36316_() {
        return gameProfile;
    }

    @Override
    public String m_6302_() {
        return gameProfile.getName();
    }

    /** displayClientMessage(Component, boolean) */
    public void m_5661_(Component message, boolean actionBar) {
    }
}
