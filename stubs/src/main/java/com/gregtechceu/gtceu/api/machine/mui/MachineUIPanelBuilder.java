// Stand-in for GTCEu's MachineUIPanelBuilder: the parts of a machine's screen panel (the configurators on its left side).
package com.gregtechceu.gtceu.api.machine.mui;

import java.util.function.Consumer;

import brachy.modularui.widgets.layout.Flow;

public class MachineUIPanelBuilder {
    private Consumer<Flow> leftConfigurators = f -> {
    };

    public Consumer<Flow> leftConfigurators() {
        return leftConfigurators;
    }

    public MachineUIPanelBuilder leftConfigurators(Consumer<Flow> leftConfigurators) {
        this.leftConfigurators = leftConfigurators;
        return this;
    }
}
