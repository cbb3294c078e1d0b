/*
 * Mutable holder for one mob tied to a structure: spawn coordinates, health, entity type string,
 * the template's entity info and live entity references.
 */
package com.torlerel.structures;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jetbrains.annotations.Nullable;

public class MobData {
    public RegisteredStructure parentStructure;
    public int spawn_x, spawn_y, spawn_z, health;
    public String entity_type;
    public StructureTemplate.StructureEntityInfo entityInfo;
    public LivingEntity entityLiving;
    public Entity entityBase;
    @Nullable public List<String> nbtTags;

    /**
     * parentStructure and nbtTags are not set here and stay null until assigned directly.
     */
    public MobData(int spawn_x, int spawn_y, int spawn_z, int health, String entity_type,
                   StructureTemplate.StructureEntityInfo entityInfo, LivingEntity entityLiving, Entity entityBase) {
        this.spawn_x = spawn_x;
        this.spawn_y = spawn_y;
        this.spawn_z = spawn_z;
        this.health = health;
        this.entity_type = entity_type;
        this.entityInfo = entityInfo;
        this.entityLiving = entityLiving;
        this.entityBase = entityBase;
    }
}
