package net.mcreator.superchat;

import net.mcreator.superchat.command.BanManager;
import net.mcreator.superchat.command.ChatLogger;
import net.mcreator.superchat.command.MuteManager;
import net.mcreator.superchat.command.TabListHandler;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;

// The mod entry: its subscribers register themselves; the stored bans, mutes and the chat log are opened when
// the server starts, a player whose temp ban has not run out is turned away at login, and the tab teams are
// removed when the server stops.
@Mod("superchat")
public class SuperchatMod {
	public static final String MODID = "superchat";

	public SuperchatMod() {
		MinecraftForge.EVENT_BUS.addListener((ServerStartingEvent event) -> {
			BanManager.load();
			MuteManager.load();
			ChatLogger.init();
		});
		MinecraftForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
			if (event.getEntity() instanceof ServerPlayer player && BanManager.isBanned(player.m_20148_()))
				player.f_8906_.m_9942_(Component.m_237113_("§cYou are banned for: "
						+ (BanManager.BANNED_PLAYERS.get(player.m_20148_()) - System.currentTimeMillis() + 999) / 1000 + "s"));
		});
		MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> TabListHandler.cleanup());
	}
}
