// Stand-in for Create's AbstractContraptionEntity: the entity that carries a contraption through the level.
package com.simibubi.create.content.contraptions;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class AbstractContraptionEntity extends Entity {
    protected Contraption contraption;

    protected AbstractContraptionEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public Contraption getContraption() {
        return contraption;
    }

    public void setContraption(Contraption contraption) {
        this.contraption = contraption;
    }
}
