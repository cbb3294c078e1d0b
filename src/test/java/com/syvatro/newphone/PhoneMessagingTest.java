/*
 * Tests the phone's server actions for contacts, messages, groups, photos and phone models, with a
 * fresh server for each test. Each action is sent as a player through the act helper, with JSON
 * bodies built from the request classes. Results are read from a copied snapshot of the
 * communication data and from the number and photo stores. Each test makes players contacts first
 * where needed, then checks that rule-breaking actions leave the stored data as it was.
 */
package com.syvatro.newphone;

import static com.syvatro.newphone.Phones.act;
import static com.syvatro.newphone.Phones.send;
import static com.syvatro.newphone.Phones.withPhone;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import com.google.gson.Gson;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.message.PhonePhotoUploadMessage;
import com.syvatro.newphone.server.PhoneGroupService;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneGroups;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;
import com.syvatro.newphone.server.data.PhonePhotoSavedData;
import host.TestServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The phone's server actions: contacts, messages, groups, photos and models (P009-J8, J9, J10, J12, J21). */
class PhoneMessagingTest {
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

    /**
     * Returns a copy, so each call reads the state after the actions so far.
     */
    private PhoneCommunicationSavedData.Snapshot data() {
        return PhoneCommunicationSavedData.get(host.server).copySnapshot();
    }

    private String number(ServerPlayer p) {
        // Assigns a number on the first call and returns the same one afterwards.
        return PhoneNumberSavedData.get(host.server).getOrAssign(p.m_20148_());
    }

    /** a asks b by phone number, b accepts: they are contacts. */
    private void befriend(ServerPlayer a, ServerPlayer b) {
        // Sends the number with a leading '#', unlike the bare number the other test files use.
        act(host, a, "FRIEND_REQUEST", "", "#" + number(b));
        act(host, b, "ACCEPT_FRIEND_REQUEST", a.m_20148_().toString(), "");
    }

    /**
     * Builds a text send request to a player, with a fresh random message id.
     */
    private static String text(ServerPlayer to, String body) {
        PhoneSendRequest r = new PhoneSendRequest();
        r.id = UUID.randomUUID().toString();
        r.peer = to.m_20148_().toString();
        r.body = body;
        return GSON.toJson(r);
    }

