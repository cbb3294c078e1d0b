/*
 * Server tests of the /mphone role command, the emergency dispatch flow and the phone's moderation
 * panel, each on a fresh TestServer. Players act through Phones.act requests and server commands.
 * The dispatch view is read by calling EmergencyDispatchManager's buildState for a viewer, the
 * state the server sends that player, so each check shows what that viewer may see. Roles and bans
 * are read straight from EmergencyRoleSavedData and PhoneModerationData.
 */
package com.syvatro.newphone;

import static com.syvatro.newphone.Phones.act;
import static com.syvatro.newphone.Phones.withPhone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.EnumSet;
import java.util.Set;

import com.google.gson.Gson;
import com.syvatro.newphone.emergency.EmergencyService;
import com.syvatro.newphone.moderation.PhoneModerationData;
import com.syvatro.newphone.moderation.PhoneModerationRequest;
import com.syvatro.newphone.network.EmergencyStateData;
import com.syvatro.newphone.server.data.EmergencyRoleSavedData;
import com.syvatro.newphone.server.data.PhoneSocialSavedData;
import com.syvatro.newphone.server.emergency.EmergencyDispatchManager;
import host.TestServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** /mphone, emergency dispatch and moderation (P009-J7, J19, J20). */
class EmergencyModerationTest {
    private static final Gson GSON = new Gson();
    private TestServer host;

    @BeforeEach
    void start() {
        host = TestServer.start();
    }

    @AfterEach
    void stop() {
        host.close();
    }

    /** The emergency state the server sends this player. */
    private EmergencyStateData state(ServerPlayer viewer) throws Exception {
        // getDeclaredMethod with setAccessible lets the test call buildState whatever its access.
        Method build = EmergencyDispatchManager.class.getDeclaredMethod("buildState", ServerPlayer.class);
        build.setAccessible(true);
        return (EmergencyStateData) build.invoke(EmergencyDispatchManager.get(host.server), viewer);
    }

    @Test
    void mphoneGivesRolesWithTabletsAndDemoDispatches() throws Exception {
        ServerPlayer ada = host.join("RoleAda");
        // "both" grants every EmergencyService and a tablet for each.
        host.run("mphone role set RoleAda both");
        assertEquals(EnumSet.allOf(EmergencyService.class), EmergencyRoleSavedData.get(host.server).services(ada.m_20148_()));
        assertTrue(ResponderTabletItem.hasTablet(ada, EmergencyService.POLICE));
        assertTrue(ResponderTabletItem.hasTablet(ada, EmergencyService.EMS));
        assertTrue(host.lines().contains("[to RoleAda] Your emergency role is now: both"));

        // Run as RoleAda so the demo dispatches are made for her, and four then show in her state.
        host.run("execute as RoleAda run mphone demo police");
        assertTrue(host.lines().contains("[to RoleAda] Created 4 police demo dispatches."));
        assertEquals(4, state(ada).dispatches.size());

        // Roles are only taken away, never tablets; an unknown role changes nothing.
        host.run("mphone role set RoleAda none");
        assertTrue(EmergencyRoleSavedData.get(host.server).services(ada.m_20148_()).isEmpty());
        // With no role left, her state lists no dispatches.
        assertTrue(state(ada).dispatches.isEmpty());
        // An unknown role leaves the role set empty and keeps the tablet she already had.
        host.run("mphone role set RoleAda firefighter");
        assertTrue(EmergencyRoleSavedData.get(host.server).services(ada.m_20148_()).isEmpty());
        assertTrue(ResponderTabletItem.hasTablet(ada, EmergencyService.POLICE));
    }

    @Test
    void aCallerReportsAndAPoliceResponderAcceptsArrivesAndCloses() throws Exception {
        // The caller gets a phone while the cop only joins; the role command below gives the cop
        // his police tablet.
        ServerPlayer caller = withPhone(host, "SosBo"), cop = host.join("CopCy");
        host.run("mphone role set CopCy police");
        act(host, caller, "EMERGENCY_CREATE", "robbery", "Masked man at the bank");
        EmergencyStateData.DispatchEntry seen = state(cop).dispatches.get(0);
        assertEquals("POLICE", seen.service);
        assertEquals("robbery", seen.categoryId);
        assertEquals("Masked man at the bank", seen.description);
        assertEquals("WAITING", seen.status);
        String id = Long.toString(seen.id);

        // The service is sent here in lower case and below in upper case; the status changes show
        // that both are accepted.
        act(host, cop, "EMERGENCY_ACCEPT", id, "police");
        assertEquals("RESPONDING", state(caller).dispatches.get(0).status);
        assertEquals(1, state(caller).dispatches.get(0).responderCount);
        act(host, cop, "EMERGENCY_ON_SCENE", id, "POLICE");
        assertEquals("ON_SCENE", state(cop).dispatches.get(0).status);
        act(host, cop, "EMERGENCY_CLOSE", id, "POLICE");
        assertEquals("CLOSED", state(caller).dispatches.get(0).status);
    }

