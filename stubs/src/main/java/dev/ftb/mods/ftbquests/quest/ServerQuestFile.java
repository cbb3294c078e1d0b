// Stand-in for FTB Quests' ServerQuestFile: the server's quest book (none unless one is set as INSTANCE).
package dev.ftb.mods.ftbquests.quest;

public class ServerQuestFile extends BaseQuestFile {
    public static ServerQuestFile INSTANCE;

    @Override
    public boolean isServerSide() {
        return true;
    }
}
