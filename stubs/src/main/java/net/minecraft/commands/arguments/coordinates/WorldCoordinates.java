// Stand-in for Minecraft's WorldCoordinates: three coordinates, each absolute or relative (~) to the source; local
// coordinates (^) are read by LocalCoordinates.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class WorldCoordinates implements Coordinates {
    /**
     * Minecraft builds both messages from translation keys; here they are fixed English text.
     */
    static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(Component.m_237113_("Incomplete (expected 3 coordinates)"));
    static final SimpleCommandExceptionType ERROR_MIXED_TYPE = new SimpleCommandExceptionType(Component.m_237113_("Cannot mix world & local coordinates (everything must either use ^ or not)"));

    private final double[] values;
    private final boolean[] relative;

    private WorldCoordinates(double[] values, boolean[] relative) {
        this.values = values;
        this.relative = relative;
    }

    /** Reads "x y z"; whole numbers are block coordinates, or block centres on x and z when centreCorrect is set. */
    static WorldCoordinates parse(StringReader reader, boolean integers, boolean centreCorrect) throws CommandSyntaxException {
        double[] values = new double[3];
        boolean[] relative = new boolean[3];
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                // Minecraft moves the cursor back to where the argument began before reporting
                // incomplete input; this stub reports at the current position.
                if (!reader.canRead() || reader.peek() != ' ') throw ERROR_NOT_COMPLETE.createWithContext(reader);
                reader.skip();
            }
            if (!reader.canRead()) throw ERROR_NOT_COMPLETE.createWithContext(reader);
            if (reader.peek() == '^') throw ERROR_MIXED_TYPE.createWithContext(reader);
            relative[i] = reader.peek() == '~';
            if (relative[i]) reader.skip();
            if (reader.canRead() && reader.peek() != ' ') {
                int start = reader.getCursor();
                double v = integers && !relative[i] ? reader.readInt() : reader.readDouble();
                boolean whole = reader.getString().substring(start, reader.getCursor()).indexOf('.') < 0;
                values[i] = !relative[i] && centreCorrect && i != 1 && whole ? v + 0.5 : v;
            }
        }
        return new WorldCoordinates(values, relative);
    }

    @Override
    public Vec3 m_119566_(CommandSourceStack source) {
        Vec3 at = source.m_81371_();
        return new Vec3(values[0] + (relative[0] ? at.f_82479_ : 0), values[1] + (relative[1] ? at.f_82480_ : 0),
                values[2] + (relative[2] ? at.f_82481_ : 0));
    }
}
