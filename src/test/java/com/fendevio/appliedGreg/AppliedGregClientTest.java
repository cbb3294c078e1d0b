/*
 * Checks two client-side hooks of the addon in a running game client: that the EU key type has its
 * renderer with the expected name and tooltip, and that GTCEu's EMI-to-pattern-terminal conversion
 * adds a recipe's programmed-circuit catalyst as an input. Each test starts its own client in a
 * fresh temporary directory and stops it in a finally block, so a failed assertion still shuts the
 * client down before the next test.
 */
package com.fendevio.appliedGreg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.nio.file.Files;
import java.util.List;

import appeng.api.client.AEKeyRendering;
import appeng.api.stacks.GenericStack;
import com.fendevio.appliedGreg.api.EUEnergyKey;
import com.fendevio.appliedGreg.api.EUEnergyKeyType;
import com.fendevio.appliedGreg.client.keyRendering.EUKeyRender;
import com.gregtechceu.gtceu.common.data.GTItems;
import com.gregtechceu.gtceu.integration.recipeviewer.emi.recipe.Ae2PatternTerminalHandler;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class AppliedGregClientTest {
    @Test
    void theClientSetupGivesTheEuKeyTypeItsRendererWithTheKeysNameAndTooltip() throws Exception {
        // The empty lambda is the line consumer handed to Main.start; nothing is read from it, the
        // client only needs to be up so the addon's client setup has run.
        Minecraft mc = Main.start(Files.createTempDirectory("client"), line -> {
        });
        try {
            // assertInstanceOf both checks the renderer's class and returns it typed, so the next
            // asserts can call EUKeyRender methods; a null from getOrNull fails here.
            var render = assertInstanceOf(EUKeyRender.class, AEKeyRendering.getOrNull(EUEnergyKeyType.INSTANCE));
            assertEquals("EU", render.getDisplayName(EUEnergyKey.INSTANCE).getString());
            // The tooltip must be exactly two lines in this order: the key's name, then the
            // addon's name.
            assertEquals(List.of("EU", "Applied Greg"), render.getTooltip(EUEnergyKey.INSTANCE).stream().map(Component::getString).toList());
        } finally {
            mc.stop();
        }
    }

    @Test
    void anEmiRecipeMovedToThePatternTerminalBringsItsProgrammedCircuitAsAnInput() throws Exception {
        Minecraft mc = Main.start(Files.createTempDirectory("client"), line -> {
        });
        try {
            // The circuit is configured to 3, and the same stack object is reused in the expected
            // list below.
            ItemStack circuit = GTItems.programmedCircuit(3);
            EmiRecipe recipe = new EmiRecipe() {
                @Override
                public List<EmiIngredient> getInputs() {
                    return List.of(EmiStack.of(new ItemStack(Items.f_42416_)));
                }

                @Override
                public List<EmiIngredient> getCatalysts() {
                    return List.of(EmiStack.of(circuit));
                }
            };

            // The circuit is given only as a catalyst, so it can reach the result only through the
            // addon's change to this method.
            List<List<GenericStack>> inputs = Ae2PatternTerminalHandler.ofInputs(recipe);

            // Expected is one slot list per input: the recipe's own input first, then the circuit
            // appended as its own single-entry list.
            assertEquals(List.of(List.of(GenericStack.fromItemStack(new ItemStack(Items.f_42416_))), List.of(GenericStack.fromItemStack(circuit))), inputs);
        } finally {
            mc.stop();
        }
    }
}
