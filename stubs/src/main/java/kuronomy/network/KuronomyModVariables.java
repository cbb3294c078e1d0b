// Stand-in for Kuro's Economy's KuronomyModVariables: every player gets a saved capability with their balance and
// suspension flag (syncing to the client sends nothing here).
package kuronomy.network;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class KuronomyModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    /**
     * Only capability attachment is handled in this stub. Nothing copies the variables to a
     * player's new entity on respawn, so the player starts again at a balance of 0, unlike the
     * real mod, which copies them over.
     */
    @SubscribeEvent
    public static void onAttachCapabilities(AttachCapabilitiesEvent<Entity> event) {
        if (event.getObject() instanceof Player) event.addCapability(new ResourceLocation("kuronomy", "player_variables"), new Provider());
    }

    public static class PlayerVariables {
        public double bal = 0;
        public boolean sus = false;

        public void syncPlayerVariables(Entity entity) {
        }

        public CompoundTag writeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128347_("bal", bal);
            tag.m_128379_("sus", sus);
            return tag;
        }

        public void readNBT(CompoundTag tag) {
            bal = tag.m_128459_("bal");
            sus = tag.m_128471_("sus");
        }
    }

    private static class Provider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
        private final PlayerVariables vars = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> vars);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            return PLAYER_VARIABLES_CAPABILITY.orEmpty(cap, instance);
        }

        @Override
        public CompoundTag serializeNBT() {
            return vars.writeNBT();
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            vars.readNBT(tag);
        }
    }
}
