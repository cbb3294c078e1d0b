/*
 * Drives the phone's social features end to end on a started test server. Players with phones
 * upload posts and send actions through the phone channel. Each assertion reads back either the
 * server's saved social state, as one viewer's client would see it, or the saved message store.
 * Each test starts its own server before it runs and closes it afterwards, so posts, follows,
 * cooldowns and messages never carry over between tests. Uploads and actions take effect only
 * after the one tick that the send helper runs, which is why every check can follow its call
 * directly.
 */
package com.syvatro.newphone;

import static com.syvatro.newphone.Phones.act;
import static com.syvatro.newphone.Phones.send;
import static com.syvatro.newphone.Phones.withPhone;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import com.syvatro.newphone.network.PhoneNetwork;
import com.syvatro.newphone.network.PhoneSharedPostData;
import com.syvatro.newphone.network.PhoneSocialStateData;
import com.syvatro.newphone.server.data.PhoneCommunicationSavedData;
import com.syvatro.newphone.server.data.PhoneSocialSavedData;
import host.TestServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Lumi (BlockGram), X (BlockPost), follows and shared posts (P009-J11). */
class PhoneSocialTest {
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
     * Builds the client-side view for one viewer from the server's saved social data, passing the
     * viewer's id and a value read from the overworld. Follows and notifications in that view
     * depend on which player asks.
     */
    private PhoneSocialStateData social(ServerPlayer viewer) {
        return PhoneSocialSavedData.get(host.server).toClientState(viewer.m_20148_(), host.server.m_129783_().m_46468_());
    }

    /**
     * Encodes a blank 32 by 32 ARGB image as PNG bytes. This gives a real image where one is
     * required, and the bytes are compared one for one after they pass through saved data.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Uploads a post as the player's client; a null image means a text-only upload.
     */
    private void post(ServerPlayer p, String platform, String body, byte[] image) {
        send(host, p, () -> PhoneNetwork.sendSocialPostUpload(platform, body, image));
    }

    @Test
    void postsAreSharedLikedAndSentToMutualFollowersAsSharedPosts() throws IOException {
        // At this point neither player follows the other, yet the second player still sees the
        // first one's post in its feed.
        ServerPlayer ada = withPhone(host, "SocAda"), bo = withPhone(host, "SocBo");
        post(ada, "BLOCKPOST", "hello world", null);
        PhoneSocialStateData.BlockPostEntry x = social(bo).blockPostPosts.get(0);
        assertEquals("hello world", x.body);
        // A like is addressed by post id with an empty body; afterwards the liked-by list holds
        // exactly the liker's id as a string.
        act(host, bo, "SOCIAL_POST_TOGGLE_LIKE", x.id, "");
        assertEquals(List.of(bo.m_20148_().toString()), social(bo).blockPostPosts.get(0).likedBy);

        byte[] image = png();
        post(ada, "BLOCKGRAM", "sunset", image);
        PhoneSocialStateData.GramPostEntry gram = social(bo).blockGramPosts.get(0);
        assertEquals("sunset", gram.caption);
        // The gram entry carries only an image reference, and the bytes come back from saved data
        // by that reference.
        assertArrayEquals(image, PhoneSocialSavedData.get(host.server).imageBytes(gram.imageRef));

        // The follow request names the target's id, with the platform in the body; the target's
        // view then shows it as its first follow entry.
        act(host, ada, "SOCIAL_FOLLOW_REQUEST", bo.m_20148_().toString(), "BLOCKGRAM");
        String request = social(bo).follows.get(0).id;
        // Accepting back asks Ada to follow Bo in turn; once she accepts, they follow each other.
        act(host, bo, "SOCIAL_FOLLOW_ACCEPT_BACK", request, "BLOCKGRAM");
        // Picks the reverse request by its sender, so that any other entry in the first player's
        // follow list is skipped.
        String back = social(ada).follows.stream().filter(f -> f.fromUuid.equals(bo.m_20148_().toString())).findFirst().get().id;
        act(host, ada, "SOCIAL_FOLLOW_ACCEPT", back, "BLOCKGRAM");
        // With both players following each other, sending the gram post stores it as the first
        // message.
        act(host, ada, "SEND_GRAM_POST", bo.m_20148_().toString(), gram.id);
        PhoneCommunicationSavedData.StoredMessage m = PhoneCommunicationSavedData.get(host.server).copySnapshot().messages.get(0);
        assertEquals("GRAM_POST", m.type);
        PhoneSharedPostData shared = PhoneSharedPostData.decode(m.body);
        assertEquals(gram.id, shared.postId());
        assertEquals("SocAda", shared.authorName());
        assertEquals("sunset", shared.caption());
        // The shared post's image reference is the post's own reference with a social: prefix.
        assertEquals("social:" + gram.imageRef, shared.imageRef());
    }

    @Test
    void deletingAnArchivedPostTakesItsNotificationsWithIt() {
        ServerPlayer ada = withPhone(host, "SocArcAda"), bo = withPhone(host, "SocArcBo");
        post(ada, "BLOCKPOST", "soon gone", null);
        String id = social(ada).blockPostPosts.get(0).id;
        act(host, bo, "SOCIAL_POST_TOGGLE_LIKE", id, "");
        // The other player's like creates a notification for the author that points at the post.
        assertTrue(social(ada).notifications.stream().anyMatch(n -> id.equals(n.postId)));
        // Archive first, then delete; the target is the post id, and the body joins the platform
        // and the operation with a bar.
        act(host, ada, "SOCIAL_MANAGE_POST", id, "BLOCKPOST|ARCHIVE");
        act(host, ada, "SOCIAL_MANAGE_POST", id, "BLOCKPOST|DELETE");
        assertTrue(social(ada).blockPostPosts.isEmpty());
        assertTrue(social(ada).notifications.stream().noneMatch(n -> id.equals(n.postId)));
    }

    @Test
    void postRulesImageForLumiCooldownAndNoSharingWithoutFollows() throws IOException {
        ServerPlayer ada = withPhone(host, "SocRuleAda"), bo = withPhone(host, "SocRuleBo");
        // A gram post without an image is dropped, so the feed stays empty.
        post(ada, "BLOCKGRAM", "no photo", null);
        assertTrue(social(ada).blockGramPosts.isEmpty());
        post(ada, "BLOCKPOST", "first", null);
        // A second post right after the first is refused by the cooldown, so the count stays at
        // one; after 160 more ticks the next post is accepted, giving two.
        post(ada, "BLOCKPOST", "too soon", null);
        assertEquals(1, social(ada).blockPostPosts.size());
        host.tick(160);
        post(ada, "BLOCKPOST", "later", null);
        assertEquals(2, social(ada).blockPostPosts.size());

        post(bo, "BLOCKGRAM", "mine", png());
        // The second player's gram post is sent while the two do not follow each other, so no
        // message is stored.
        act(host, ada, "SEND_GRAM_POST", bo.m_20148_().toString(), social(ada).blockGramPosts.get(0).id);
        assertTrue(PhoneCommunicationSavedData.get(host.server).copySnapshot().messages.isEmpty());
        // A body without a post id decodes to null rather than to a partial post.
        assertNull(PhoneSharedPostData.decode("{\"caption\":\"no id\"}"));
    }
}
