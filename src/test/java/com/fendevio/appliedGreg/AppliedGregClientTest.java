package com.fendevio.appliedGreg;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;

import appeng.api.client.AEKeyRendering;
import com.fendevio.appliedGreg.api.EUEnergyKeyType;
import com.fendevio.appliedGreg.client.keyRendering.EUKeyRender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;

class AppliedGregClientTest {
    @Test
    void theClientSetupGivesTheEuKeyTypeItsRenderer() throws Exception {
        Minecraft mc = Main.start(Files.createTempDirectory("client"), line -> {
        });
        try {
            assertInstanceOf(EUKeyRender.class, AEKeyRendering.getOrNull(EUEnergyKeyType.INSTANCE));
        } finally {
            mc.stop();
        }
    }
}
