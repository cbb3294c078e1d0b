package com.torlerel.mixin.factionfeedback;

import com.torlerel.util.FunctionExecutionContext;

import net.minecraft.commands.CommandFunction;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.ServerFunctionManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Brackets every ServerFunctionManager#execute call with the function
 * execution context, so the per-execution summary
 * ("Executed N commands from function 'X'") can be suppressed while a
 * function runs.
 */
@Mixin(ServerFunctionManager.class)
public class ServerFunctionManagerMixin {

    @Inject(method = "execute", at = @At("HEAD"))
    private void deepspace$beginFunctionExecution(CommandFunction function, CommandSourceStack source,
                                                  CallbackInfoReturnable<Integer> cir) {
        FunctionExecutionContext.begin();
    }

    @Inject(method = "execute", at = @At("RETURN"))
    private void deepspace$endFunctionExecution(CommandFunction function, CommandSourceStack source,
                                                CallbackInfoReturnable<Integer> cir) {
        FunctionExecutionContext.end();
    }
}
