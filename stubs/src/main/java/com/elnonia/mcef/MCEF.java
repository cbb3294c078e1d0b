// Stand-in for MCEF's MCEF: a headless browser engine that is ready at once.
package com.elnonia.mcef;

import java.util.function.Consumer;

public final class MCEF {
    private MCEF() {}

    public static boolean isInitialized() {
        return true;
    }

    public static void scheduleForInit(Consumer<Boolean> task) {
        task.accept(true);
    }

    public static MCEFBrowser createBrowser(String url, boolean transparent, int width, int height) {
        return new MCEFBrowser(url, transparent, width, height);
    }
}
