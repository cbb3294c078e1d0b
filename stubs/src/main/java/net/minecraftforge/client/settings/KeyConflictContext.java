// Stand-in for Forge's KeyConflictContext: always, in game (no screen open) or in a GUI (a screen open).
package net.minecraftforge.client.settings;

import net.minecraft.client.Minecraft;

public enum KeyConflictContext implements IKeyConflictContext {
    UNIVERSAL, GUI, IN_GAME;

    @Override
    public boolean isActive() {
        Minecraft mc = Minecraft.m_91087_();
        return switch (this) {
            case UNIVERSAL -> true;
            case GUI -> mc != null && mc.f_91080_ != null;
            case IN_GAME -> mc == null || mc.f_91080_ == null;
        };
    }
}
