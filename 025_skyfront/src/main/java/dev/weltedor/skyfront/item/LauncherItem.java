/*
 * Spawns a launcher entity where the item is used on a block, facing the player's yaw, and takes
 * one item unless the player's f_35937_ flag is set. The client returns SUCCESS and leaves
 * spawning to the server.
 */
package dev.weltedor.skyfront.item;

import dev.weltedor.skyfront.client.ItemRenderers;
import dev.weltedor.skyfront.entity.LauncherEntity;
import dev.weltedor.skyfront.entity.ModEntities;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Предмет пусковой установки — ставится в точку клика на верхней грани
 * или в центр соседнего блока.
 */
public class LauncherItem extends Item {

    public LauncherItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return ItemRenderers.forItem(LauncherItem.this);
            }
        });
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }

        // A click on a top face uses the exact hit point. Any other face puts the launcher at the
        // centre of the neighbouring block on that side.
        Vec3 at = context.m_43719_() == Direction.UP
                ? context.m_43720_()
                : Vec3.m_82539_(context.m_8083_().m_121945_(context.m_43719_()));

        LauncherEntity launcher = ModEntities.LAUNCHER.get().m_20615_(level);

        if (launcher == null) return InteractionResult.FAIL;

        Player player = context.m_43723_();
        // With no player the launcher faces yaw 0.
        float yaw = player != null ? player.m_146908_() : 0F;

        launcher.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0F);

        level.m_7967_(launcher);

        // A use without a player always consumes one item.
        if (player == null || !player.m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }

        return InteractionResult.CONSUME;
    }
}
