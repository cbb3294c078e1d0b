/*
 * Decides, for each target and mixin pair, whether the Mixin framework applies the mixin, based on
 * whether certain class files can be found as resources. shouldApplyMixin does these checks
 * through classResourceExists. That helper probes the Mixin class provider's loader first and this
 * plugin's own loader second. The other hooks have empty bodies.
 */
package com.torlerel.compat.superchat;

import java.util.List;
import java.util.Set;

import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

public final class SuperChatCompatMixinPlugin implements IMixinConfigPlugin {
    private static final String TARGET = "net.mcreator.superchat.command.ChatInteractionHandler";
    private static final String GENETIC_ANIMALS_TARGET = "mokiyoki.enhancedanimals.GeneticAnimals";
    private static final String GENETIC_ANIMALS_RESOURCE = "mokiyoki/enhancedanimals/GeneticAnimals.class";
    private static final String TARGET_RESOURCE = "net/mcreator/superchat/command/ChatInteractionHandler.class";
    private static final String DISCORD = "com.torlerel.mixin.SuperChatDiscordIntegrationMixin";
    private static final String TIMESTAMP = "com.torlerel.mixin.SuperChatTimestampMixin";
    private static final String DISCORD_TARGET_RESOURCE = "de/erdbeerbaerlp/dcintegration/forge/DiscordIntegrationMod.class";

    @Override
    public void onLoad(String mixinPackage) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // GeneticAnimals mixins apply only when that class file exists, and this check comes
        // before the chat handler test.
        if (GENETIC_ANIMALS_TARGET.equals(targetClassName)) {
            return classResourceExists(GENETIC_ANIMALS_RESOURCE);
        }
        // Any target other than the chat handler is applied without conditions.
        if (!TARGET.equals(targetClassName)) {
            return true;
        }
        // For the chat handler, no mixin applies unless the handler's class file is found.
        if (!classResourceExists(TARGET_RESOURCE)) {
            return false;
        }
        if (DISCORD.equals(mixinClassName)) {
            // Only apply when Discord Integration is present.
            return classResourceExists(DISCORD_TARGET_RESOURCE);
        }
        // The timestamp mixin, like any other mixin on an existing chat handler, is applied.
        if (TIMESTAMP.equals(mixinClassName)) {
            return true;
        }
        return true;
    }

    /**
     * Returns true if either loader finds the resource. A Throwable from either probe counts as
     * not found, so this method always returns a value instead of throwing.
     */
    private static boolean classResourceExists(String resource) {
        try {
            // Look up the class file as a resource so the probed class is not loaded.
            Object classProvider = MixinService.getService().getClassProvider();
            ClassLoader providerLoader = classProvider.getClass().getClassLoader();
            // A null provider loader skips straight to the second probe.
            if (providerLoader != null && providerLoader.getResource(resource) != null) {
                return true;
            }
        } catch (Throwable ignored) {
            // Fall through to the plugin loader check below.
        }
        try {
            // The second probe goes through the loader that loaded this plugin class.
            return SuperChatCompatMixinPlugin.class.getClassLoader().getResource(resource) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName,
                         IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName,
                          IMixinInfo mixinInfo) {
    }
}
