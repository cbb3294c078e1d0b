/*
 * Client-side Forge hooks for responder tablets. The end-of-tick handler closes an open
 * ResponderTabletScreen once the player fails the m_6084_, authorization or tablet-held checks.
 * With no screen open and auto-open enabled, it instead takes the queued incoming dispatch and
 * opens it on the tablet. renderAlert draws a corner card for that same queued dispatch without
 * removing it from the queue. distance and fit format the card's lines.
 */
package com.syvatro.newphone.client.tablet;

import com.syvatro.newphone.ResponderTabletItem;
import com.syvatro.newphone.client.emergency.EmergencyClientData;
import com.syvatro.newphone.emergency.EmergencyCategory;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.network.EmergencyStateData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class EmergencyClientEvents {
    private EmergencyClientEvents() {
    }

    public static final class ModBus {
        private ModBus() {
        }
    }

    @Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            // Only the END phase passes, so the work runs once per client tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            Minecraft minecraft = Minecraft.m_91087_();
            if (minecraft == null || minecraft.f_91074_ == null) {
                return;
            }
            // While a tablet is open, the handler only decides whether to close it and never opens
            // another dispatch.
            if (minecraft.f_91080_ instanceof ResponderTabletScreen tablet) {
                if (!minecraft.f_91074_.m_6084_()
                        || !EmergencyClientData.isAuthorized(tablet.service)
                        || !ResponderTabletItem.hasTablet(minecraft.f_91074_, tablet.service)) {
                    minecraft.m_91152_(null);
                }
                return;
            }
            // Auto-open waits until no screen is open and TabletNavigationState is not active.
            if (minecraft.f_91080_ != null || TabletNavigationState.active() || !TabletSettingsStore.autoOpenIncoming()) {
                return;
            }
            // The dispatch is peeked first and polled only after all checks pass. A blocked
            // dispatch therefore stays queued for later ticks and for renderAlert, for example
            // when that service already has an active assignment or no tablet is held.
            EmergencyClientData.IncomingDispatch incoming = EmergencyClientData.peekIncoming();
            if (incoming != null
                    && EmergencyClientData.activeAssignment(incoming.service()) == null
                    && EmergencyClientData.isAuthorized(incoming.service())
                    && ResponderTabletItem.hasTablet(minecraft.f_91074_, incoming.service())) {
                EmergencyClientData.pollIncoming();
                ResponderTabletScreen.openIncoming(incoming.service(), incoming.dispatchId());
            }
        }
    }

    static void renderAlert(GuiGraphics graphics, int screenWidth) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!TabletSettingsStore.incomingPopup()
                || minecraft == null
                || minecraft.f_91074_ == null
                || minecraft.f_91080_ instanceof ResponderTabletScreen) {
            return;
        }
        EmergencyClientData.IncomingDispatch incoming = EmergencyClientData.peekIncoming();
        if (incoming == null || EmergencyClientData.activeAssignment(incoming.service()) != null) {
            return;
        }
        EmergencyStateData.DispatchEntry entry = EmergencyClientData.find(incoming.service(), incoming.dispatchId());
        if (entry == null) {
            return;
        }
        // Width is screenWidth - 24 clamped to 180..236, with the right edge 12 px in from the
        // screen edge. For example, a screenWidth of 400 gives width 236, left 152 and right 388.
        int width = Math.min(236, Math.max(180, screenWidth - 24));
        int left = screenWidth - width - 12;
        int top = 12;
        int right = screenWidth - 12;
        int accent = incoming.service() == EmergencyService.POLICE ? -12808741 : -2076066;
        // The card is 83 px tall, with a 4 px accent strip on the left and a 1 px top line; the
        // text rows sit 9, 27, 45 and 64 px below its top.
        graphics.m_280509_(left, top, right, top + 83, -300935651);
        graphics.m_280509_(left, top, left + 4, top + 83, accent);
        graphics.m_280509_(left + 4, top, right, top + 1, 1157627903);
        EmergencyCategory category = EmergencyClientData.category(entry);
        // Falls back to the raw categoryId when the category lookup returns null.
        String categoryName = category == null ? entry.categoryId : Component.m_237115_(category.translationKey()).getString();
        String heading = Component.m_237115_(incoming.service() == EmergencyService.POLICE
                ? "emergency.newphone.tablet.new_police_emergency"
                : "emergency.newphone.tablet.new_medical_emergency").getString();
        graphics.m_280056_(minecraft.f_91062_, EmergencyClientEvents.fit(minecraft, heading, width - 24), left + 13, top + 9, -1380107, false);
        graphics.m_280056_(minecraft.f_91062_, EmergencyClientEvents.fit(minecraft, categoryName, width - 24), left + 13, top + 27, -1, false);
        graphics.m_280056_(minecraft.f_91062_, EmergencyClientEvents.fit(minecraft, EmergencyClientEvents.distance(entry), width - 24), left + 13, top + 45, -4602674, false);
        graphics.m_280056_(minecraft.f_91062_, EmergencyClientEvents.fit(minecraft, Component.m_237115_("emergency.newphone.tablet.open_prompt").getString(), width - 24), left + 13, top + 64, accent, false);
    }

    private static String distance(EmergencyStateData.DispatchEntry entry) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) {
            return Component.m_237115_("emergency.newphone.locating").getString();
        }
        String dimension = minecraft.f_91074_.m_9236_().m_46472_().m_135782_().toString();
        if (!dimension.equals(entry.dimension)) {
            return Component.m_237115_("emergency.newphone.different_dimension").getString();
        }
        double dx = minecraft.f_91074_.m_20185_() - entry.x;
        double dy = minecraft.f_91074_.m_20186_() - entry.y;
        double dz = minecraft.f_91074_.m_20189_() - entry.z;
        long blocks = Math.round(Math.sqrt(dx * dx + dy * dy + dz * dz));
        return Component.m_237110_("emergency.newphone.blocks_away", new Object[]{blocks}).getString();
    }

    /**
     * Text wider than the width is cut to width - 8 pixels before "..." is appended; text that
     * fits is returned unchanged.
     */
    private static String fit(Minecraft minecraft, String value, int width) {
        return minecraft.f_91062_.m_92895_(value) <= width ? value : minecraft.f_91062_.m_92834_(value, width - 8) + "...";
    }
}