    /**
     * Encodes a blank RGB image of the given size as JPEG, giving bytes that pass image checks.
     */
    private static byte[] jpeg(int w, int h) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpeg", out);
        return out.toByteArray();
    }

    @Test
    void contactsMadeByPhoneNumberCanTextEachOther() {
        ServerPlayer ada = withPhone(host, "MsgAda"), bo = withPhone(host, "MsgBo");
        befriend(ada, bo);
        String a = ada.m_20148_().toString(), b = bo.m_20148_().toString();
        // Both sides list each other, so the contact goes both ways.
        assertEquals(List.of(b), data().contacts.get(a));
        assertEquals(List.of(a), data().contacts.get(b));

        act(host, ada, "SEND_MESSAGE", "", text(bo, "hello Bo"));
        PhoneCommunicationSavedData.StoredMessage m = data().messages.get(0);
        assertEquals(a, m.fromUuid);
        assertEquals(b, m.toUuid);
        assertEquals("TEXT", m.type);
        assertEquals("hello Bo", m.body);
    }

    @Test
    void requestsAndMessagesFollowTheContactRules() {
        ServerPlayer ada = withPhone(host, "RuleAda"), bo = withPhone(host, "RuleBo"), cy = withPhone(host, "RuleCy");
        // Own number, unknown numbers: no request.
        act(host, ada, "FRIEND_REQUEST", "", number(ada));
        // Asking your own number creates no incoming request for anyone.
        assertTrue(data().incomingRequests.values().stream().allMatch(List::isEmpty));
        // A message to a stranger is refused.
        act(host, ada, "SEND_MESSAGE", "", text(cy, "hi stranger"));
        assertTrue(data().messages.isEmpty());
        // A request made by name (not only number) works, and a block ends the contact and stops messages.
        act(host, bo, "FRIEND_REQUEST", "", "RuleCy");
        // The request made by player name reaches Cy's incoming list.
        assertEquals(List.of(bo.m_20148_().toString()), data().incomingRequests.get(cy.m_20148_().toString()));
        act(host, cy, "ACCEPT_FRIEND_REQUEST", bo.m_20148_().toString(), "");
        act(host, cy, "BLOCK_CONTACT", bo.m_20148_().toString(), "");
        act(host, bo, "SEND_MESSAGE", "", text(cy, "are you there"));
        assertTrue(data().messages.isEmpty());
        // getOrDefault because Cy may have no contact list left after the block.
        assertFalse(data().contacts.getOrDefault(cy.m_20148_().toString(), List.of()).contains(bo.m_20148_().toString()));
        // Unknown actions change nothing.
        act(host, ada, "NO_SUCH_ACTION", "", "");
        // Still no messages, so the unknown action did nothing.
        assertTrue(data().messages.isEmpty());
    }

    @Test
    void aGroupIsCreatedWithContactsAndItsMessagesReachTheMembers() {
        ServerPlayer ada = withPhone(host, "GrpAda"), bo = withPhone(host, "GrpBo"), cy = withPhone(host, "GrpCy");
        befriend(ada, bo);
        String group = UUID.randomUUID().toString();
        PhoneGroupService.Edit edit = new PhoneGroupService.Edit();
        edit.name = "Crew";
        edit.members = List.of(bo.m_20148_().toString());
        // The group id is made by the client and sent as the action target. The edit lists Bo, who
        // is Ada's contact.
        act(host, ada, "GROUP_CREATE", group, GSON.toJson(edit));
        PhoneGroups.Group g = data().groups.get(group);
        assertEquals("Crew", g.name);
        assertEquals(ada.m_20148_().toString(), g.owner);
        // Ada, who created the group, is its owner, and Bo is a member.
        assertTrue(g.members.containsKey(bo.m_20148_().toString()));

        // Cy is no contact of Ada's, so she cannot be added; Bo (not the owner) cannot rename.
        PhoneGroupService.Edit add = new PhoneGroupService.Edit();
        add.member = cy.m_20148_().toString();
        act(host, ada, "GROUP_ADD", group, GSON.toJson(add));
        // Cy was not added because she is not Ada's contact.
        assertFalse(data().groups.get(group).members.containsKey(cy.m_20148_().toString()));
        PhoneGroupService.Edit rename = new PhoneGroupService.Edit();
        rename.name = "Mine";
        act(host, bo, "GROUP_RENAME", group, GSON.toJson(rename));
        // The name stays Crew because Bo does not own the group.
        assertEquals("Crew", data().groups.get(group).name);

        PhoneSendRequest r = new PhoneSendRequest();
        r.id = UUID.randomUUID().toString();
        r.peer = group;
        r.type = "GROUP_TEXT";
        r.body = "hi all";
        // Bo writes to the group id with the GROUP_TEXT type, and the stored recipients include
        // the owner.
        act(host, bo, "SEND_MESSAGE", "", GSON.toJson(r));
        PhoneCommunicationSavedData.StoredMessage m = data().messages.get(0);
        assertEquals("GROUP_TEXT", m.type);
        assertTrue(m.recipients.contains(ada.m_20148_().toString()));

        act(host, bo, "GROUP_LEAVE", group, "");
        // Leaving removes Bo from the members.
        assertFalse(data().groups.get(group).members.containsKey(bo.m_20148_().toString()));
    }

    @Test
    void aPhotoUploadIsStoredAsAPhotoMessageAndOnlyValidImagesCount() throws IOException {
        ServerPlayer ada = withPhone(host, "PicAda"), bo = withPhone(host, "PicBo");
        befriend(ada, bo);
        byte[] image = jpeg(64, 48);
        String id = UUID.randomUUID().toString();
        // Sends the upload through the network helper as Ada, with the photo id chosen by the
        // client.
        send(host, ada, () -> PhoneNetwork.sendPhotoUpload(bo.m_20148_().toString(), id, image));
        PhoneCommunicationSavedData.StoredMessage m = data().messages.get(0);
        assertEquals("PHOTO", m.type);
        assertEquals(id, m.body);
        // The stored bytes equal the upload, so they are kept as sent.
        assertArrayEquals(image, PhonePhotoSavedData.get(host.server).getPhoto(id));

        // Bytes that are no PNG/JPEG are refused; the photo cleanup keeps referenced photos only.
        String bad = UUID.randomUUID().toString();
        // Sends a raw upload message with three bytes that are no image, skipping the helper.
        send(host, ada, () -> PhoneNetwork.CHANNEL.sendToServer(
                new PhonePhotoUploadMessage(bo.m_20148_().toString(), bad, new byte[]{1, 2, 3})));
        assertNull(PhonePhotoSavedData.get(host.server).getPhoto(bad));
        // Still one message, so the refused upload made no photo message.
        assertEquals(1, data().messages.size());
    }

    @Test
    void choosingAPhoneModelIsSavedAndRestylesThePhone() {
        ServerPlayer ada = withPhone(host, "ModelAda");
        act(host, ada, "PHONE_MODEL", "", "model_02");
        assertEquals("model_02", PhoneNumberSavedData.get(host.server).getPhoneModel(ada.m_20148_()));
        // The choice is stored per player and also written under NewPhoneModel in the carried
        // phone's tag.
        assertEquals("model_02", PhoneInventoryUtil.findPhone(ada).m_41783_().m_128461_("NewPhoneModel"));
        // Unknown models and players without a phone change nothing.
        act(host, ada, "PHONE_MODEL", "", "model_99");
        // An unknown model id leaves the saved choice as model_02.
        assertEquals("model_02", PhoneNumberSavedData.get(host.server).getPhoneModel(ada.m_20148_()));
        ServerPlayer bare = host.join("ModelBare");
        act(host, bare, "PHONE_MODEL", "", "model_04");
        // A player without a phone keeps the default classic.
        assertEquals("classic", PhoneNumberSavedData.get(host.server).getPhoneModel(bare.m_20148_()));
    }
}
