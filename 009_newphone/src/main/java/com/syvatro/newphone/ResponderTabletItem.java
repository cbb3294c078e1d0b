/*
 * An item bound to one EmergencyService. On use, its client branch asks EmergencyClientData to
 * sync, checks the player's authorization for that service, and then either opens
 * ResponderTabletScreen or shows a refusal message. The server branch takes no action on use.
 * hasTablet is a static inventory scan for a tablet of a given service.
 */
package com.syvatro.newphone;

import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.client.tablet.ResponderTabletScreen;
import com.syvatro.newphone.emergency.EmergencyService;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** Opens the emergency console for police or EMS staff when authorized. */
public final class ResponderTabletItem extends Item {
    private final EmergencyService service;

    public ResponderTabletItem(EmergencyService service, Item.Properties properties) {
        super(properties);
        this.service = service;
    }

    public EmergencyService service() {
        return service;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.m_21120_(usedHand);
        // All the work is wrapped in DistExecutor for Dist.CLIENT, which keeps the client-only
        // screen and data classes out of a dedicated server.
        if (level.m_5776_()) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                EmergencyClientData.requestSync();
                // The check reads EmergencyClientData for this tablet's service only; an
                // unauthorized player gets a message and the screen stays closed.
                if (!EmergencyClientData.isAuthorized(service)) {
                    player.m_5661_(Component.m_237115_("emergency.newphone.tablet.unauthorized"), true);
                    return;
                }
                ResponderTabletScreen.open(service);
            });
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.newphone.responder_tablet.tooltip").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_(service.translationKey()).m_130940_(ChatFormatting.DARK_GRAY));
    }

    /**
     * Scans every inventory slot up to the m_6643_() count and matches on the tablet's own
     * service, so a police tablet never satisfies an EMS check. A null player or service returns
     * false.
     */
    public static boolean hasTablet(Player player, EmergencyService service) {
        if (player == null || service == null) {
            return false;
        }
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_41720_() instanceof ResponderTabletItem tablet && tablet.service == service) {
                return true;
            }
        }
        return false;
    }
}
