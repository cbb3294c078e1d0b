// Stand-in for Minecraft's EnderDragonPart: one hit box of the ender dragon.
package net.minecraft.world.entity.boss;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraftforge.entity.PartEntity;

public class EnderDragonPart extends PartEntity<EnderDragon> {
    /** parentMob */
    public final EnderDragon f_31010_;

    public EnderDragonPart(EnderDragon parent, String name, float width, float height) {
        super(parent);
        this.f_31010_ = parent;
    }
}
