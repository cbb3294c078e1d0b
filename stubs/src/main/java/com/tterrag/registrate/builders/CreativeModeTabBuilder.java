// Stand-in for Registrate's creative tab builder: registers the configured tab in the creative tab registry.
package com.tterrag.registrate.builders;

import java.util.function.Consumer;

import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;

public class CreativeModeTabBuilder {
    private final GTRegistrate owner;
    private final String name;
    private final Consumer<CreativeModeTab.Builder> config;

    public CreativeModeTabBuilder(GTRegistrate owner, String name, Consumer<CreativeModeTab.Builder> config) {
        this.owner = owner;
        this.name = name;
        this.config = config;
    }

    public RegistryEntry<CreativeModeTab> register() {
        return new RegistryEntry<>(owner.entry(Registries.f_279569_, name, () -> {
            CreativeModeTab.Builder builder = CreativeModeTab.builder();
            config.accept(builder);
            return builder.m_257652_();
        }));
    }
}
