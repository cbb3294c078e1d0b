/*
 * Exercises the chat mod end to end against a fresh TestServer per test. Players join through a
 * helper that also credits them, then chat lines and commands go in through host.chat (as a
 * player) or host.run (as the console). Both calls return the server's output lines: a line sent
 * to a single player carries a "[to Name] " prefix, and a broadcast has none. Assertions also read
 * files under host.dir and the static MuteManager and BanManager state. Persistence tests close
 * the server and restart it from the same directory, so anything they check afterwards must have
 * come back from disk.
 */
package net.mcreator.superchat.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Predicate;

import host.TestServer;
import mellaro.money.MoneyMod;
import mellaro.money.api.MoneyManager;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SuperChatTest {
    /**
     * Per instance rather than static because some tests close and restart the server and reassign
     * this field; AfterEach then closes whichever server is current.
     */
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /**
     * True when at least one output line matches; false for an empty list.
     */
    private static boolean has(List<String> out, Predicate<String> line) {
        return out.stream().anyMatch(line);
    }

    /** Players pay the lottery's teleport fee for /tpa, so they get some credits. */
    private ServerPlayer join(String name) {
        ServerPlayer p = host.join(name);
        MoneyManager.get().changeBalance(MoneyMod.AcctTypes.PLAYER.key, p.m_20148_(), 100);
        return p;
    }

    @Test
    void chatIsFilteredMentionsAreNotedAndMutedPlayersAreSilenced() {
        join("ChatAlex");
        join("ChatBob");
        // One chat line yields three outputs here: the broadcast, ChatBob's copy and ChatBob's
        // mention notice; badword1 comes out as *** because it is in the default filtered word
        // list checked at the end of this class.
        List<String> out = host.chat("ChatAlex", "hello @ChatBob badword1");
        assertTrue(out.contains("ChatAlex§r: hello @ChatBob ***"), out::toString);
        assertTrue(out.contains("[to ChatBob] ChatAlex§r: hello @ChatBob ***"), out::toString);
        assertTrue(out.contains("[to ChatBob] §e§l🔔 ChatAlex mentioned you!"), out::toString);
        assertFalse(has(out, l -> l.contains("<ChatAlex>")), "the vanilla line is replaced");
        // "@ChatBobby" begins with "@ChatBob", so joining ChatBobby checks that a mention must
        // match the whole name, not just a prefix.
        join("ChatBobby");
        out = host.chat("ChatAlex", "hi @ChatBobby");
        assertTrue(out.contains("[to ChatBobby] §e§l🔔 ChatAlex mentioned you!"), out::toString);
        assertFalse(out.contains("[to ChatBob] §e§l🔔 ChatAlex mentioned you!"), "a name that is only a prefix is no mention");

        // Run from the console, so no operator check applies; "5 m" is an amount followed by a
        // unit.
        host.run("spchat mute ChatAlex 5 m");
        out = host.chat("ChatAlex", "still here?");
        assertTrue(has(out, l -> l.startsWith("[to ChatAlex] §cYou are muted! Remaining: ")), out::toString);
        // The muted player is told the remaining time, and the message itself reaches nobody, not
        // even as a broadcast.
        assertFalse(has(out, l -> l.contains("still here?")), out::toString);
        host.run("spchat unmute ChatAlex");
        assertTrue(has(host.chat("ChatAlex", "back"), l -> l.equals("ChatAlex§r: back")));
    }

    @Test
    void privateMessagesAndRepliesReachOnlyThePartner() {
        join("PmAlex");
        join("PmBob");
        join("PmCarl");
        // The sender and the recipient each get their own formatted line, and the third player
        // gets nothing.
        List<String> out = host.chat("PmAlex", "/msg PmBob psst");
        assertTrue(out.contains("[to PmAlex] §8[§dYou §8→ §dPmBob§8] §fpsst"), out::toString);
        assertTrue(out.contains("[to PmBob] §8[§bPmAlex §8→ §bYou§8] §fpsst"), out::toString);
        assertFalse(has(out, l -> l.startsWith("[to PmCarl]")));
        // /r takes no name: PmBob's reply goes to PmAlex, his last partner.
        out = host.chat("PmBob", "/r got it");
        assertTrue(out.contains("[to PmAlex] §8[§bPmBob §8→ §bYou§8] §fgot it"), out::toString);
        // PmCarl has never exchanged a private message, so he has no reply target.
        assertTrue(host.chat("PmCarl", "/r hi").contains("[to PmCarl] §cYou have no one to reply to."));
        host.run("leave PmAlex");
        // PmBob's reply target still points at PmAlex after PmAlex leaves, but sending to it is
        // refused.
        assertTrue(host.chat("PmBob", "/r hello?").contains("[to PmBob] §cThis player is no longer online."));
    }

    @Test
    void announcementsAreBroadcastWithACooldownThatOpsSkip() {
        join("PubAlex");
        // An announcement produces a header line for everyone and delivers the text itself to the
        // sender.
        List<String> out = host.chat("PubAlex", "/pub Market opens");
        assertTrue(out.contains("[ANNOUNCEMENT] §fPubAlex"), out::toString);
        assertTrue(out.contains("[to PubAlex] §6§lMarket opens"), out::toString);
        out = host.chat("PubAlex", "/pub Again");
        // A second /pub straight away hits the cooldown, which is reported as 20 minute(s).
        assertTrue(has(out, l -> l.startsWith("[to PubAlex] §cYou must wait §e20 minute(s)")), out::toString);
        host.run("op PubAlex");
        // Once opped, the same player posts again at once with no cooldown message.
        assertTrue(host.chat("PubAlex", "/pub Admin news").contains("[to PubAlex] §6§lAdmin news"));
    }

    /** P033-J4: muting and unmuting take the operator level the settings set (2 by default); operators are kept over a restart. */
    @Test
    void mutesAreStoredAndBlockListedCommands() throws Exception {
        ServerPlayer bob = join("MuteBob");
        join("MuteAlex");
        // Zero fails the integer argument's minimum of 1 before the command body runs; the unit x
        // fails in the mod's own unit check instead.
        assertTrue(host.run("spchat mute MuteBob 0 m").stream().anyMatch(l -> l.contains("Integer must not be less than 1")));
        assertTrue(host.run("spchat mute MuteBob 3 x").stream().anyMatch(l -> l.contains("Unité invalide")));
        // A player who is not an operator gets "Incorrect argument" and, as the next assertion
        // shows, the mute is not applied.
        assertTrue(has(host.chat("MuteAlex", "/spchat mute MuteBob 10 m"), l -> l.contains("Incorrect argument")));
        assertFalse(MuteManager.isMuted(bob.m_20148_()));
        host.run("op MuteAlex");
        host.chat("MuteAlex", "/spchat mute MuteBob 10 m");
        assertTrue(MuteManager.isMuted(bob.m_20148_()));
        // A muted player who is not an operator cannot unmute himself.
        assertTrue(has(host.chat("MuteBob", "/spchat unmute MuteBob"), l -> l.contains("Incorrect argument")));
        // The mute is written to superchat/mutes.json under the player's m_20148_ string, and the
        // restart below depends on that file.
        assertTrue(Files.readString(host.dir.resolve("superchat/mutes.json")).contains(bob.m_20148_().toString()));
        List<String> out = host.chat("MuteBob", "/msg MuteAlex hi");
        assertTrue(has(out, l -> l.startsWith("[to MuteBob] §cYou are muted. /msg is not allowed.")), out::toString);
        assertFalse(has(out, l -> l.startsWith("[to MuteAlex]")));
        // Only some commands are blocked while muted; /lottery info goes through.
        assertFalse(has(host.chat("MuteBob", "/lottery info"), l -> l.contains("not allowed")));
        host.close();
        // Restarting from the same directory brings back mutes.json and the operator list, but the
        // players must join again.
        host = TestServer.restart(host.dir);
        join("MuteBob");
        join("MuteAlex");
        host.chat("MuteAlex", "/spchat unmute MuteBob");
        // bob still refers to the player from the first run, so its m_20148_ value is the key the
        // mute was stored under before the restart.
        assertFalse(MuteManager.isMuted(bob.m_20148_()), "an op of the last run may unmute");
        assertTrue(has(host.chat("MuteBob", "/msg MuteAlex hi"), l -> l.startsWith("[to MuteAlex]")));
    }

    @Test
    void tempBansKickRefuseLoginAreStoredAndReadBackAfterARestart() {
        ServerPlayer bob = join("BanBob");
        join("BanAlex");
        // Sent by a player without operator rights, the tempban is refused in one of two ways; the
        // next line runs the same command from the console.
        assertTrue(has(host.chat("BanAlex", "/spchat tempban BanBob 1 h"), l -> l.contains("Unknown command") || l.contains("Incorrect argument")));
        List<String> out = host.run("spchat tempban BanBob 1 h");
        // The console tempban kicks the player at once, shows the duration as 1h and leaves no
        // player of that name online.
        assertTrue(out.contains("BanBob lost connection: §cYou are banned for: 1h"), out::toString);
        assertNull(host.server.m_6846_().m_11255_("BanBob"));
        assertTrue(BanManager.isBanned(bob.m_20148_()));
        host.close();
        // The in-memory ban map is emptied before the restart, so the refusal that follows can
        // only come from the stored bans.
        BanManager.BANNED_PLAYERS.clear();
        host = TestServer.restart(host.dir);
        // The join goes through host.run here because the login is expected to be refused.
        out = host.run("join BanBob");
        assertTrue(has(out, l -> l.startsWith("BanBob lost connection: §cYou are banned for: ")), out::toString);
        assertNull(host.server.m_6846_().m_11255_("BanBob"));
        host.run("spchat untempban BanBob");
        assertFalse(BanManager.isBanned(bob.m_20148_()));
        // A second untempban finds no ban and says so.
        assertTrue(host.run("spchat untempban BanBob").contains("§cBanBob is not banned."));
        assertNotNull(host.join("BanBob"));
        host.run("leave BanBob");
        // An entry whose time is 1 ms before now counts as expired, so the login must succeed even
        // though the entry is still in the map.
        BanManager.BANNED_PLAYERS.put(bob.m_20148_(), System.currentTimeMillis() - 1);
        assertNotNull(host.join("BanBob"), "an expired ban lets the player in");
    }

    @Test
    void teleportRequestsAreAcceptedDeniedAndCanBeTurnedOff() {
        ServerPlayer alex = join("TpaAlex");
        ServerPlayer bob = join("TpaBob");
        join("TpaCarl");
        // Moves TpaBob so the accepted teleport can be checked: TpaAlex's x and z must then equal
        // 100 and -20 within 1e-9; y is not checked.
        bob.m_6034_(100, 70, -20);
        List<String> out = host.chat("TpaAlex", "/tpa TpaBob");
        assertTrue(out.contains("[to TpaBob] §eTpaAlex §7has requested to teleport to you.\n§a§l[ACCEPT] §c§l[DENY]"), out::toString);
        host.chat("TpaBob", "/tpayes");
        assertEquals(100, alex.m_20185_(), 1e-9);
        assertEquals(-20, alex.m_20189_(), 1e-9);
        // The accepted request starts the sender's cooldown, which is 60 seconds by default.
        assertTrue(has(host.chat("TpaAlex", "/tpa TpaBob"), l -> l.contains("before sending another TPA request")));
        // Accepting consumes the request, so a second /tpayes finds nothing pending.
        assertTrue(host.chat("TpaBob", "/tpayes").contains("[to TpaBob] §cYou do not have any pending TPA requests."));
        host.chat("TpaCarl", "/tpa TpaBob");
        // The denial notice goes to the requester, TpaCarl, not to TpaBob.
        assertTrue(has(host.chat("TpaBob", "/tpano"), l -> l.equals("[to TpaCarl] §cYour TPA request to §eTpaBob §cwas denied.")));
        host.chat("TpaBob", "/tpaoff");
        host.run("op TpaCarl");
        // After /tpaoff, requests to TpaBob are refused even when they come from an operator.
        assertTrue(has(host.chat("TpaCarl", "/tpa TpaBob"), l -> l.contains("is currently ignoring TPA requests")));
        assertTrue(has(host.chat("TpaCarl", "/tpa TpaCarl"), l -> l.contains("You cannot teleport to yourself.")));
    }

    @Test
    void joiningPlayersAreSortedIntoTabTeams() {
        join("TabAlex");
        var team = host.server.m_129896_().m_83500_("TabAlex");
        // A joining player is put on a scoreboard team named "_spchat_05_default".
        assertEquals("_spchat_05_default", team.m_5758_());
        host.close();
        // After close, the server object can still be read, and no team with the "_spchat_" prefix
        // is left on its scoreboard.
        assertTrue(host.server.m_129896_().m_83491_().stream().noneMatch(t -> t.m_5758_().startsWith("_spchat_")));
        // A new server is started so that AfterEach has an open one to close.
        host = TestServer.start();
    }

    @Test
    void connectionsChatAndCommandsAreLogged() throws Exception {
        join("LogAlex");
        join("LogBob");
        host.chat("LogAlex", "hi all");
        host.chat("LogAlex", "/lottery info");
        host.chat("LogAlex", "/tpa LogBob");
        host.run("leave LogAlex");
        // The log is read after LogAlex leaves, so the disconnect entry has already been written.
        String log = Files.readString(host.dir.resolve("superchat/spchat_logs.txt"));
        assertTrue(log.contains("[PLAYER] LogAlex: CONNEXION"), log);
        // Deep Space's Super Chat compat runs the chat handler first, which cancels the event, so its own chat line is
        // the one logged
        assertTrue(log.contains("[CHAT] LogAlex: hi all"), log);
        assertTrue(log.contains("[COMMAND] LogAlex: /lottery info"), log);
        // /tpa is not logged as a COMMAND line; it appears as a TPA_REQUEST entry instead.
        assertFalse(log.contains("[COMMAND] LogAlex: /tpa"), log);
        assertTrue(log.contains("[TPA_REQUEST] LogAlex: Requested teleport to LogBob"), log);
        assertTrue(log.contains("[PLAYER] LogAlex: DECONNEXION"), log);
    }

    @Test
    void theConfigFileIsWrittenWithItsDefaults() throws Exception {
        // setAccessible lets the test read the field whatever its access, and get(null) works only
        // because the field is static.
        Field f = Configuespchat.class.getDeclaredField("CONFIG_FILE");
        f.setAccessible(true);
        String props = Files.readString((Path) f.get(null));
        // The written properties file and the loaded values must agree on the defaults.
        assertTrue(props.contains("tpa_cooldown_seconds=60"));
        assertEquals(60, Configuespchat.TPA_COOLDOWN_SECONDS.get());
        assertEquals(List.of("badword1", "badword2", "slur1"), Configuespchat.FILTERED_WORDS.get());
        assertEquals("/msg %player% ", Configuespchat.CLICK_MESSAGE_COMMAND.get());
    }
}
