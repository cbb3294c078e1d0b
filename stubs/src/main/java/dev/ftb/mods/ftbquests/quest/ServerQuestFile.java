// Stand-in for FTB Quests' ServerQuestFile: the server's quest book, read at server start from the game folder's
// config/ftbquests/quests/ (the quests of chapters/*.snbt with their item tasks, item, command and choice rewards and
// dependencies; the reward tables of reward_tables/*.snbt), and the teams' progress, kept in world/ftbquests/.
package dev.ftb.mods.ftbquests.quest;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.mojang.logging.LogUtils;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import dev.ftb.mods.ftbquests.quest.loot.WeightedReward;
import dev.ftb.mods.ftbquests.quest.reward.ChoiceReward;
import dev.ftb.mods.ftbquests.quest.reward.CommandReward;
import dev.ftb.mods.ftbquests.quest.reward.ItemReward;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.ItemTask;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.LevelResource;
import org.slf4j.Logger;

public class ServerQuestFile extends BaseQuestFile {
    private static final Logger LOGGER = LogUtils.getLogger();
    public static ServerQuestFile INSTANCE;
    private Path teamFolder;

    @Override
    public boolean isServerSide() {
        return true;
    }

    /** the quest book of the server's game folder, with the progress its world keeps */
    public static ServerQuestFile load(MinecraftServer server) {
        ServerQuestFile file = new ServerQuestFile();
        Path book = server.m_6237_().toPath().resolve("config/ftbquests/quests");
        Map<Long, RewardTable> tables = new HashMap<>();
        for (CompoundTag t : read(book.resolve("reward_tables"))) {
            RewardTable table = new RewardTable();
            for (Tag r : t.m_128437_("rewards", Tag.TAG_COMPOUND))
                table.getWeightedRewards().add(new WeightedReward(reward(null, (CompoundTag) r, tables),
                        ((CompoundTag) r).m_128441_("weight") ? ((CompoundTag) r).m_128457_("weight") : 1F));
            tables.put(id(t.m_128423_("id")), table);
        }
        Map<Long, Quest> quests = new HashMap<>();
        Map<Quest, ListTag> dependencies = new HashMap<>();
        for (CompoundTag chapter : read(book.resolve("chapters"))) {
            for (Tag q : chapter.m_128437_("quests", Tag.TAG_COMPOUND)) {
                CompoundTag qt = (CompoundTag) q;
                Quest quest = new Quest(id(qt.m_128423_("id")), qt.m_128461_("title"), qt.m_128461_("subtitle"), qt.m_128471_("can_repeat"));
                quests.put(quest.id, quest);
                dependencies.put(quest, qt.m_128437_("dependencies", Tag.TAG_STRING));
                for (Tag t : qt.m_128437_("tasks", Tag.TAG_COMPOUND)) {
                    CompoundTag tt = (CompoundTag) t;
                    // Only item tasks are kept. FTB Quests also loads other task types, such as
                    // kill, location and checkmark tasks, and these are skipped here.
                    if (tt.m_128461_("type").equals("item"))
                        file.getAllTasks().add(new ItemTask(quest, id(tt.m_128423_("id")), item(tt), tt.m_128441_("count") ? tt.m_128454_("count") : 1L,
                                !tt.m_128441_("consume_items") || tt.m_128471_("consume_items")));
                }
                for (Tag r : qt.m_128437_("rewards", Tag.TAG_COMPOUND)) reward(quest, (CompoundTag) r, tables);
            }
        }
        dependencies.forEach((quest, ids) -> {
            for (Tag d : ids) if (quests.containsKey(id(d))) quest.getDependencies().add(quests.get(id(d)));
        });
        file.teamFolder = server.m_129843_(LevelResource.f_78182_).resolve("ftbquests");
        for (CompoundTag t : read(file.teamFolder)) file.getAllTeamData().add(TeamData.load(t));
        LOGGER.info("Loaded {} quests with {} item tasks from {}", quests.size(), file.getAllTasks().size(), book);
        return file;
    }

    /** writes each team's progress to world/ftbquests/<team id>.snbt */
    public void saveNow() {
        try {
            Files.createDirectories(teamFolder);
            for (TeamData data : getAllTeamData()) Files.writeString(teamFolder.resolve(data.getTeamId() + ".snbt"), data.save().toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** the compounds of a folder's .snbt files (FTB's SNBT: entries on their own lines need no commas) */
    private static List<CompoundTag> read(Path folder) {
        List<CompoundTag> out = new ArrayList<>();
        if (!Files.isDirectory(folder)) return out;
        try (Stream<Path> files = Files.list(folder)) {
            for (Path p : files.filter(f -> f.toString().endsWith(".snbt")).sorted().toList()) {
                try {
                    out.add(TagParser.m_129359_(commas(Files.readString(p))));
                } catch (Exception e) {
                    LOGGER.error("Can't read {}: {}", p, e.getMessage());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** puts a comma at each line break between two entries, outside strings */
    private static String commas(String text) {
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        char last = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' && (i == 0 || text.charAt(i - 1) != '\\')) quoted = !quoted;
            if (c == '\n' && !quoted && last != 0 && "{[,:".indexOf(last) < 0) {
                int j = i;
                while (j < text.length() && Character.isWhitespace(text.charAt(j))) j++;
                if (j < text.length() && "}],".indexOf(text.charAt(j)) < 0) out.append(last = ',');
            }
            out.append(c);
            if (!Character.isWhitespace(c)) last = c;
        }
        return out.toString();
    }

    /** an id as FTB Quests writes it (16 hex digits), or a number */
    private static long id(Tag tag) {
        return tag instanceof StringTag s ? Long.parseUnsignedLong(s.m_7916_(), 16) : tag instanceof NumericTag n ? n.m_7046_() : 0L;
    }

    /** the item of a task or reward: an item id or an item stack compound */
    private static ItemStack item(CompoundTag tag) {
        return tag.m_128423_("item") instanceof CompoundTag stack ? ItemStack.m_41712_(stack)
                : new ItemStack(BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(tag.m_128461_("item"))));
    }

    private static Reward reward(Quest quest, CompoundTag tag, Map<Long, RewardTable> tables) {
        long id = id(tag.m_128423_("id"));
        String title = tag.m_128461_("title");
        // Any type other than command or choice is read as an item reward here, whereas FTB Quests
        // reads further reward types, such as XP and loot rewards, each in its own way.
        return switch (tag.m_128441_("type") ? tag.m_128461_("type") : "item") {
            case "command" -> new CommandReward(quest, id, title, tag.m_128461_("command"));
            case "choice" -> new ChoiceReward(quest, id, title, tables.getOrDefault(id(tag.m_128423_("table_id")), new RewardTable()));
            default -> {
                ItemStack stack = item(tag);
                yield new ItemReward(quest, id, title, stack, tag.m_128441_("count") ? tag.m_128451_("count") : stack.m_41613_());
            }
        };
    }
}
