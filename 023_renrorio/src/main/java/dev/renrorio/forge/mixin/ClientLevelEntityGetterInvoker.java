/*
 * Exposes ClientLevel's getEntities through a generated method, so code can cast a ClientLevel to
 * this interface and call it directly.
 */
package dev.renrorio.forge.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Mixin invoker for {@link ClientLevel}'s {@code getEntities()}.
 */
@Mixin(ClientLevel.class)
public interface ClientLevelEntityGetterInvoker {

    @Invoker("getEntities")
    LevelEntityGetter<Entity> renrorio$entityGetter();
}
