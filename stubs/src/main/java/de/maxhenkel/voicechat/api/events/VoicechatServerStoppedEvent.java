// Stand-in for Simple Voice Chat's VoicechatServerStoppedEvent: the voice chat server has stopped.
package de.maxhenkel.voicechat.api.events;

import de.maxhenkel.voicechat.api.VoicechatServerApi;

public final class VoicechatServerStoppedEvent implements Event {
    private final VoicechatServerApi api;

    public VoicechatServerStoppedEvent(VoicechatServerApi api) {
        this.api = api;
    }

    public VoicechatServerApi getVoicechat() {
        return api;
    }
}