    @Test
    void emergencyRulesPhoneCategoryLengthOneActiveCallAndResponderRights() throws Exception {
        // Alice-style test actors: one without a phone, one with an unknown category and one whose
        // description is one character over MAX_DESCRIPTION_LENGTH; each call is refused, and
        // their states stay empty.
        ServerPlayer bare = host.join("NoPhoneDi"), lost = withPhone(host, "LostGus"), wordy = withPhone(host, "WordyHal"),
                caller = withPhone(host, "RuleEd"), medic = host.join("MedicFay");
        act(host, bare, "EMERGENCY_CREATE", "injury", "");
        act(host, lost, "EMERGENCY_CREATE", "alien_invasion", "");
        act(host, wordy, "EMERGENCY_CREATE", "injury", "x".repeat(EmergencyDispatchManager.MAX_DESCRIPTION_LENGTH + 1));
        act(host, caller, "EMERGENCY_CREATE", "injury", "Fell off a roof");
        // A second call within a second is too fast; after that, one active call per caller.
        act(host, caller, "EMERGENCY_CREATE", "robbery", "second call");
        // Waits past the one-second spacing, so the third call is refused only because the first
        // is still active.
        Thread.sleep(1_100L);
        act(host, caller, "EMERGENCY_CREATE", "robbery", "third call");
        assertEquals(1, state(caller).dispatches.size());
        for (ServerPlayer p : new ServerPlayer[]{bare, lost, wordy}) assertTrue(state(p).dispatches.isEmpty());
        String id = Long.toString(state(caller).dispatches.get(0).id);

        // A role without the tablet, the caller himself and the wrong service may not respond.
        EmergencyRoleSavedData.get(host.server).setServices(medic.m_20148_(), EnumSet.of(EmergencyService.EMS));
        act(host, medic, "EMERGENCY_ACCEPT", id, "EMS");
        assertEquals(0, state(caller).dispatches.get(0).responderCount);
        // The police role brings a police tablet, but accepting as EMS is still refused.
        host.run("mphone role set MedicFay police");
        act(host, medic, "EMERGENCY_ACCEPT", id, "EMS");
        assertEquals(0, state(caller).dispatches.get(0).responderCount);
        // Only the caller may cancel; then the dispatch is over.
        act(host, medic, "EMERGENCY_CANCEL", id, "");
        assertEquals("WAITING", state(caller).dispatches.get(0).status);
        act(host, caller, "EMERGENCY_CANCEL", id, "");
        assertEquals("CANCELLED", state(caller).dispatches.get(0).status);
    }

    @Test
    void anOperatorBansAPlayerFromAPlatformAndTheBanBlocksItsActions() {
        ServerPlayer admin = withPhone(host, "ModOp"), ada = withPhone(host, "ModAda");
        host.run("op ModOp");
        PhoneModerationRequest ban = new PhoneModerationRequest();
        ban.id = "r1";
        ban.action = "BAN";
        ban.target = ada.m_20148_().toString();
        ban.platform = "BLOCKPOST";
        ban.enabled = true;
        // expectedBans is what the sender believes the target's bans are; empty matches a player
        // with no bans, so this ban is applied.
        ban.expectedBans = Set.of();
        act(host, admin, "MOD_PANEL", "", GSON.toJson(ban));
        assertEquals(Set.of("BLOCKPOST"), PhoneModerationData.get(host.server).bans(ada.m_20148_()));

        // The banned player's BlockPost bio change is refused; her Lumi bio goes through.
        act(host, ada, "SOCIAL_POST_BIO", "", "new bio");
        act(host, ada, "SOCIAL_GRAM_BIO", "", "gram bio");
        PhoneSocialSavedData social = PhoneSocialSavedData.get(host.server);
        // The client state built for Ada shows which bio changes were saved.
        String json = GSON.toJson(social.toClientState(ada.m_20148_(), 0L));
        assertFalse(json.contains("new bio"));
        assertTrue(json.contains("gram bio"));

        // A non-operator cannot ban, and a stale expectation (CHANGED) alters nothing.
        ban.target = admin.m_20148_().toString();
        act(host, ada, "MOD_PANEL", "", GSON.toJson(ban));
        assertTrue(PhoneModerationData.get(host.server).bans(admin.m_20148_()).isEmpty());
        ban.target = ada.m_20148_().toString();
        // Ada's bans are now BLOCKPOST but expectedBans is still empty, so this request is refused
        // and her bans stay as they were.
        ban.platform = "TINDER";
        act(host, admin, "MOD_PANEL", "", GSON.toJson(ban));
        assertEquals(Set.of("BLOCKPOST"), PhoneModerationData.get(host.server).bans(ada.m_20148_()));
    }
}
