// Stand-in for Minecraft's LocalCoordinates: "^left ^up ^forward" relative to where the source's entity looks.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.phys.Vec3;

public class LocalCoordinates implements Coordinates {
    private final double left;
    private final double up;
    private final double forwards;

    private LocalCoordinates(double left, double up, double forwards) {
        this.left = left;
        this.up = up;
        this.forwards = forwards;
    }

    static LocalCoordinates parse(StringReader reader) throws CommandSyntaxException {
        double[] v = new double[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw WorldCoordinates.ERROR_NOT_COMPLETE.createWithContext(reader);
                reader.skip();
            }
            if (!reader.canRead() || reader.peek() != '^') throw WorldCoordinates.ERROR_MIXED_TYPE.createWithContext(reader);
            reader.skip();
            v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
        }
        return new LocalCoordinates(v[0], v[1], v[2]);
    }

    @Override
    public Vec3 m_119566_(CommandSourceStack source) {
        float yRot = source.m_81376_().f_82471_;
        float xRot = source.m_81376_().f_82470_;
        double yr = Math.toRadians(yRot + 90), xr = Math.toRadians(-xRot), xr2 = Math.toRadians(-xRot + 90);
        double fx = Math.cos(yr) * Math.cos(xr), fy = Math.sin(xr), fz = Math.sin(yr) * Math.cos(xr);
        double ux = Math.cos(yr) * Math.cos(xr2), uy = Math.sin(xr2), uz = Math.sin(yr) * Math.cos(xr2);
        double lx = fy * uz - fz * uy, ly = fz * ux - fx * uz, lz = fx * uy - fy * ux;
        // Offsets start from the source's position; Minecraft starts from its anchor, which is the
        // eyes after execute anchored eyes.
        Vec3 at = source.m_81371_();
        return new Vec3(at.f_82479_ + fx * forwards + ux * up - lx * left, at.f_82480_ + fy * forwards + uy * up - ly * left,
                at.f_82481_ + fz * forwards + uz * up - lz * left);
    }
}
