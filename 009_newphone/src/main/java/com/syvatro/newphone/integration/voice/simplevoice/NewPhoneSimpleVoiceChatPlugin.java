/*
 * Connects Simple Voice Chat's server lifecycle to PhoneVoiceManager. When the voice server
 * starts, it wraps the API in a SimpleVoiceChatProvider and installs it. While that provider
 * exists, every microphone packet goes to it. When the server stops, it clears the provider's
 * sessions and uninstalls it. Each handler reads the volatile field once into a local, so a stop
 * running at the same moment cannot null it halfway through.
 */
package com.syvatro.newphone.integration.voice.simplevoice;

import com.syvatro.newphone.integration.voice.PhoneVoiceManager;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

@ForgeVoicechatPlugin
public final class NewPhoneSimpleVoiceChatPlugin implements VoicechatPlugin {
    private volatile SimpleVoiceChatProvider provider;

    @Override
    public String getPluginId() {
        return "newphone";
    }

    @Override
    public void registerEvents(EventRegistration registration) {
        registration.registerEvent(VoicechatServerStartedEvent.class, event -> {
            SimpleVoiceChatProvider newProvider = new SimpleVoiceChatProvider(event.getVoicechat());
            provider = newProvider;
            PhoneVoiceManager.install(newProvider);
        });

        registration.registerEvent(MicrophonePacketEvent.class, event -> {
            SimpleVoiceChatProvider current = provider;
            if (current != null) {
                current.routeMicrophone(event);
            }
        });

        // Sessions are cleared before uninstalling, and uninstall receives this same instance, so
        // it only empties the manager if no other provider replaced it.
        registration.registerEvent(VoicechatServerStoppedEvent.class, event -> {
            SimpleVoiceChatProvider current = provider;
            if (current != null) {
                current.shutdown();
                PhoneVoiceManager.uninstall(current);
                provider = null;
            }
        });
    }
}
