package com.syvatro.newphone.client.zphone.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.fml.ModList;

/** Creates the full YouTube screen only when MCEF is loaded and the screen class can be loaded. */
public final class PhoneYouTubeScreens {
    private static final String SCREEN_CLASS = "com.syvatro.newphone.client.zphone.gui.ZPhoneYouTubeScreen";

    private PhoneYouTubeScreens() {
    }

    /** Returns the full YouTube screen when available, otherwise a fallback screen. */
    public static Screen create() {
        // This is checked first so the MCEF-dependent class is never loaded without MCEF.
        if (!ModList.get().isLoaded("mcef")) {
            return new ZPhoneYouTubeUnavailableScreen();
        }
        try {
            Class<?> type = Class.forName(SCREEN_CLASS, true, PhoneYouTubeScreens.class.getClassLoader());
            return (Screen) type.getConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError exception) {
            return new ZPhoneYouTubeUnavailableScreen();
        }
    }
}
