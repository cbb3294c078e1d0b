// Stand-in for FTB Quests' CommandReward: runs a command (with {p} as the player's name) as the player, at
// permission level 2.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import net.minecraft.server.level.ServerPlayer;

public class CommandReward extends Reward {
    private final String command;

    public CommandReward(Quest quest, long id, String rawTitle, String command) {
        super(quest, id, rawTitle);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        String cmd = command.replace("{p}", player.m_6302_());
        player.m_20194_().m_129892_().m_230957_(player.m_20203_().m_81325_(2), cmd);
    }
}
