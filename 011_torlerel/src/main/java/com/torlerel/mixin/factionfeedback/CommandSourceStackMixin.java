package com.torlerel.mixin.factionfeedback;

import com.torlerel.util.FunctionExecutionContext;

import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Silences vanilla's per-execution function summary ("Executed N commands
 * from function 'X'") while a function is executing.
 *
 * Gated by {@link FunctionExecutionContext}, so success messages sent
 * outside a function execution are untouched.
 */
@Mixin(CommandSourceStack.class)
public class CommandSourceStackMixin {

    @Inject(method = "sendSuccess(Ljava/util/function/Supplier;Z)V", at = @At("HEAD"), cancellable = true)
    private void deepspace$suppressFunctionSummary(Supplier<Component> messageSupplier, boolean broadcastToOps,
                                                   CallbackInfo ci) {
        if (!FunctionExecutionContext.isActive()) return;

        String text = messageSupplier.get().getString();
        // Match the summary loosely so singular/plural wording variants are
        // covered as well.
        if (text.startsWith("Executed") && text.contains("command") && text.contains("from function")) {
            ci.cancel();
        }
    }
}
