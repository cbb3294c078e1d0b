// Stand-in for Forge's FluidType: a fluid's shared properties; here only the sounds it plays for actions.
package net.minecraftforge.fluids;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraftforge.common.SoundAction;

public class FluidType {
    private final Map<SoundAction, SoundEvent> sounds;

    public FluidType(Properties properties) {
        this.sounds = new HashMap<>(properties.sounds);
    }

    /** The sound for the action, or null when this type has none. */
    public SoundEvent getSound(Player player, BlockGetter getter, BlockPos pos, SoundAction action) {
        return sounds.get(action);
    }

    public static final class Properties {
        private final Map<SoundAction, SoundEvent> sounds = new HashMap<>();

        public static Properties create() {
            return new Properties();
        }

        public Properties sound(SoundAction action, SoundEvent sound) {
            sounds.put(action, sound);
            return this;
        }
    }
}
