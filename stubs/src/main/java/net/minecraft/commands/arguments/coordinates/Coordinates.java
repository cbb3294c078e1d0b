// Stand-in for Minecraft's Coordinates: a typed position, resolved against the command source's position.
package net.minecraft.commands.arguments.coordinates;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

public interface Coordinates {
    /** getPosition(CommandSourceStack) */
    Vec3 m_119566_(CommandSourceStack source);

    /** getBlockPos(CommandSourceStack) */
    default BlockPos m_119568_(CommandSourceStack source) {
        return BlockPos.m_274446_(m_119566_(source));
    }
}
