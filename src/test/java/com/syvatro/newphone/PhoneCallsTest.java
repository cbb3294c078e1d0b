/*
 * Tests phone calls carried over Simple Voice Chat, and voice notes sent as messages. Players
 * become contacts through the friend actions and then start, accept, decline or end calls with
 * phone actions. The current call id is read by reflection from the server service's call map.
 * Microphone data goes in through the voice chat server API. Each player's received packets show
 * whether audio was forwarded, and the saved call history records how a call ended. The voice-note
 * test uploads encoded audio in several chunks and waits until a VOICE message and its file
 * appear.
 */
package com.syvatro.newphone;

import static com.syvatro.newphone.Phones.act;
import static com.syvatro.newphone.Phones.send;
import static com.syvatro.newphone.Phones.withPhone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSendRequest;
import com.syvatro.newphone.network.PhoneVoiceCodec;
import com.syvatro.newphone.network.message.PhoneVoicePacket;
import com.syvatro.newphone.server.PhoneServerService;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneNumberSavedData;
import de.maxhenkel.voicechat.Voicechat;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;
import host.TestServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Voice calls over Simple Voice Chat and recorded voice notes (P009-J13, J15). */
class PhoneCallsTest {
    /**
     * Serialises the send request that goes with the voice upload.
     */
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

    private void befriend(ServerPlayer a, ServerPlayer b) {
        act(host, a, "FRIEND_REQUEST", "", PhoneNumberSavedData.get(host.server).getOrAssign(b.m_20148_()));
        act(host, b, "ACCEPT_FRIEND_REQUEST", a.m_20148_().toString(), "");
    }

    /** The id of the call the player is in (the phone learns it from its state), or null. */
    private static String callId(ServerPlayer p) throws Exception {
        // Reads the private static CALLS map of PhoneServerService, keyed by player UUID, and the
        // private id field of its value. Renaming either one makes this throw
        // NoSuchFieldException.
        Field calls = PhoneServerService.class.getDeclaredField("CALLS");
        calls.setAccessible(true);
        Object call = ((Map<?, ?>) calls.get(null)).get(p.m_20148_());
        if (call == null) return null;
        Field id = call.getClass().getDeclaredField("id");
        id.setAccessible(true);
        return id.get(call).toString();
    }

    /**
     * Packets delivered to the player's voice chat connection, built up over the whole test.
     */
    private static List<StaticSoundPacket> heard(ServerPlayer p) {
        return Voicechat.SERVER_API.getConnectionOf(p.m_20148_()).received();
    }

    @Test
    void anAcceptedCallCarriesEachSidesMicrophoneToTheOther() throws Exception {
        ServerPlayer ada = withPhone(host, "CallAda"), bo = withPhone(host, "CallBo");
        befriend(ada, bo);
        act(host, ada, "CALL_START", bo.m_20148_().toString(), "");
        String call = callId(bo);
        // The call is not yet accepted, so this audio must not reach Bo.
        Voicechat.SERVER_API.microphone(ada, new byte[]{1, 2, 3});
        assertTrue(heard(bo).isEmpty());

        act(host, bo, "CALL_ACCEPT", call, "");
        Voicechat.SERVER_API.microphone(ada, new byte[]{1, 2, 3});
        Voicechat.SERVER_API.microphone(bo, new byte[]{4, 5});
        // After acceptance each side hears exactly one packet from the other. Ada's earlier packet
        // was dropped, and no one hears their own microphone.
        assertEquals(1, heard(bo).size());
        assertEquals(ada.m_20148_(), heard(bo).get(0).getSender());
        assertEquals(1, heard(ada).size());
        assertEquals(bo.m_20148_(), heard(ada).get(0).getSender());

        act(host, ada, "CALL_END", call, "");
        assertNull(callId(bo));
        Voicechat.SERVER_API.microphone(ada, new byte[]{1});
        // The audio sent after the call ended was not forwarded, so Bo's count stays at 1.
        assertEquals(1, heard(bo).size());
        // The history is keyed by the caller's UUID string, and the first entry is this call.
        PhoneCommunicationSavedData.StoredCallHistory history =
                PhoneCommunicationSavedData.get(host.server).copySnapshot().callHistory.get(ada.m_20148_().toString()).get(0);
        assertEquals("OUTGOING", history.direction);
        assertEquals("COMPLETED", history.result);
    }

