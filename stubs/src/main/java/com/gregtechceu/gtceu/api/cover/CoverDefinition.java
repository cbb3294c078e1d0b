// Stand-in for GTCEu's CoverDefinition: one kind of cover (registered in GTRegistries.COVERS): makes its behaviour for a holder's side.
package com.gregtechceu.gtceu.api.cover;

import java.util.function.Supplier;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.client.renderer.cover.ICoverRenderer;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

public class CoverDefinition {
    @FunctionalInterface
    public interface CoverBehaviourProvider {
        CoverBehavior create(CoverDefinition definition, ICoverable holder, Direction side);
    }

    private final ResourceLocation id;
    private final CoverBehaviourProvider behaviorCreator;
    private final Supplier<ICoverRenderer> coverRenderer;

    public CoverDefinition(ResourceLocation id, CoverBehaviourProvider behaviorCreator, Supplier<ICoverRenderer> coverRenderer) {
        this.id = id;
        this.behaviorCreator = behaviorCreator;
        this.coverRenderer = coverRenderer;
    }

    public ResourceLocation getId() {
        return id;
    }

    public CoverBehavior createCoverBehavior(ICoverable holder, Direction side) {
        return behaviorCreator.create(this, holder, side);
    }

    public Supplier<ICoverRenderer> getCoverRenderer() {
        return coverRenderer;
    }
}
