/*
 * Exposes the private amps field of DiodePartMachine as an int getter on any diode part machine
 * cast to this interface.
 */
package com.fendevio.appliedGreg.mixins.gtceu;

import com.gregtechceu.gtceu.common.machine.multiblock.part.DiodePartMachine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = DiodePartMachine.class, remap = false)
public interface DiodePartMachineAccessor {


    @Accessor("amps")
    public int AG$getAmps();
}