    @Test
    void callRulesContactsBusyDeclineAndWrongCallId() throws Exception {
        ServerPlayer ada = withPhone(host, "CallRuleAda"), bo = withPhone(host, "CallRuleBo"), cy = withPhone(host, "CallRuleCy"),
                dee = withPhone(host, "CallRuleDee");
        // Only contacts (or dating matches) can be called.
        act(host, dee, "CALL_START", cy.m_20148_().toString(), "");
        // Dee and Cy are not contacts, so no call exists for Cy.
        assertNull(callId(cy));
        befriend(ada, bo);
        befriend(cy, bo);
        act(host, ada, "CALL_START", bo.m_20148_().toString(), "");
        // Bo is busy with Ada's call.
        act(host, cy, "CALL_START", bo.m_20148_().toString(), "");
        // Bo is still in Ada's call, and Cy's attempt made no call.
        assertEquals(callId(ada), callId(bo));
        assertNull(callId(cy));
        // A random id matches no call, so this accept changes nothing, as the silent microphone
        // below shows.
        act(host, bo, "CALL_ACCEPT", UUID.randomUUID().toString(), "");
        Voicechat.SERVER_API.microphone(ada, new byte[]{1});
        assertTrue(heard(bo).isEmpty());
        // Declining with the real id ends the call for the caller too.
        act(host, bo, "CALL_DECLINE", callId(bo), "");
        assertNull(callId(ada));
        assertEquals("DECLINED",
                PhoneCommunicationSavedData.get(host.server).copySnapshot().callHistory.get(bo.m_20148_().toString()).get(0).result);
    }

    @Test
    void aVoiceNoteIsUploadedInChunksSavedAsAFileAndSentAsAMessage() throws Exception {
        ServerPlayer ada = withPhone(host, "VoiceAda"), bo = withPhone(host, "VoiceBo");
        befriend(ada, bo);
        PhoneSendRequest r = new PhoneSendRequest();
        r.id = UUID.randomUUID().toString();
        r.peer = bo.m_20148_().toString();
        r.type = "VOICE";
        // Two seconds of noise, so deflate cannot squeeze it into one 24000-byte chunk.
        byte[] pcm = new byte[PhoneVoiceCodec.SAMPLE_RATE * 4];
        // The fixed seed 7 makes the noise, and so the chunk count, the same on every run.
        new java.util.Random(7).nextBytes(pcm);
        byte[] wire = PhoneVoiceCodec.encode(pcm);
        // The request's JSON travels with the encoded bytes, split into UPLOAD packets.
        List<PhoneVoicePacket> chunks = PhoneVoicePacket.split("UPLOAD", GSON.toJson(r), wire);
        // More than one chunk makes the server reassemble the parts.
        assertTrue(chunks.size() > 1);
        send(host, ada, () -> chunks.forEach(PhoneNetwork.CHANNEL::sendToServer));
        // Polls up to 100 times, sleeping 20 ms and advancing one tick each time, until a message
        // is stored. If none arrives, the loop ends and the checks below fail.
        for (int i = 0; i < 100 && PhoneCommunicationSavedData.get(host.server).copySnapshot().messages.isEmpty(); i++) {
            Thread.sleep(20L);
            host.tick(1);
        }
        PhoneCommunicationSavedData.StoredMessage m = PhoneCommunicationSavedData.get(host.server).copySnapshot().messages.get(0);
        assertEquals("VOICE", m.type);
        // The message body is the request id, which also names the voice file.
        assertEquals(r.id, m.body);
        Path file = host.server.m_129843_(LevelResource.f_78182_).resolve("data/newphone_voice/" + r.id + ".voice");
        assertTrue(Files.isRegularFile(file));
    }
}
