package net.mcreator.superchat;

import net.mcreator.superchat.command.BanManager;
import net.mcreator.superchat.command.ChatLogger;
import net.mcreator.superchat.command.MuteManager;
import net.mcreator.superchat.command.TabListHandler;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;

// The mod entry: its subscribers register themselves; the stored bans, mutes and the chat log are opened when
// the server starts and the tab teams are removed when it stops.
@Mod("superchat")
public class SuperchatMod {
	public static final String MODID = "superchat";

	public SuperchatMod() {
		MinecraftForge.EVENT_BUS.addListener((ServerStartingEvent event) -> {
			BanManager.load();
			MuteManager.load();
			ChatLogger.init();
		});
		MinecraftForge.EVENT_BUS.addListener((ServerStoppingEvent event) -> TabListHandler.cleanup());
	}
}
