package com.fendevio.appliedGreg.crafting.pattern;

import appeng.api.stacks.AEItemKey;
import appeng.crafting.pattern.AEProcessingPattern;

/**
 * A processing pattern that also carries the programmed-circuit configuration written by
 * ProgrammableProcessingPatternItem.encode. A pattern provider sets the target machine's circuit to
 * it before pushing the inputs.
 */
public class AEEncodeAbleProcessingPattern extends AEProcessingPattern {
    private final int configuration;

    public AEEncodeAbleProcessingPattern(AEItemKey definition) {
        super(definition);
        this.configuration = definition.getTag().m_128451_("Configuration");
    }

    public int getConfiguration() {
        return configuration;
    }
}
