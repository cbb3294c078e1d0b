// Stand-in for FTB Quests' mod class: loads the quest book into ServerQuestFile.INSTANCE at server start and saves the
// teams' progress when it stops; a player's team gets its TeamData at login; "/ftbquests submit <task id>" stands for
// the quest screen's submit button: the player hands in, from the inventory, what that item task still asks for.
package dev.ftb.mods.ftbquests;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.ItemTask;
import dev.ftb.mods.ftbquests.quest.task.Task;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod("ftbquests")
public class FTBQuests {
    private ServerQuestFile loaded;

    public FTBQuests() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerAboutToStartEvent.class,
                e -> ServerQuestFile.INSTANCE = loaded = ServerQuestFile.load(e.getServer()));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, PlayerEvent.PlayerLoggedInEvent.class,
                e -> ServerQuestFile.INSTANCE.getOrCreateTeamData(e.getEntity()));
        // Only the submit subcommand is registered here, whereas FTB Quests' own /ftbquests
        // command has others, such as reload and editing_mode.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, RegisterCommandsEvent.class,
                e -> e.getDispatcher().register(Commands.m_82127_("ftbquests").then(Commands.m_82127_("submit")
                        .then(Commands.m_82129_("task", StringArgumentType.word()).executes(FTBQuests::submit)))));
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, ServerStoppedEvent.class, e -> {
            loaded.saveNow();
            ServerQuestFile.INSTANCE = null;
        });
    }

    private static int submit(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String id = StringArgumentType.getString(ctx, "task");
        ItemTask task = null;
        for (Task t : ServerQuestFile.INSTANCE.getAllTasks())
            if (t instanceof ItemTask it && String.format("%016X", it.id).equalsIgnoreCase(id)) task = it;
        if (task == null) return fail(ctx, "No item task " + id + " in the quest book");
        TeamData data = ServerQuestFile.INSTANCE.getOrCreateTeamData(player);
        Quest quest = task.getQuest();
        if (!data.areDependenciesComplete(quest)) return fail(ctx, "Quest \"" + quest.getRawTitle() + "\" is locked: its dependencies are not done");
        if (data.getProgress(task) >= task.getMaxProgress()) return fail(ctx, "Task " + id + " is already done");
        String item = String.valueOf(ForgeRegistries.ITEMS.getKey(task.getItemStack().m_41720_()));
        long handedIn = task.submitTask(data, player);
        if (handedIn == 0) return fail(ctx, "No " + item + " to hand in");
        ItemTask done = task;
        ctx.getSource().m_288197_(() -> Component.m_237113_("Handed in " + handedIn + " " + item + " for \"" + quest.getRawTitle()
                + "\" (" + data.getProgress(done) + "/" + done.getMaxProgress() + ")"), false);
        if (data.isCompleted(quest)) ctx.getSource().m_288197_(() -> Component.m_237113_("Quest completed: " + quest.getRawTitle()), false);
        return 1;
    }

    private static int fail(CommandContext<CommandSourceStack> ctx, String message) {
        ctx.getSource().m_81352_(Component.m_237113_(message));
        return 0;
    }
}
